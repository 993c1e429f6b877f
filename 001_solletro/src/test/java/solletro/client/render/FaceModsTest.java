/*
 * Runs only under the "mods" tag, with the optional mods installed. It reuses FaceLayerTest.start
 * with the BLOOM style and checks that the face takes the voxel head's 1.18 px texel height. It
 * also checks that switching Iris's shadow pass on through IrisApi leaves the face effects batch
 * out of the next frame.
 */
package solletro.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With the optional mods installed: skin-layers-3d's voxel head and a shader mod's shadow pass. */
@Tag("mods")
class FaceModsTest {
    @TempDir
    Path dir;

    @Test
    void theFaceSitsOnTheVoxelHeadAndDrawsNoEffectsInAShadowPass() throws Exception {
        FaceLayerTest.start(dir, FaceLayerTest.BLOOM, 40f);
        Minecraft.getInstance().runTicks(20);
        // The style lays the face on the hat layer, which the mod draws as voxels of 1.18 pixels:
        // the eyes, a texel high, are that high.
        assertEquals(1.18f * FaceLayerTest.PX, FaceLayerTest.span(FaceLayerTest.drawn("entity_cutout_no_cull", FaceLayerTest.SKIN), true), 0.01f * FaceLayerTest.PX);
        assertTrue(effects());
        IrisApi.getInstance().setRenderingShadowPass(true);
        Minecraft.getInstance().runTicks(1);
        assertFalse(effects());
    }

    /**
     * True when the last frame flushed any batch of the face effects render type.
     */
    private static boolean effects() {
        return MultiBufferSource.BufferSource.drawn().stream().anyMatch(batch -> batch.type().name().equals("punchy_moves_face_fx"));
    }
}
