/*
 * Checks the update toast. A local UpdateServer serves a versions JSON, and a client JVM is
 * pointed at it through a system property. The nested Client opens a screen covered by a full-size
 * button that prints "screen clicked" whenever a click reaches it. It waits for the toast, prints
 * the GUI text with and without a screen, then clicks each given point and prints the text after
 * each click. Tests read this output, plus the saved config file, to check which version is picked
 * and how ignore, close and update behave across restarts.
 */
package solletro.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solletro.client.ClientProcess;
import standin.update.UpdateServer;

/** The update toast, each run in a client of its own (the toast lives as long as the client), against a stand-in server. */
class UpdateToastTest {
    /** 1.10.0 is the newest release for fabric on 1.21.1; the others are older, for another loader or game version, or a beta. */
    private static final String NEWER = """
            {"punchy-moves": [
              {"version_number": "1.9.0", "version_type": "release", "loaders": ["fabric"], "game_versions": ["1.21.1"]},
              {"version_number": "1.10.0", "version_type": "release", "loaders": ["fabric"], "game_versions": ["1.21.1"]},
              {"version_number": "2.0.0", "version_type": "release", "loaders": ["neoforge"], "game_versions": ["1.21.1"]},
              {"version_number": "3.0.0", "version_type": "release", "loaders": ["fabric"], "game_versions": ["1.20.1"]},
              {"version_number": "4.0.0", "version_type": "beta", "loaders": ["fabric"], "game_versions": ["1.21.1"]}]}""";
    /**
     * The toast's text as it appears in the printed list. NEWER must pick 1.10.0 over 1.9.0, which
     * a plain string comparison of the numbers would not do.
     */
    private static final String TOAST = "v1.0.0  →  , v1.10.0, Update now";

    @TempDir
    Path dir;

    private String run(String versions, int... clicks) throws Exception {
        // The server lives for one client run only; try-with-resources closes it afterwards.
        try (UpdateServer server = UpdateServer.start(Files.writeString(dir.resolve("versions.json"), versions))) {
            return runAt(server.api(), clicks);
        }
    }

    /** Runs the client against the API address, clicking at the GUI points once the toast shows. */
    private String runAt(String api, int... clicks) throws Exception {
        // The game directory is a subfolder of dir and is reused by every run in a test, so config
        // saved in one run is read by the next.
        List<String> args = new ArrayList<>(List.of(dir.resolve("game").toString()));
        for (int click : clicks) args.add(String.valueOf(click));
        // The API address reaches the child JVM as the punchy_moves.updateApi system property.
        ClientProcess.Result result = ClientProcess.run(List.of(), List.of("-Dpunchy_moves.updateApi=" + api),
                Client.class.getName(), args.toArray(String[]::new));
        assertEquals(0, result.exitCode(), result.output());
        return result.output();
    }

    @Test
    void aNewerReleaseShowsOverScreensUntilIgnoredAlsoAfterARestart() throws Exception {
        // A click beside the toast, then one on "ignore".
        String output = run(NEWER, 100, 200, 300, 95);
        assertTrue(output.contains("with a screen [Under, Update available") && output.contains(TOAST), output);
        assertTrue(output.contains("without a screen []"), output);
        // With limit -1, trailing empty parts are kept, so the number of parts minus one counts
        // the "screen clicked" lines. Exactly one is expected, from the click beside the toast;
        // the ignore click must not reach the screen.
        assertEquals(1, output.split("screen clicked", -1).length - 1, output);
        assertTrue(output.contains("after a click [Under]"), output);
        // Ignoring saves the version in the config. The next run reads it and shows no toast, only
        // "Under".
        assertEquals("{\"ignored_version\":\"1.10.0\"}\n", Files.readString(dir.resolve("game/config/punchy_moves/update.json")));
        output = run(NEWER);
        assertTrue(output.contains("with a screen [Under]"), output);
    }

    @Test
    void theCloseBadgeHidesTheToastForThisRunOnly() throws Exception {
        String output = run(NEWER, 408, 14);
        // The click on the close badge hides the toast without reaching the screen. Nothing is
        // saved, so a new run shows the toast again.
        assertTrue(output.contains("after a click [Under]") && !output.contains("screen clicked"), output);
        output = run(NEWER);
        assertTrue(output.contains(TOAST), output);
    }

    @Test
    void updateNowOpensTheVersionsPageForThisGameAndLoader() throws Exception {
        String output = run(NEWER, 300, 70);
        assertTrue(output.contains("Opening https://modrinth.com/mod/punchy-moves/versions?g=1.21.1&l=fabric "), output);
        assertTrue(output.contains("after a click [Under]") && !output.contains("screen clicked"), output);
    }

    @Test
    void noToastWhenUpToDateWhenTheServerIsDownOrWhenTheAnswerIsMalformed() throws Exception {
        UpdateServer down = UpdateServer.start(dir);
        down.close();
        // Three cases: the newest matching release equals the installed version; the server is
        // already closed, so the request fails; and 1.10.0's version number is replaced by an
        // object.
        for (String output : List.of(run(NEWER.replace("1.10.0", "1.0.0").replace("1.9.0", "0.9.0")),
                runAt(down.api()), run(NEWER.replace("\"1.10.0\"", "{}")))) {
            assertTrue(output.contains("with a screen [Under]"), output);
        }
    }

    /** The client with a screen open, under a button that covers it, so a click that reaches the screen is seen. */
    public static final class Client {
        public static void main(String[] args) throws Exception {
            PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
            Minecraft game = Main.start(Path.of(args[0]));
            // The screen's only widget is a button covering its whole area, so any click the toast
            // does not take lands on it.
            Screen screen = new Screen(Component.literal("Screen")) {
                @Override
                protected void init() {
                    addRenderableWidget(Button.builder(Component.literal("Under"), button -> out.println("screen clicked"))
                            .bounds(0, 0, width, height).build());
                }
            };
            game.setScreen(screen);
            // The check runs beside the frames; it is given 3 s.
            for (int i = 0; i < 100 && !game.getWindow().guiText().contains("Update now"); i++) {
                Thread.sleep(30);
                game.runTicks(1);
            }
            out.println("with a screen " + game.getWindow().guiText());
            // With the screen closed, the test expects an empty text list, with no toast.
            game.setScreen(null);
            // A frame alone: a tick with no screen open would open the companion mod's modal.
            game.render(1.0F);
            out.println("without a screen " + game.getWindow().guiText());
            // The clicks are made with the covered screen open again.
            game.setScreen(screen);
            // args[0] is the game directory, so click pairs start at index 1.
            for (int i = 1; i < args.length; i += 2) {
                game.click(Integer.parseInt(args[i]), Integer.parseInt(args[i + 1]));
                game.runTicks(1);
                out.println("after a click " + game.getWindow().guiText());
            }
        }
    }
}
