/*
 * Each test launches a separate client JVM through ClientProcess, running the nested Client with a
 * game directory, a comma-separated list of screen names to keep and pairs of click coordinates.
 * Client prints a "closed" line for each screen it dismisses and one "screen" line per state.
 * screens() pulls out the states in order, so index 0 is before any click, 1 after the first
 * click, and so on. The conflicting-pack test creates a folder pack and an options.txt that
 * enables it before the run.
 */
package solletro.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import solletro.client.ClientProcess;

/** The companion-mod and conflicting-animations modals, each run in a client of its own (each opens once a run). */
class ModalsTest {
    @TempDir
    Path dir;

    /** Runs the client, clicking at the GUI points; other screens than the kept ones are closed with Escape. */
    static String run(Path game, String kept, int... clicks) throws Exception {
        List<String> args = new ArrayList<>(List.of(game.toString(), kept));
        for (int click : clicks) args.add(String.valueOf(click));
        ClientProcess.Result result = ClientProcess.run(List.of(), List.of(), Client.class.getName(), args.toArray(String[]::new));
        // A nonzero exit fails the test, with the whole output as the message.
        assertEquals(0, result.exitCode(), result.output());
        return result.output();
    }

    /** The open screen and its text, first before any click, then after each. */
    static List<String> screens(String output) {
        // Cuts the 7-character "screen " prefix, leaving the screen's simple name (or "none") and
        // its drawn text.
        return output.lines().filter(line -> line.startsWith("screen ")).map(line -> line.substring(7)).toList();
    }

    @Test
    void withoutTheCompanionItsModalOpensOnceDownloadOpensItsPageAndLaterCloses() throws Exception {
        // After the first click the modal is still open (state 1); the second click closes it
        // (state 2).
        String output = run(dir, "MissingFirstPersonScreen", 213, 148, 213, 172);
        List<String> screens = screens(output);
        assertTrue(screens.get(0).startsWith("MissingFirstPersonScreen [First-person moves missing"), output);
        assertTrue(output.contains("Opening https://modrinth.com/mod/punchy-fpa "), output);
        assertTrue(screens.get(1).startsWith("MissingFirstPersonScreen"), output);
        assertEquals("none []", screens.get(2));
        // No conflicting pack, so no modal for it.
        assertFalse(output.contains("ConflictingAnimationsScreen"), output);
    }

    @Test
    void conflictingPacksOpenTheirModalOnceWithThePackScreenAndContinueCloses() throws Exception {
        // A folder pack holding a player model file under optifine/cem; options.txt enables it
        // after vanilla.
        Path pack = Files.createDirectories(dir.resolve("resourcepacks/player/assets/minecraft/optifine/cem"));
        Files.writeString(pack.resolve("player.jem"), "{}");
        Files.writeString(dir.resolve("options.txt"), "resourcePacks:[\"vanilla\",\"file/player\"]");
        // Packs, then done on the pack screen.
        List<String> screens = screens(run(dir, "ConflictingAnimationsScreen,PackSelectionScreen", 213, 143, 213, 220));
        assertTrue(screens.get(0).startsWith("ConflictingAnimationsScreen") && screens.get(0).contains("• Fresh Animations: Player"), screens.toString());
        assertTrue(screens.get(1).startsWith("PackSelectionScreen"), screens.toString());
        assertEquals("none []", screens.get(2));
        // A second client on the same directory shows the modal again and closes it on the
        // continue click; index 1 is the state after that click.
        assertEquals("none []", screens(run(dir, "ConflictingAnimationsScreen", 213, 166)).get(1));
    }

    /** The client, ticked before the clicks and after each; it prints the open screen and the text drawn. */
    public static final class Client {
        public static void main(String[] args) throws Exception {
            PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
            Minecraft game = Main.start(Path.of(args[0]));
            List<String> kept = List.of(args[1].split(","));
            // args[0] and args[1] are the directory and the kept names, so click pairs start at
            // index 2. With four click numbers, args has length 6 and three states print: i = 0
            // (no click), i = 2 and i = 4.
            for (int i = 0; i < args.length; i += 2) {
                if (i > 0) game.click(Integer.parseInt(args[i]), Integer.parseInt(args[i + 1]));
                // Two ticks let a screen opened by the click or by a tick show before it is read.
                game.runTicks(2);
                // Screens outside the kept list are closed one at a time with Escape and logged,
                // so a notice the test is not about cannot hide the one it is.
                while (game.screen != null && !kept.contains(game.screen.getClass().getSimpleName())) {
                    out.println("closed " + game.screen.getClass().getSimpleName());
                    game.pressKey(GLFW.GLFW_KEY_ESCAPE);
                    game.runTicks(2);
                }
                out.println("screen " + (game.screen == null ? "none" : game.screen.getClass().getSimpleName()) + " " + game.getWindow().guiText());
            }
        }
    }
}
