/*
 * Checks the full spatial GUI mode with that mod installed. It covers how the camera moves into
 * the panel view and back, and how the avatar's arm and the carried item respond to a slot click.
 * The static helpers are shared with the partial and absent tests. start sets the scene,
 * optionally after writing a mode file; camera reads the main camera; drawn turns captured
 * vertices into world positions. Timing checks use wall-clock time as well as frames, since the
 * reach is given in seconds.
 */
package solletro.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solletro.client.TestClient.frames;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import solletro.client.TestClient;
import solletro.client.compat.spatial.SpatialGeometryBridge;

/** With Spatial GUI installed, its gestures in FULL mode. */
@Tag("mods")
class SpatialGuiTest {
    /** The first inventory slot's centre in the 427 x 240 GUI: the 176 x 166 image is centred, the slot 8 px in and 84 down. */
    static final double SLOT_X = 125 + 8 + 8, SLOT_Y = 37 + 84 + 8;

    @TempDir
    Path game;

    /** Starts the client with the notices closed, in the back view under the shoulder camera, an apple in the first slot. */
    static Minecraft start(Path game) throws Exception {
        Minecraft minecraft = TestClient.start(game);
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        minecraft.player.inventoryMenu.slots.get(0).set(new ItemStack(Items.APPLE));
        // Ten frames let the shoulder camera settle.
        frames(minecraft, 10);
        return minecraft;
    }

    /** Starts it so, in the mode given. */
    static Minecraft start(Path game, String mode) throws Exception {
        // The mode file is written before the client starts, so it is in place when the settings
        // load.
        Files.createDirectories(game.resolve("config/punchy_moves"));
        Files.writeString(game.resolve("config/punchy_moves/spatial_gui.json"), "{\"mode\": \"" + mode + "\"}");
        return start(game);
    }

    static Vec3 camera(Minecraft minecraft) {
        return minecraft.gameRenderer.getMainCamera().getPosition();
    }

    /** Opens the inventory and clicks its first slot once its panel is out. */
    static void clickSlotOnPanel(Minecraft minecraft) throws InterruptedException {
        minecraft.pressKey(GLFW.GLFW_KEY_E);
        frames(minecraft, 5);
        // SLOT_X is 125 + 8 + 8 = 141 and SLOT_Y is 37 + 84 + 8 = 129. These are the centred
        // image's left and top edges, (427 - 176) / 2 and (240 - 166) / 2 rounded down, plus the
        // slot's offset and half a 16 px slot.
        minecraft.click(SLOT_X, SLOT_Y);
    }

    /** The vertices drawn this frame with the render type named so, in the world. */
    static List<Vec3> drawn(String type) {
        Vec3 camera = camera(Minecraft.getInstance());
        // Captured vertices are relative to the camera; adding its position puts them in world
        // coordinates.
        return TestClient.drawn(type).stream().map(vertex -> vertex.add(camera)).toList();
    }

    /** How near the avatar drawn in the world (the first batch with the player's skin) comes to the point. */
    private static double avatarReach(Vec3 point) {
        // The smallest distance from any avatar vertex to the point.
        return drawn("steve").stream().mapToDouble(vertex -> vertex.distanceTo(point)).min().orElseThrow();
    }

    @Test
    void openingStartsFromTheShoulderCameraAndTheReleaseBlendsBackToIt() throws Exception {
        Minecraft minecraft = start(game, "full");
        Vec3 shoulder = camera(minecraft);
        minecraft.pressKey(GLFW.GLFW_KEY_E);
        // One tick after E, the camera must still be at the shoulder spot.
        minecraft.runTicks(1);
        assertEquals(0.0, shoulder.distanceTo(camera(minecraft)), 0.01, "the transition starts at the shoulder camera, not the eye");
        frames(minecraft, 5);
        Vec3 spatial = camera(minecraft);
        // Five frames later, it has moved more than a block away.
        assertTrue(spatial.distanceTo(shoulder) > 1.0, spatial.toString());

        minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
        minecraft.runTicks(1);
        assertEquals(0.0, spatial.distanceTo(camera(minecraft)), 0.05, "the release starts where Spatial GUI's camera was");
        frames(minecraft, 2);
        // On its way straight to the shoulder camera, well past the start.
        Vec3 halfway = camera(minecraft);
        // The two legs add up to the whole distance within 0.02, which puts halfway on the
        // straight segment between the two cameras.
        assertEquals(spatial.distanceTo(shoulder), spatial.distanceTo(halfway) + halfway.distanceTo(shoulder), 0.02);
        assertTrue(halfway.distanceTo(spatial) > 0.1 && halfway.distanceTo(shoulder) > 0.1, halfway.toString());
        frames(minecraft, 3);
        assertEquals(0.0, shoulder.distanceTo(camera(minecraft)), 0.01);
    }

    @Test
    void aClickedSlotDrawsTheArmToThePanelAndBackAndTheCarriedItemIntoTheHandOnContact() throws Exception {
        Minecraft minecraft = start(game, "full");
        minecraft.pressKey(GLFW.GLFW_KEY_E);
        frames(minecraft, 5);
        Screen screen = minecraft.screen;
        // The slot's position on the panel, found from its GUI coordinates as fractions of the
        // screen's width and height.
        Vec3 slot = SpatialGeometryBridge.geometry(screen, camera(minecraft)).point(SLOT_X / screen.width, SLOT_Y / screen.height);
        double before = avatarReach(slot);

        minecraft.click(SLOT_X, SLOT_Y);
        // The clock time of the click, which bounds the 0.3 s sampling window below.
        long clicked = System.nanoTime();
        minecraft.runTicks(1);
        assertTrue(drawn("item/apple").isEmpty(), "the apple is not in the hand before it touches the panel");
        double nearest = before;
        // The reach is out after 0.16 s and held for 0.08 s.
        while (System.nanoTime() - clicked < 300_000_000L) {
            Thread.sleep(40);
            minecraft.runTicks(1);
            nearest = Math.min(nearest, avatarReach(slot));
        }
        // The arm came at least 0.2 closer to the slot.
        assertTrue(nearest < before - 0.2, before + " -> " + nearest);
        assertFalse(drawn("item/apple").isEmpty(), "the apple is in the hand");
        // Back after 0.56 s.
        frames(minecraft, 5);
        // Five frames later, the arm is back at least 0.15 beyond its nearest point.
        assertTrue(avatarReach(slot) > nearest + 0.15, nearest + " -> " + avatarReach(slot));

        // The body keeps to the panel's yaw when the player's turns.
        List<Vec3> avatar = drawn("steve");
        // Setting both the current and the previous body yaw to 60 leaves nothing to interpolate,
        // so the render at partial tick 1 uses 60.
        minecraft.player.yBodyRot = minecraft.player.yBodyRotO = 60.0F;
        minecraft.render(1.0F);
        List<Vec3> turned = drawn("steve");
        // Comparing by index assumes both renders draw the avatar's vertices in the same order;
        // each must stay within 0.05.
        for (int i = 0; i < avatar.size(); i++) assertEquals(0.0, avatar.get(i).distanceTo(turned.get(i)), 0.05);
    }
}
