/*
 * Runs the modal client keeping only the companion's modal, with no clicks. With the mod loaded,
 * the only printed state must be no screen.
 */
package solletro.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With the companion mod installed, its modal does not open. */
@Tag("mods")
class ModalsModsTest {
    @TempDir
    Path dir;

    @Test
    void theCompanionsModalStaysClosedWhenItIsLoaded() throws Exception {
        assertEquals(List.of("none []"), ModalsTest.screens(ModalsTest.run(dir, "MissingFirstPersonScreen")));
    }
}
