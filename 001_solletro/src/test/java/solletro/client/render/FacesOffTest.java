/*
 * Writes a settings file that turns faces off before the client starts, runs twenty ticks, and
 * checks that every batch of the last frame is an entity_translucent one. No face or effects batch
 * may appear. The file must be in place before FaceLayerTest.start launches the client.
 */
package solletro.client.render;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solletro.client.face.FaceStyle;

/** Apart from {@link FaceLayerTest}, as the settings are read once a run. */
class FacesOffTest {
    @TempDir
    Path dir;

    @Test
    void noFaceIsDrawnWhenTheSettingsTurnFacesOff() throws Exception {
        Files.createDirectories(dir.resolve("config/punchy_moves"));
        Files.writeString(dir.resolve("config/punchy_moves/faces.json"), "{\"faces\": false}");
        FaceLayerTest.start(dir, FaceStyle.PLAIN, 40f);
        Minecraft.getInstance().runTicks(20);
        assertTrue(MultiBufferSource.BufferSource.drawn().stream()
                .allMatch(batch -> batch.type().name().equals("entity_translucent")), MultiBufferSource.BufferSource.drawn().toString());
    }
}
