/*
 * Passes the field of view returned by GameRenderer.getFov through SpatialCameraEntry.entryFov
 * before it reaches the caller.
 */
package solletro.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import solletro.client.compat.spatial.SpatialCameraEntry;

@Mixin(value = GameRenderer.class, priority = 1200)
public abstract class SpatialEntryFovMixin {
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void solletro$entryFov(
            Camera camera,
            float partialTick,
            boolean changingFov,
            CallbackInfoReturnable<Double> value
    ) {
        // Only calls with changingFov set are adjusted; the rest return the vanilla value.
        if (!changingFov) {
            return;
        }
        // The double is narrowed to float for entryFov and widened back, so precision beyond float
        // is dropped.
        value.setReturnValue((double) SpatialCameraEntry.entryFov(value.getReturnValue().floatValue()));
    }
}
