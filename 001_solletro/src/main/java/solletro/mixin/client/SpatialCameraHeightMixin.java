/*
 * While SpatialLayoutCoordinator is active, replaces two SpatialGUI config reads inside
 * Camera.calculateCameraTransform: the camera height offset becomes a fixed 1.4 and the target
 * pitch is derived from the coordinator's distance. When the coordinator is inactive, both config
 * values pass through unchanged.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.compat.spatial.SpatialLayoutCoordinator;

@Mixin(value = Camera.class, priority = 1100)
public abstract class SpatialCameraHeightMixin {
    @ModifyExpressionValue(
            method = "calculateCameraTransform",
            at = @At(
                    value = "FIELD",
                    target = "Lorg/tastytrash/spatialGUI/config/SpatialGUIConfig;cameraHeightOffset:D",
                    remap = false
            ),
            remap = false,
            require = 0
    )
    private double solletro$fullHeight(double height) {
        if (!SpatialLayoutCoordinator.active()) {
            return height;
        }
        // Records that this hook fired; the flag is set only on the active path.
        SpatialLayoutCoordinator.cameraHeightHook = true;
        return 1.4;
    }

    @ModifyExpressionValue(
            method = "calculateCameraTransform",
            at = @At(
                    value = "FIELD",
                    target = "Lorg/tastytrash/spatialGUI/config/SpatialGUIConfig;cameraTargetPitch:D",
                    remap = false
            ),
            remap = false,
            require = 0
    )
    private double solletro$fullPitch(double pitch) {
        // Pitch comes from the same distance() that the parameters mixin returns for the camera
        // distance.
        return SpatialLayoutCoordinator.active()
                ? SpatialLayoutCoordinator.pitchForDistance(SpatialLayoutCoordinator.distance())
                : pitch;
    }
}
