/*
 * Replaces the screen transform config returned by SpatialGUI's RenderUtil with the one from
 * SpatialLayoutCoordinator.panel, for third-person views only.
 */
package solletro.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import solletro.client.compat.spatial.SpatialLayoutCoordinator;

@Pseudo
@Mixin(targets = "org.tastytrash.spatialGUI.util.RenderUtil", remap = false)
public abstract class SpatialPanelLayoutMixin {
    @Inject(
            method = "getScreenTransformConfig",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private static void solletro$fullPanel(
            boolean firstPerson,
            CallbackInfoReturnable<Object> value
    ) {
        if (firstPerson) {
            return;
        }
        // No active check is made here; the coordinator receives the original config and decides
        // which object is returned.
        value.setReturnValue(SpatialLayoutCoordinator.panel(value.getReturnValue()));
    }
}
