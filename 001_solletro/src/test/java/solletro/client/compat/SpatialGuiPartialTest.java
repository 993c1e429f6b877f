/*
 * Measures how far forward the avatar reaches in partial mode at three moments: with the inventory
 * closed, with the panel showing, and just after a slot click. Each step must reach more than 0.1
 * further than the one before.
 */
package solletro.client.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import solletro.client.TestClient;

/** With Spatial GUI installed, its gestures in PARTIAL mode (in a client of its own, as the settings load once). */
@Tag("mods")
class SpatialGuiPartialTest {
    @TempDir
    Path game;

    @Test
    void inPartialModeTheArmIsReadyWhileThePanelShowsAndComesForwardOnASlotClick() throws Exception {
        Minecraft minecraft = SpatialGuiTest.start(game, "partial");
        double closed = forward();
        minecraft.pressKey(GLFW.GLFW_KEY_E);
        TestClient.frames(minecraft, 5);
        double ready = forward();
        minecraft.click(SpatialGuiTest.SLOT_X, SpatialGuiTest.SLOT_Y);
        // Waits 200 ms of wall time, past the 0.16 s the full-mode test allows for the reach to
        // come out, before the tick that draws it.
        Thread.sleep(200);
        minecraft.runTicks(1);
        assertTrue(ready > closed + 0.1 && forward() > ready + 0.1, closed + ", " + ready + ", " + forward());
    }

    /** How far forward (the player faces +z) the avatar reaches. */
    private static double forward() {
        // The largest z among the vertices drawn with the skin's render type.
        return SpatialGuiTest.drawn("steve").stream().mapToDouble(Vec3::z).max().orElseThrow();
    }
}
