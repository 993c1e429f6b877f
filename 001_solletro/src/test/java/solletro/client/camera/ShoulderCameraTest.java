/*
 * Drives a live client to check where the shoulder camera sits and what it targets. Each test
 * starts from a pack that gives the fence, elytra and climbing situations their own camera
 * offsets. Each test then changes the world or the input, renders frames, and compares the main
 * camera's position against offsets measured from the eye at (0.5, 1.62, 0.5). Many steps need
 * several frames because the camera eases between offsets rather than jumping. The last test reads
 * the tick's hit result instead of the camera position.
 */
package solletro.client.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solletro.client.TestClient.frames;

import java.nio.file.Path;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import solletro.client.TestClient;

class ShoulderCameraTest {
    /** The eye is at (0.5, 1.62, 0.5) looking along +z, so right is -x: the camera sits 0.75 right, 0.15 up and 2.6 behind. */
    private static final Vec3 SHOULDER = new Vec3(0.5 - 0.75, 1.62 + 0.15, 0.5 - 2.6);

    @TempDir
    Path game;
    private Minecraft minecraft;

    /**
     * Starts the client with a pack whose fence camera is 0.3 right, 0.5 up and 1.5 behind, its elytra camera 1 up and 4
     * behind and its climbing camera 1 behind, in the back third-person view.
     */
    @BeforeEach
    void start() throws Exception {
        minecraft = TestClient.start(game, "{\"default_animations\": [{\"type\": \"fence\", \"horizontal\": 0.3, \"vertical\": 0.5, \"depth\": 1.5},"
                + " {\"type\": \"elytra\", \"horizontal\": 0, \"vertical\": 1, \"depth\": 4}, {\"type\": \"climbing\", \"horizontal\": 0, \"vertical\": 0, \"depth\": 1}]}", "{}");
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // Ten frames let the camera settle at the shoulder spot before any test reads it.
        frames(minecraft, 10);
    }

    private Vec3 camera() {
        return minecraft.gameRenderer.getMainCamera().getPosition();
    }

    private static void assertNear(Vec3 expected, Vec3 actual) {
        // Compares by distance, so all three axes share one tolerance of 0.01 blocks.
        assertEquals(0.0, expected.distanceTo(actual), 0.01, actual.toString());
    }

    @Test
    void theToggledCameraSitsOverTheShoulderInFrontOfWallsAndOnlyInTheBackView() throws Exception {
        assertNear(SHOULDER, camera());
        minecraft.pressKey(GLFW.GLFW_KEY_V);
        frames(minecraft, 1);
        // With the toggle off, the camera sits straight behind at 4 blocks: the eye's z of 0.5
        // minus 4 is -3.5, with no sideways or upward offset.
        assertNear(new Vec3(0.5, 1.62, -3.5), camera());
        minecraft.pressKey(GLFW.GLFW_KEY_V);
        frames(minecraft, 10);
        assertNear(SHOULDER, camera());
        // A wall whose face is at z -2, between the eye and the shoulder spot.
        for (int x = -2; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) minecraft.level.setBlock(new BlockPos(x, y, -3), Blocks.STONE.defaultBlockState());
        }
        frames(minecraft, 1);
        // The stone at z -3 fills z from -3 to -2, so the camera must stop just in front of that
        // face rather than at the shoulder's z of -2.1.
        assertTrue(camera().z > -2.0 && camera().z < -1.8, camera().toString());
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        frames(minecraft, 1);
        assertNear(new Vec3(0.5, 1.62, 0.5), camera());
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        frames(minecraft, 1);
        // The front view sits 4 ahead, at z 4.5, with no shoulder offset; the offset applies only
        // in the back view.
        assertNear(new Vec3(0.5, 1.62, 4.5), camera());
    }

    @Test
    void aFenceUnderfootEasesTheCameraToItsProfileAndBackAndFreeLookTurnsOnlyTheView() throws Exception {
        minecraft.level.setBlock(new BlockPos(0, -1, 0), Blocks.OAK_FENCE.defaultBlockState());
        frames(minecraft, 1);
        // The depth must lie between 1.55 and 2.55, just inside the shoulder's 2.6 and the fence's
        // 1.5, so one frame moves the camera only partway.
        double behind = 0.5 - camera().z;
        assertTrue(behind > 1.55 && behind < 2.55, "on its way: " + behind);
        frames(minecraft, 10);
        assertNear(new Vec3(0.5 - 0.3, 1.62 + 0.5, 0.5 - 1.5), camera());
        minecraft.level.setBlock(new BlockPos(0, -1, 0), Blocks.STONE.defaultBlockState());
        frames(minecraft, 10);
        assertNear(SHOULDER, camera());

        minecraft.holdKey(GLFW.GLFW_KEY_LEFT_ALT, true);
        frames(minecraft, 1);
        // 100 pixels of horizontal mouse motion while free look is held.
        minecraft.mouseHandler.onMove(0L, 100.0, 0.0);
        frames(minecraft, 1);
        // The camera turns 15 degrees while the player's own yaw stays at 0.
        assertEquals(15.0F, minecraft.gameRenderer.getMainCamera().getYRot(), 1.0E-4F);
        assertEquals(0.0F, minecraft.player.getYRot());
    }

    @Test
    void aGlideWithAnElytraAndALadderAtTheFeetEaseTheCameraToTheirProfiles() throws Exception {
        // In the air the jump key starts a glide with an elytra on, and touching the ground ends it.
        minecraft.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        // The ground flag is cleared first so that the jump key starts a glide.
        minecraft.player.setOnGround(false);
        jump();
        frames(minecraft, 10);
        // The elytra profile is 1 up and 4 behind with no sideways offset, so x stays at the eye's
        // 0.5.
        assertNear(new Vec3(0.5, 1.62 + 1.0, 0.5 - 4.0), camera());
        minecraft.player.setOnGround(true);
        frames(minecraft, 10);
        assertNear(SHOULDER, camera());

        minecraft.level.setBlock(new BlockPos(0, 0, 0), Blocks.LADDER.defaultBlockState());
        frames(minecraft, 10);
        // A ladder in the feet block gives the climbing profile: 1 behind, with no height offset.
        assertNear(new Vec3(0.5, 1.62, 0.5 - 1.0), camera());
    }

    private void jump() {
        // The key is held for a single tick and then released, so it acts as one press.
        minecraft.holdKey(GLFW.GLFW_KEY_SPACE, true);
        minecraft.tick();
        minecraft.holdKey(GLFW.GLFW_KEY_SPACE, false);
    }

    /** The camera's centre ray runs along +z at x -0.25; the eye's at x 0.5. Each pick is the tick's, after the last frame. */
    @Test
    void theTargetIsTheBlockOnTheCameraRayWithinReachAndInSightOfTheEye() throws Exception {
        // The ray at x -0.25, at a height of about 1.77, passes through this block, which spans x
        // -1 to 0, y 1 to 2 and z 3 to 4.
        BlockPos target = new BlockPos(-1, 1, 3);
        minecraft.level.setBlock(target, Blocks.STONE.defaultBlockState());
        // The pick is updated on the tick, so the block just set shows in hitResult only after it.
        minecraft.tick();
        assertEquals(HitResult.Type.BLOCK, minecraft.hitResult.getType());
        assertEquals(target, ((BlockHitResult) minecraft.hitResult).getBlockPos());
        // This block hides the target from the eye but not from the camera.
        minecraft.level.setBlock(new BlockPos(0, 1, 2), Blocks.STONE.defaultBlockState());
        minecraft.tick();
        // A block the camera ray reaches but the eye cannot see still gives MISS.
        assertEquals(HitResult.Type.MISS, minecraft.hitResult.getType());
        // Both blocks are cleared so that the next check sees only the far block.
        minecraft.level.setBlock(new BlockPos(0, 1, 2), Blocks.AIR.defaultBlockState());
        minecraft.level.setBlock(target, Blocks.AIR.defaultBlockState());
        // 5.5 blocks from the eye, past the reach of 4.5.
        minecraft.level.setBlock(new BlockPos(-1, 1, 6), Blocks.STONE.defaultBlockState());
        minecraft.tick();
        assertEquals(HitResult.Type.MISS, minecraft.hitResult.getType());
    }
}
