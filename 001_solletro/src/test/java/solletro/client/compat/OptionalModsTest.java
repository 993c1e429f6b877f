/*
 * Checks how the mod's poses combine with three optional mods that this class reaches directly: a
 * spear item, a climbing state and a map of active falling animations. It reuses
 * OptionalModsAbsentTest.start for the trident-in-use client. It then swaps the item or sets the
 * other mods' state, and reads the model after a tick. The system property set in @BeforeAll keeps
 * Touch & Motion out of these results.
 */
package solletro.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static solletro.client.TestClient.use;
import static solletro.client.compat.OptionalModsAbsentTest.EPSILON;
import static solletro.client.compat.OptionalModsAbsentTest.degrees;

import com.blackgear.vanillabackport.common.level.items.spear.SpearItem;
import com.kompot.adventurersharness.client.ClientState;

import java.nio.file.Path;

import net.mcreator.better_falling.BetterFallingModPlayerAnimationAPI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.io.TempDir;

/** With Vanilla Backport, Adventurer's Harness and Better Falling installed (Touch & Motion turned off). */
@Tag("mods")
class OptionalModsTest {
    @TempDir
    Path game;

    @BeforeAll
    static void withoutTouchAndMotion() {
        // Set in @BeforeAll so the property is in place before any test starts a client.
        System.setProperty("solletro.touchMotion", "false");
    }

    @Test
    void vanillaBackportsSpearPoseStepsAsideWhileThisModPlaysASpearClip() throws Exception {
        PlayerModel<?> model = OptionalModsAbsentTest.start(game);
        Minecraft minecraft = Minecraft.getInstance();
        // Use is released and the spear is held for a tick first, so the next use starts fresh on
        // the spear.
        use(false);
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SpearItem.IRON_SPEAR));
        minecraft.runTicks(1);
        use(true);
        minecraft.runTicks(1);
        // The pack maps the iron spear's use to the press clip, which puts -150 on the right arm.
        assertEquals(-150.0F, degrees(model.rightArm.xRot), EPSILON);
        assertEquals(0.0F, model.body.yRot, "its turn toward the spear is cancelled");
        // Ten ticks outlast the quarter-second clip.
        minecraft.runTicks(10);
        assertEquals(-90.0F, degrees(model.rightArm.xRot), EPSILON);
        assertEquals(-0.3F, model.body.yRot, "its spear pose, once the clip is over");
        // A trident is not taken for a spear.
        assertFalse(SpearItems.isSpear(new ItemStack(Items.TRIDENT)));
    }

    @Test
    void harnessClimbingTakesTheFlightPoseAndBetterFallingTakesThePlayerFromThisMod() throws Exception {
        PlayerModel<?> model = OptionalModsAbsentTest.start(game);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player.setOnGround(false);
        ClientState.setClimbing(true);
        // Climbing is set while airborne, and one tick applies it.
        minecraft.runTicks(1);
        // In the flight pose the clip poses only the arm; the player is no creative flyer.
        assertEquals(-90.0F, degrees(model.rightArm.xRot), EPSILON);
        assertEquals(0.0F, model.leftLeg.xRot, EPSILON);
        ClientState.setClimbing(false);
        minecraft.runTicks(1);
        // Once climbing ends, the clip's leg rotation of 30 returns.
        assertEquals(30.0F, degrees(model.leftLeg.xRot), EPSILON);

        // Putting the player in the falling mod's map of active animations is enough for that mod
        // to take the player.
        BetterFallingModPlayerAnimationAPI.active_animations.put(minecraft.player, "falling");
        minecraft.runTicks(1);
        // Vanilla's pose: an arm holding an item points 18 degrees forward.
        assertEquals(-18.0F, degrees(model.rightArm.xRot), EPSILON);
        // Neither the aim clip's arm nor its leg shows; the leg is at rest.
        assertEquals(0.0F, model.leftLeg.xRot, EPSILON);
    }
}
