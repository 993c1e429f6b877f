package solletro.client.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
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

    /** Starts the client with the emote wheel's key on J, closes the notices, and ticks until the guide opens. */
    private void start() throws Exception {
        Files.writeString(game.resolve("options.txt"), "key_key.punchy_moves.emote_menu:key.keyboard.74\n");
        minecraft = Main.start(game);
        for (int i = 0; i < 3 && !(minecraft.screen instanceof TutorialScreen); i++) {
            minecraft.setScreen(null);
            minecraft.tick();
        }
        assertInstanceOf(TutorialScreen.class, minecraft.screen);
    }

    private List<String> text() {
        minecraft.render(1.0F);
        return minecraft.getWindow().guiText();
    }

    @Test
    void theGuideOpensOnFirstRunStepsOpensTheEditorAndStaysDismissedAfterARestart() throws Exception {
        start();
        assertTrue(text().contains("1 / 7"));
        minecraft.pressKey(GLFW.GLFW_KEY_RIGHT);
        minecraft.pressKey(GLFW.GLFW_KEY_RIGHT);
        assertTrue(text().containsAll(List.of("3 / 7", "J", "Emote wheel")), text().toString());
        // Back, Next, then Enter on the focused Next.
        minecraft.click(280, 210);
        assertTrue(text().contains("2 / 7"));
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
        String output = ClientProcess.run(List.of(), List.of(), "solletro.client.ui.ModalsTest$Client", game.toString(), "TutorialScreen").output();
        assertTrue(output.contains("screen none []"), output);
    }

    @Test
    @Tag("mods")
    void withTheCompanionOpenGoesToItsMenuAtTheTab() throws Exception {
        start();
        for (int i = 0; i < 3; i++) minecraft.pressKey(GLFW.GLFW_KEY_RIGHT);
        minecraft.click(30, 170);
        assertEquals("Punchy menu: camera", minecraft.screen.getTitle().getString());
    }
}
