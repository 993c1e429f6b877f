/*
 * Runs with the Touch & Motion mod installed and checks how its full-pose routine combines with
 * this mod's trident clip, its cape, a lever press and fishing. The test starts from the shared
 * trident-in-use client and checks the lean on each part. It then changes the pose, the held
 * contact and the item, reading the model after each tick. The cape is compared through its first
 * drawn vertex.
 */
package solletro.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solletro.client.TestClient.use;
import static solletro.client.compat.OptionalModsAbsentTest.EPSILON;
import static solletro.client.compat.OptionalModsAbsentTest.degrees;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solletro.client.TestClient;
import strm.touchnmotion.client.FullPose;
import strm.touchnmotion.interaction.ContactTarget;
import strm.touchnmotion.interaction.Effector;
import strm.touchnmotion.interaction.InteractionRuntime;

/** With Touch & Motion installed, its full-pose routine runs over this mod's pose. */
@Tag("mods")
class TouchMotionTest {
    @TempDir
    Path game;

    @Test
    void itsRoutineMovesAllButTheArmInUseAndTheCapeHoldsLeversButRestsWhileSleepingOrFishing() throws Exception {
        PlayerModel<?> model = OptionalModsAbsentTest.start(game);
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Each limb leans further by the routine's amount, over this mod's pose, but the arm this
        // mod animates keeps its pose on the leaning body: its shoulder, 2 px below the body's
        // pivot, swings forward with it.
        assertEquals(FullPose.LEAN, model.body.xRot, EPSILON);
        assertEquals(30.0F + degrees(FullPose.LEAN), degrees(model.leftLeg.xRot), EPSILON);
        // Taking away the body's lean leaves the arm's own rotation at the clip's -90.
        assertEquals(-90.0F, degrees(model.rightArm.xRot - model.body.xRot), EPSILON);
        // With the shoulder 2 px below the pivot, turning the body by LEAN moves it 2 * sin(LEAN)
        // along z.
        assertEquals(2.0F * Mth.sin(FullPose.LEAN), model.rightArm.z, EPSILON);
        // The cape's first vertex while leaning, compared once the lean stops.
        Vec3 cape = cape();

        player.setPose(Pose.SLEEPING);
        minecraft.runTicks(1);
        // Sleeping stops the lean, so the body is back at 0.
        assertEquals(0.0F, model.body.xRot);
        assertTrue(cape().distanceTo(cape) > 0.01, "the cape leaned with the body");

        // Touch & Motion's hand holds the lever looked at, so the use plays this mod's press.
        player.setPose(Pose.STANDING);
        // Use is released for a tick so that the next use starts fresh on the lever.
        use(false);
        minecraft.runTicks(1);
        // The lever sits under the player's feet at (0, -1, 0); a pitch of 90 looks straight down
        // at it.
        BlockPos lever = new BlockPos(0, -1, 0);
        minecraft.level.setBlock(lever, Blocks.LEVER.defaultBlockState());
        InteractionRuntime.hold(player.getUUID(), "ButtonPress", Effector.RIGHT_ARM, new ContactTarget(minecraft.level, lever, Blocks.LEVER));
        player.setXRot(90.0F);
        use(true);
        minecraft.runTicks(1);
        // Measured against the body, the arm plays the press clip's -150.
        assertEquals(-150.0F, degrees(model.rightArm.xRot - model.body.xRot), EPSILON);

        use(false);
        player.setXRot(0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
        // Once the lever's swing is over, a rod with no line out is no fishing.
        minecraft.runTicks(8);
        assertEquals(FullPose.LEAN, model.body.xRot, EPSILON);
        // Using the rod casts a line, which counts as fishing and stops the lean.
        use(true);
        minecraft.runTicks(1);
        assertEquals(0.0F, model.body.xRot, "a line is out");
    }

    private static Vec3 cape() {
        // The first cape vertex drawn in the current frame.
        return TestClient.drawn("cape").get(0);
    }
}
