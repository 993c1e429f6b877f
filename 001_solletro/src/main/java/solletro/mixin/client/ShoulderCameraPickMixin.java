/*
 * Adds shoulder-camera targeting and field of view to the game renderer. After vanilla picks the
 * crosshair target, CameraTargeting picks again from the main camera's position along its look
 * vector. getFov's result is then rescaled by the shoulder camera and handed through
 * SpatialCameraHandoff.
 */
package solletro.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import solletro.client.camera.CameraTargeting;
import solletro.client.camera.ShoulderCameraController;
import solletro.client.compat.spatial.SpatialCameraHandoff;

/** The shoulder camera in the game's renderer: the tick-time pick along its centre ray, and its field of view. */
@Mixin(GameRenderer.class)
public abstract class ShoulderCameraPickMixin {
    @Shadow
    public abstract Camera getMainCamera();

    /** The game picks the target from the eye each tick; the shoulder camera picks it again along its ray. */
    @Inject(method = "pick(F)V", at = @At("TAIL"))
    private void solletro$pickAlongCameraRay(float partialTick, CallbackInfo callback) {
        Camera camera = getMainCamera();
        // TAIL, so this pick runs after vanilla's and can replace its result.
        CameraTargeting.pick(Minecraft.getInstance(), partialTick, camera.getPosition(), camera.getLookVector());
    }

    /**
     * The shoulder camera's field of view, as a share of the option's, scales the game's; once
     * Spatial GUI lets the camera go, its field of view blends back into that.
     */
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void solletro$shoulderFov(Camera camera, float partialTick, boolean changingFov,
            CallbackInfoReturnable<Double> value) {
        // changingFov is false for the hand's field of view, which stays vanilla.
        if (changingFov && ShoulderCameraController.isActive()) {
            // The ratio of effective fov to the option rescales the game's result, sprint and
            // effects included. Example: option 70, effective 56, vanilla result 77 give 77 × 56 /
            // 70 = 61.6.
            value.setReturnValue(value.getReturnValue() * ShoulderCameraController.effectiveFov()
                    / Minecraft.getInstance().options.fov().get());
        }
        // Runs whenever changingFov is true, with the shoulder camera active or not, on the value
        // that may already have been rescaled.
        if (changingFov) value.setReturnValue((double) SpatialCameraHandoff.fov(value.getReturnValue().floatValue()));
    }
}
