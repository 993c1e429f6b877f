/*
 * Wraps the living-entity renderer's model draw and scales the alpha byte of the packed ARGB
 * colour by the shoulder camera's avatar alpha for that entity.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.camera.ShoulderCameraController;

/**
 * The local avatar fades when the shoulder camera crowds it: the player model's own render type, bound to the skin the
 * renderer chose (the face engine's glint copy), is translucent, so the model is drawn with it at the camera's alpha.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LocalAvatarFadeMixin {
    @WrapOperation(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V"))
    private void solletro$fade(EntityModel<?> model, PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color,
            Operation<Void> original, @Local(argsOnly = true) LivingEntity entity) {
        // avatarAlpha is asked about every living entity this renderer draws; only a value below 1
        // changes the colour.
        float alpha = ShoulderCameraController.avatarAlpha(entity);
        // Only the top byte is scaled and the RGB bits are kept. Example: colour 0xFFFFFFFF at
        // alpha 0.5 gives round(255 × 0.5) = 128, so 0x80FFFFFF. The unsigned shift keeps the byte
        // within 0–255.
        if (alpha < 1.0F) color = Math.round((color >>> 24) * alpha) << 24 | color & 0xFFFFFF;
        // The model is always drawn, faded or not, with the other arguments unchanged.
        original.call(model, poseStack, buffer, light, overlay, color);
    }
}
