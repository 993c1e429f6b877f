/*
 * Copies the main render target's depth into an owned texture target each frame. Later overlay
 * drawing can then write to the main colour texture while depth-testing against that copy.
 * beginFrame invalidates the copy and capture refills it. beginDraw and endDraw must be paired
 * around the overlay: they temporarily attach the main colour texture to the snapshot framebuffer
 * and restore bindings and the depth function afterwards. A capture failure disables the snapshot
 * for the session.
 */
package solletro.client.compat.spatial;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.LoggerFactory;

import solletro.client.compat.SpatialGuiSettings;

/** Snapshot of the world depth buffer for overlays drawn after the world. */
public final class SpatialWorldDepth {
    private static RenderTarget snapshot;
    private static boolean valid;
    /**
     * drawing records whether beginDraw actually switched state, so endDraw restores only what was
     * changed.
     */
    private static boolean failed, drawing;
    /**
     * Framebuffer bindings and the depth function saved by beginDraw for endDraw.
     */
    private static int previousDraw, previousRead, depthFunction;

    private SpatialWorldDepth() {}

    public static void beginFrame() {
        valid = false;
        // Frees the GPU buffers when there is no level or FULL mode is off.
        if (Minecraft.getInstance().level == null || SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL)
            release();
    }

    public static void capture() {
        if (failed || SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL
                || !SpatialApiAdapter.thirdPerson()) return;
        // The depth copy works through framebuffer binds, so the prior read and draw bindings are
        // saved and restored in finally, on success or failure.
        int readBefore = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int drawBefore = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        try {
            RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
            // The target is reallocated whenever the main target's size changes, for example after
            // a window resize.
            if (snapshot == null || snapshot.width != main.width || snapshot.height != main.height) {
                release();
                snapshot = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
            }
            snapshot.copyDepthFrom(main);
            valid = true;
        } catch (RuntimeException | LinkageError e) {
            failed = true;
            release();
            LoggerFactory.getLogger("punchy_moves")
                    .warn("Spatial world-depth snapshot unavailable", e);
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readBefore);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawBefore);
        }
    }

    public static boolean available() {
        return valid && snapshot != null;
    }

    /** Draws into the main colour texture, depth-tested against the snapshot. */
    public static void beginDraw() {
        // The assignment stores the availability check in drawing, and the following steps run
        // only when it is true.
        if (drawing = available()) {
            previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
            previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
            depthFunction = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
            snapshot.bindWrite(false);
            // Temporarily makes the main colour texture the snapshot framebuffer's colour
            // attachment, so draws land on screen but use the snapshot's depth.
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, Minecraft.getInstance().getMainRenderTarget().getColorTextureId(), 0);
            // LEQUAL lets fragments at the same depth as the world pass.
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
        }
    }

    public static boolean drawing() {
        return drawing;
    }

    public static void endDraw() {
        if (!drawing) return;
        drawing = false;
        // The snapshot framebuffer is bound again so the attachment swap targets it even if the
        // overlay rebound something.
        snapshot.bindWrite(false);
        // Restore the snapshot's own colour attachment.
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, snapshot.getColorTextureId(), 0);
        RenderSystem.depthFunc(depthFunction);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDraw);
    }

    private static void release() {
        valid = false;
        if (snapshot != null) snapshot.destroyBuffers();
        snapshot = null;
    }
}
