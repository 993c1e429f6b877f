/*
 * Brackets the level render for the face layer: its start switches on the world pass, and its end
 * draws the eye effects held back during the pass.
 */
package solletro.mixin.client;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.face.FaceLayer;

/** The level render is the faces' world pass; the eye effects held back during it are drawn once the level is. */
@Mixin(LevelRenderer.class)
public abstract class FaceWorldPassMixin {
    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void solletro$worldPass(CallbackInfo info) {
        FaceLayer.worldPass(true);
    }

    /**
     * TAIL: the held-back effects are drawn after the whole level render has finished.
     */
    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void solletro$drawLate(CallbackInfo info) {
        FaceLayer.drawLate();
    }
}
