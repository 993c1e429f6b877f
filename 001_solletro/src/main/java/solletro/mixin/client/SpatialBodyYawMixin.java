/*
 * Replaces the body yaw that the living-entity render interpolates. For a player that
 * SpatialGuiCompat says it poses, the yaw comes from the tracked render state's bodyRot, so the
 * whole model turns with it.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.compat.SpatialGuiCompat;
import solletro.client.render.AvatarRenderStateTracker;

/** The avatar Spatial GUI poses is drawn turned as its render state says: toward the panel's yaw. */
@Mixin(LivingEntityRenderer.class)
public abstract class SpatialBodyYawMixin {
    /**
     * The renderer's model, needed by stateFor and checked so that only player models are turned.
     */
    @Shadow
    protected EntityModel<?> model;

    /** The first angle lerped in render is the body's yaw; the head's is drawn relative to it. */
    @ModifyExpressionValue(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;rotLerp(FFF)F", ordinal = 0))
    private float solletro$panelYaw(float bodyRot, @Local(argsOnly = true) LivingEntity entity,
            @Local(argsOnly = true, ordinal = 1) float partialTick) {
        // All three conditions must hold: a client player, a PlayerModel, and SpatialGuiCompat
        // posing that player; otherwise the lerped yaw passes through. ordinal 1 picks render's
        // second float argument, the partial tick, so stateFor reads the same frame's state.
        return entity instanceof AbstractClientPlayer player && model instanceof PlayerModel<?> playerModel
                && SpatialGuiCompat.posesAvatar(player)
                ? AvatarRenderStateTracker.stateFor(player, playerModel, partialTick).bodyRot : bodyRot;
    }
}
