/*
 * Checks the notice shown when no moves pack is loaded. It opens on the first free tick, ahead of
 * the companion mod's notice. Its download button logs the opening of the download address on
 * standard error, and its packs button opens pack selection. After the resources reload, it stays
 * closed. Standard error is captured into a buffer for the test and restored in finally.
 */
package solletro.client.ui;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class MissingMovesPackTest {
    @TempDir
    Path game;

    @Test
    void withoutAMovesPackTheNoticeOpensOnceAndOffersTheDownloadAndThePacks() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Autoflush is on, so each logged line is already in the buffer when the assert reads it.
        System.setErr(new PrintStream(log, true));
        try {
            Minecraft minecraft = Main.start(game);
            // The notice opens on the first free tick, before the companion's, with its text.
            minecraft.tick();
            assertInstanceOf(MissingMovesPackScreen.class, minecraft.screen);
            minecraft.render(1.0F);
            List<String> text = minecraft.getWindow().guiText();
            assertTrue(text.containsAll(List.of("Moves pack missing", "Download the moves pack", "Open resource packs", "Later")), text.toString());
            // The buttons in focus order: download, packs, later.
            minecraft.pressKey(GLFW.GLFW_KEY_TAB);
            minecraft.pressKey(GLFW.GLFW_KEY_ENTER);
            assertTrue(log.toString().contains("Opening " + MissingMovesPackScreen.DOWNLOAD_URL), log.toString());
            minecraft.pressKey(GLFW.GLFW_KEY_TAB);
            minecraft.pressKey(GLFW.GLFW_KEY_ENTER);
            assertInstanceOf(PackSelectionScreen.class, minecraft.screen);
            // Done reloads the resources, still with no moves pack, and the notice stays closed: the
            // next free tick opens the companion's.
            minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
            assertNull(minecraft.screen);
            minecraft.tick();
            assertInstanceOf(MissingFirstPersonScreen.class, minecraft.screen);
        } finally {
            // Restored even when an assert throws, or later tests would keep writing into this
            // buffer.
            System.setErr(err);
        }
    }
}
