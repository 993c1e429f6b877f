/*
 * Checks the spatial GUI settings, and their effect, when that mod is not installed. The test
 * opens the settings through the camera editor and changes the mode and the carried-item toggle by
 * clicking. It then confirms that opening the inventory and clicking a slot neither moves the
 * shoulder camera nor draws the item in the hand. A second client started through ClientProcess on
 * the same directory prints its settings screen, showing that the changes were kept.
 */
package solletro.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import solletro.client.ClientProcess;
import solletro.client.TestClient;

/** Without Spatial GUI installed. */
class SpatialGuiAbsentTest {
    @TempDir
    Path game;

    @Test
    void theSettingsShowItUnavailableHoldAfterARestartAndFullModeEngagesNothing() throws Exception {
        Minecraft minecraft = SpatialGuiTest.start(game);
        String shown = openSettings(minecraft);
        assertTrue(shown.contains("Avatar gestures: Partial") && shown.contains("Unavailable: Spatial GUI is not installed"), shown);
        // The mode button across the top, then the carried item's toggle in the second row's right column.
        minecraft.click(200, 50);
        // The first click moved the mode from Partial to Full, and this one turns the carried item
        // off, as the restarted client shows.
        minecraft.click(300, 100);
        minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
        // Two escapes close the settings screen and then the editor it was opened from.
        minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);

        // The camera position before the inventory opens, kept for comparison afterwards.
        Vec3 camera = SpatialGuiTest.camera(minecraft);
        SpatialGuiTest.clickSlotOnPanel(minecraft);
        TestClient.frames(minecraft, 3);
        assertEquals(0.0, camera.distanceTo(SpatialGuiTest.camera(minecraft)), 0.01, "the shoulder camera stays");
        assertTrue(SpatialGuiTest.drawn("item/apple").isEmpty(), "the apple picked up is not in the hand");

        ClientProcess.Result result = ClientProcess.run(List.of(), List.of(), Restarted.class.getName(), game.toString());
        assertTrue(result.output().contains("Avatar gestures: Full") && result.output().contains("Carried item in hand: OFF"), result.output());
    }

    /** Opens the camera editor and its Spatial GUI button; returns what the settings screen shows. */
    static String openSettings(Minecraft minecraft) {
        // O opens the camera editor, the click at (60, 178) its spatial GUI button, and one render
        // fills the window's GUI text that is returned.
        minecraft.pressKey(GLFW.GLFW_KEY_O);
        minecraft.tick();
        minecraft.click(60, 178);
        minecraft.render(1.0F);
        return minecraft.getWindow().guiText().toString();
    }

    /** The client started again in the same game directory: what its Spatial GUI settings show. */
    public static final class Restarted {
        public static void main(String[] args) throws Exception {
            System.out.println(openSettings(SpatialGuiTest.start(Path.of(args[0]))));
        }
    }
}
