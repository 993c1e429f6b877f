/*
 * Hooks the head of the game renderer's per-frame render so that the tracker's and
 * SpatialGuiCompat's per-frame state is renewed before anything in the frame is posed or drawn.
 */
package solletro.mixin.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.compat.SpatialGuiCompat;
import solletro.client.render.AvatarRenderStateTracker;

/**
 * Each frame starts before the camera is set up and the level drawn: the players' render states are
 * read afresh, and the Spatial GUI gestures' frame starts.
 */
@Mixin(GameRenderer.class)
public abstract class FrameStartMixin {
    /**
     * HEAD of render runs on every frame, whether or not renderLevel asks for the level; both
     * calls take no arguments, so they work only on static state.
     */
    @Inject(method = "render(Lnet/minecraft/client/DeltaTracker;Z)V", at = @At("HEAD"))
    private void solletro$beginFrame(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo callback) {
        // The tracker is renewed first and SpatialGuiCompat second, in the same order on every
        // frame.
        AvatarRenderStateTracker.beginFrame();
        SpatialGuiCompat.beginFrame();
    }
}
