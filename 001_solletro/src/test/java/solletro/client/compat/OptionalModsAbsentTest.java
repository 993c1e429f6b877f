/*
 * Runs the mod's item clip on a player with none of the optional mods loaded, and reads the
 * model's pose directly. start is shared with the other compat tests. It builds a client from a
 * moves pack and an animation file, equips a trident and begins using it. It returns the
 * renderer's PlayerModel, whose parts the tests read after later ticks. degrees and EPSILON let
 * all of them compare rotations in degrees.
 */
package solletro.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solletro.client.TestClient;

/** Without the optional mods the player has this mod's pose alone, in the air as on the ground. */
class OptionalModsAbsentTest {
    /**
     * The tolerance for rotations compared in degrees.
     */
    static final float EPSILON = 1.0E-4F;

    @TempDir
    Path game;

    /**
     * Starts the client in the front view with a moves pack (a trident in use turns the right arm
     * to -90 degrees and the left leg to 30; a lever use handed to Touch & Motion and an iron
     * spear's use play a quarter-second press, the right arm at -150), the caped player holding a
     * trident in use. Returns the player's model.
     */
    static PlayerModel<?> start(Path game) throws Exception {
        Minecraft minecraft = TestClient.start(game, "{\"itemSpecific\": {\"minecraft:trident\": {\"customAnimation\": ["
                + "{\"type\": \"use_item\", \"name\": \"aim\", \"transition_seconds\": 0}, {\"type\": \"touch_lever_use\", \"name\": \"press\", \"transition_seconds\": 0}]},"
                + " \"vanillabackport:iron_spear\": {\"customAnimation\": [{\"type\": \"use\", \"name\": \"press\", \"transition_seconds\": 0}]}}}",
                "{\"aim\": {\"length\": 1, \"loop\": true, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-90, 0, 0]}},"
                + " \"left_leg\": {\"rotation\": {\"0\": [30, 0, 0]}}}}, \"press\": {\"length\": 0.25, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-150, 0, 0]}}}}}");
        // The front view puts the player on screen, so its model is posed and drawn each frame.
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        LocalPlayer player = minecraft.player;
        // Gives the skin a cape texture so that a cape is rendered; TouchMotionTest reads its
        // vertices.
        player.setSkin(new PlayerSkin(player.getSkin().texture(), ResourceLocation.withDefaultNamespace("textures/cape.png"), PlayerSkin.Model.WIDE));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIDENT));
        // One tick holds the trident before use begins. The two ticks after it let the zero-second
        // transition reach the aim clip.
        minecraft.runTicks(1);
        TestClient.use(true);
        minecraft.runTicks(2);
        // getModel gives the renderer's model object, so reading its parts after later ticks shows
        // the pose from the last tick run.
        return ((PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(player)).getModel();
    }

    static float degrees(float radians) {
        return radians * Mth.RAD_TO_DEG;
    }

    @Test
    void anAirbornePlayerHasThisModsWholePoseAndNothingMore() throws Exception {
        PlayerModel<?> model = start(game);
        Minecraft.getInstance().player.setOnGround(false);
        Minecraft.getInstance().runTicks(1);
        // The aim clip's -90 and 30 come through unchanged in the air, and the body, which the
        // clip does not pose, stays at 0.
        assertEquals(-90.0F, degrees(model.rightArm.xRot), EPSILON);
        assertEquals(30.0F, degrees(model.leftLeg.xRot), EPSILON);
        assertEquals(0.0F, model.body.xRot);
    }
}
