/*
 * Changes two shoulder-camera settings through the editor's GUI, using clicks at fixed GUI
 * coordinates. It then starts Restarted through ClientProcess on the same game directory to
 * confirm that both settings were kept. Restarted prints the camera's resulting depth and the
 * screen the new key opens, and the test searches that output.
 */
package solletro.client.camera;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import solletro.client.ClientProcess;
import solletro.client.TestClient;

class ShoulderCameraEditorTest {
    @TempDir
    Path game;

    @Test
    void theEditorsSettingAndKeyHoldAfterARestart() throws Exception {
        Minecraft minecraft = TestClient.start(game);
        // O opens the editor; the tick lets the key press take effect before the screen is
        // checked.
        minecraft.pressKey(GLFW.GLFW_KEY_O);
        minecraft.tick();
        assertInstanceOf(ShoulderCameraScreen.class, minecraft.screen);
        // The window is 360 x 200 in the middle of the 427 x 240 GUI; the distance slider's track
        // ends at x 345 on the row at y 96.
        minecraft.click(344, 99);
        // The shortcuts tab, the editor key's cap, then its new key.
        minecraft.click(60, 80);
        minecraft.click(330, 108);
        minecraft.pressKey(GLFW.GLFW_KEY_K);
        minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(minecraft.screen);
        // Restarted is launched through ClientProcess with the game directory as its only
        // argument, so it can see only what this client left in that directory.
        ClientProcess.Result result = ClientProcess.run(List.of(), List.of(), Restarted.class.getName(), game.toString());
        assertTrue(result.output().contains("depth 6.00, K opens ShoulderCameraScreen"), result.output());
    }

    /** The client started again in the same game directory: the camera's depth behind the eye, and what K opens. */
    public static final class Restarted {
        public static void main(String[] args) throws Exception {
            Minecraft minecraft = TestClient.start(Path.of(args[0]));
            minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            TestClient.frames(minecraft, 10);
            // The player faces +z, so a camera behind the eye has the smaller z, and this
            // difference is its depth.
            double depth = minecraft.player.getEyePosition(1.0F).z - minecraft.gameRenderer.getMainCamera().getPosition().z;
            minecraft.pressKey(GLFW.GLFW_KEY_K);
            minecraft.tick();
            // Locale.ROOT keeps the decimal point as ".", so the output matches "6.00" whatever
            // the machine's locale.
            System.out.printf(Locale.ROOT, "depth %.2f, K opens %s%n", depth, minecraft.screen.getClass().getSimpleName());
        }
    }
}
