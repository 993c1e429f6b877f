/*
 * Around the model's setupAnim call inside the living-entity render, resets a per-model root part
 * just before the call and applies its transform to the pose stack just after it. Everything
 * rendered after that point in the same render call, the model and then its layers, therefore
 * inherits the root's movement.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.PlayerModelRoot;

/**
 * Gives the player model the root part it lacks: the root is reset before each posing and, once
 * posed, stands above everything drawn for the player, its body and its layers.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class PlayerModelRootMixin {
    /**
     * The renderer's model; the instanceof check limits both hooks to player models.
     */
    @Shadow
    protected EntityModel<?> model;

    /**
     * Both injections target this one call, so the descriptor pins them to the same setupAnim.
     */
    private static final String SETUP_ANIM =
            "Lnet/minecraft/client/model/EntityModel;setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V";

    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = SETUP_ANIM))
    private void solletro$resetRoot(LivingEntity entity, float yaw, float partialTick, PoseStack poseStack,
                                    MultiBufferSource buffers, int light, CallbackInfo callback) {
        // Before setupAnim, so anything that poses the root during setupAnim starts from its
        // initial pose rather than from the last frame's.
        if (model instanceof PlayerModel<?> player) PlayerModelRoot.root(player).resetPose();
    }

    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = SETUP_ANIM, shift = At.Shift.AFTER))
    private void solletro$applyRoot(LivingEntity entity, float yaw, float partialTick, PoseStack poseStack,
                                    MultiBufferSource buffers, int light, CallbackInfo callback) {
        // After setupAnim, once posing is done. The transform goes onto the pose entry the
        // renderer pushed for this render and lasts until the renderer pops it.
        if (model instanceof PlayerModel<?> player) PlayerModelRoot.root(player).translateAndRotate(poseStack);
    }
}
