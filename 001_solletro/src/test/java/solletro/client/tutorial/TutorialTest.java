/*
 * Drives the first-run guide through a real client. It sets the emote key binding, steps through
 * the guide with arrow keys, buttons and Enter, opens the camera editor and returns from it, then
 * skips the guide. A second client process in the same game directory then checks that the guide
 * stays closed. Another test scrolls a step's overflowing text in a small window and compares raw
 * GUI pixels. The test tagged "mods" checks the companion's menu.
 */
package solletro.client.tutorial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import solletro.client.ClientProcess;

class TutorialTest {
    @TempDir
    Path game;
    private Minecraft minecraft;

    /** Starts the client in a window of this size with the emote wheel's key on J, closes the notices, and ticks until the guide opens. */
    private void start(int width, int height) throws Exception {
        // Written before the client starts, so the step about the emote wheel shows the key as
        // "J".
        Files.writeString(game.resolve("options.txt"), "key_key.punchy_moves.emote_menu:key.keyboard.74\n");
        minecraft = Main.start(game, width, height);
        // Other first-run notices may open ahead of the guide, so up to three ticks are run,
        // closing whatever is open before each one. The assert below fails if the guide never
        // shows.
        for (int i = 0; i < 3 && !(minecraft.screen instanceof TutorialScreen); i++) {
            minecraft.setScreen(null);
            minecraft.tick();
        }
        assertInstanceOf(TutorialScreen.class, minecraft.screen);
    }

    private List<String> text() {
        // GUI text and pixels are only read after a frame is drawn, so both helpers render first.
        minecraft.render(1.0F);
        return minecraft.getWindow().guiText();
    }

    /** The pixels of a frame's GUI. */
    private int[] pixels() {
        minecraft.render(1.0F);
        BufferedImage image = minecraft.getWindow().guiImage();
        // Packed ARGB ints row by row, so two frames can be compared with Arrays.equals.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    void theGuideOpensOnFirstRunStepsOpensTheEditorAndStaysDismissedAfterARestart() throws Exception {
        start(854, 480);
        assertTrue(text().contains("1 / 7"));
        minecraft.pressKey(GLFW.GLFW_KEY_RIGHT);
        minecraft.pressKey(GLFW.GLFW_KEY_RIGHT);
        // Two Right presses move from step 1 to step 3.
        assertTrue(text().containsAll(List.of("3 / 7", "J", "Emote wheel")), text().toString());
        // Back, Next, then Enter on the focused Next.
        minecraft.click(280, 210);
        assertTrue(text().contains("2 / 7"));
        // Back has landed on step 2, and Next moves to step 3 and takes focus. Enter then
        // activates Next again, which gives step 4.
        minecraft.click(350, 210);
        minecraft.pressKey(GLFW.GLFW_KEY_ENTER);
        assertTrue(text().contains("4 / 7"));
        // Without the companion, "open" opens the camera editor at its camera tab, which returns to the guide.
        minecraft.click(30, 170);
        assertTrue(text().contains("Side offset"));
        minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(TutorialScreen.class, minecraft.screen);
        // Skip.
        minecraft.click(20, 210);
        assertNull(minecraft.screen);
        // Restarts by running ModalsTest's client in a separate JVM on the same directory, keeping
        // only TutorialScreen. "screen none []" shows that the guide did not reopen.
        String output = ClientProcess.run(List.of(), List.of(), "solletro.client.ui.ModalsTest$Client", game.toString(), "TutorialScreen").output();
        assertTrue(output.contains("screen none []"), output);
    }

    @Test
    void inASmallWindowTheWheelScrollsAStepsTextThatOverflows() throws Exception {
        // A 320 by 180 GUI: the first step's text overflows its area, which spans GUI y 93 to 126.
        start(640, 360);
        // Window point 320,200 in a 640 by 360 window is GUI point 160,100 at scale 2. That point
        // lies inside the text area (GUI y 93 to 126), so the wheel scrolls the text.
        minecraft.mouseHandler.onMove(minecraft.getWindow().getWindow(), 320, 200);
        int[] top = pixels();
        minecraft.mouseHandler.onScroll(minecraft.getWindow().getWindow(), 0, -1);
        assertFalse(Arrays.equals(top, pixels()));
        minecraft.mouseHandler.onScroll(minecraft.getWindow().getWindow(), 0, 1);
        // One notch back must restore exactly the first frame.
        assertArrayEquals(top, pixels());
    }

    @Test
    @Tag("mods")
    void withTheCompanionOpenGoesToItsMenuAtTheTab() throws Exception {
        start(854, 480);
        // Three Right presses reach step 4, the step with the open button.
        for (int i = 0; i < 3; i++) minecraft.pressKey(GLFW.GLFW_KEY_RIGHT);
        minecraft.click(30, 170);
        assertEquals("Punchy menu: camera", minecraft.screen.getTitle().getString());
    }
}
