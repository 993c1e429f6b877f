package solletro.mixin.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.compat.SpatialGuiCompat;

/** Each frame starts the Spatial GUI gestures' frame before the camera is set up and the level drawn. */
@Mixin(GameRenderer.class)
public abstract class SpatialFrameMixin {
    @Inject(method = "render(Lnet/minecraft/client/DeltaTracker;Z)V", at = @At("HEAD"))
    private void solletro$beginFrame(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo callback) {
        SpatialGuiCompat.beginFrame();
    }
}
