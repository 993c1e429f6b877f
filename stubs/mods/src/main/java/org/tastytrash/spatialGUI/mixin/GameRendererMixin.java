/*
 * Draws after every renderLevel call, shown panel or not; the renderer decides what to draw.
 */
package org.tastytrash.spatialGUI.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.tastytrash.spatialGUI.client.SpatialGUIClient;

/** Stand-in for Spatial GUI's hook on the frame: its renderer draws once the level is drawn. */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    @Inject(method = "renderLevel(Lnet/minecraft/client/DeltaTracker;)V", at = @At("TAIL"))
    private void spatialGUI$render(DeltaTracker deltaTracker, CallbackInfo callback) {
        SpatialGUIClient.renderer().render();
    }
}
