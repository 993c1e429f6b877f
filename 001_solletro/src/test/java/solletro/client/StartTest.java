/*
 * Launches the client in a separate JVM through ClientProcess and judges only its exit code and
 * console text. A plain start must load the mod and run the requested number of ticks. A start
 * with a mod directory placed ahead of the class path must fail with a mixin error naming
 * PlayerModel.
 */
package solletro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path dir;

    @Test
    void theStartCommandLoadsTheModAndRuns() throws Exception {
        // Each check passes the child's output as its message, so a failure shows the full log.
        ClientProcess.Result result = ClientProcess.run(List.of(), "--gameDir", dir.resolve("game").toString(), "--ticks", "3");
        assertEquals(0, result.exitCode(), result.output());
        assertTrue(result.output().contains("[Punchy Moves] loaded"), result.output());
        assertTrue(result.output().contains("Ran 3 ticks"), result.output());
    }

    @Test
    void aWrongMixinTargetFailsTheStart() throws Exception {
        Path mod = Files.createDirectories(dir.resolve("wrong_mod"));
        // Only the descriptor is written here, naming one mixin config; the test expects the start
        // to fail on applying a mixin, not on reading this file.
        Files.writeString(mod.resolve("fabric.mod.json"),
                "{\"schemaVersion\": 1, \"id\": \"wrong_target\", \"mixins\": [\"wrong_target.mixins.json\"]}");
        ClientProcess.Result result = ClientProcess.run(List.of(mod), "--gameDir", dir.resolve("game").toString(), "--ticks", "1");
        assertNotEquals(0, result.exitCode(), result.output());
        assertTrue(result.output().contains("Mixin could not be applied to net/minecraft/client/model/PlayerModel"), result.output());
    }
}
