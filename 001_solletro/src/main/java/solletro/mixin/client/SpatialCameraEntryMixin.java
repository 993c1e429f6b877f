/*
 * Brackets the Camera.startTransition method that another mod adds with SpatialCameraEntry.begin
 * at its head and end at its return. In between, the start position and start yaw that method
 * reads from SpatialGUIRenderer are passed through SpatialCameraEntry. Every injector uses require
 * = 0, so the hooks are skipped when the target method or call is absent.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.compat.spatial.SpatialCameraEntry;

@Mixin(value = Camera.class, priority = 1100)
public abstract class SpatialCameraEntryMixin {
    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Inject(method = "startTransition", at = @At("HEAD"), remap = false, require = 0)
    private void solletro$entryStart(CallbackInfo ci) {
        // When begin reports true, the rotation is set before the transition reads it, using the
        // entry yaw computed from zero and the entry pitch.
        if (SpatialCameraEntry.begin()) {
            setRotation(SpatialCameraEntry.yaw(0.0f), SpatialCameraEntry.pitch());
        }
    }

    @ModifyExpressionValue(
            method = "startTransition",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/tastytrash/spatialGUI/render/SpatialGUIRenderer;getCameraStartPos"
            ),
            remap = false,
            require = 0
    )
    private Vec3 solletro$entryPosition(Vec3 position) {
        return SpatialCameraEntry.position(position);
    }

    @ModifyExpressionValue(
            method = "startTransition",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/tastytrash/spatialGUI/render/SpatialGUIRenderer;getCameraStartYRot()F"
            ),
            remap = false,
            require = 0
    )
    private float solletro$entryYaw(float yaw) {
        return SpatialCameraEntry.yaw(yaw);
    }

    /**
     * Runs at RETURN to close the state that begin opened at HEAD, after both substitutions have
     * been read.
     */
    @Inject(method = "startTransition", at = @At("RETURN"), remap = false, require = 0)
    private void solletro$entryEnd(CallbackInfo ci) {
        SpatialCameraEntry.end();
    }
}
