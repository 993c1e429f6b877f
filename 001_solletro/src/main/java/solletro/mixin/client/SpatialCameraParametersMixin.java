/*
 * Overrides SpatialGUI's automatic distance and side-offset results with
 * SpatialLayoutCoordinator's values, but only for third-person views while the coordinator is
 * active. First-person and inactive cases keep the computed result.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.compat.spatial.SpatialLayoutCoordinator;

@Pseudo
@Mixin(targets = "org.tastytrash.spatialGUI.util.CameraUtil", remap = false)
public abstract class SpatialCameraParametersMixin {
    @ModifyReturnValue(
            method = "calculateAutoFovDistance",
            at = @At("RETURN"),
            require = 0
    )
    private static float solletro$fullDistance(float distance, float baseFov, boolean firstPerson) {
        // The extra parameters receive the target method's arguments; firstPerson is the only one
        // consulted.
        return !firstPerson && SpatialLayoutCoordinator.active()
                ? SpatialLayoutCoordinator.distance()
                : distance;
    }

    @ModifyReturnValue(
            method = "calculateAutoFovSideOffset",
            at = @At("RETURN"),
            require = 0
    )
    private static float solletro$fullSide(float side, float baseFov, boolean firstPerson) {
        return !firstPerson && SpatialLayoutCoordinator.active()
                ? SpatialLayoutCoordinator.side()
                : side;
    }
}
