/*
 * Adds a FaceLayer to each PlayerRenderer once its constructor returns, through the accessor,
 * because addLayer is protected.
 */
package solletro.mixin.client;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.face.FaceLayer;

/** Both player renderers, wide and slim, draw the face over the head. */
@Mixin(PlayerRenderer.class)
public abstract class PlayerFaceLayerMixin {
    /**
     * RETURN, so the renderer's own layers are added first and the face layer runs after them.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void solletro$addFace(CallbackInfo info) {
        PlayerRenderer renderer = (PlayerRenderer) (Object) this;
        ((LivingEntityRendererAccessor) renderer).solletro$addLayer(new FaceLayer(renderer));
    }
}
