/*
 * Wraps the armour layer's copy of the body model's pose onto the armour model. For a player, it
 * then hands the armour model and the player's tracked render state to TouchMotionBridge.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.compat.TouchMotionBridge;
import solletro.client.render.AvatarRenderStateTracker;

/** A player's armour takes the pose Touch & Motion gave the player, once it has the body model's pose. */
@Mixin(HumanoidArmorLayer.class)
public abstract class HumanoidArmorLayerMixin {
    /**
     * ordinal 2 picks render's third float argument, its partial tick, which stateFor needs in
     * order to read the same state the body used.
     */
    @WrapOperation(
            method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/model/HumanoidModel;copyPropertiesTo(Lnet/minecraft/client/model/HumanoidModel;)V"))
    private void solletro$carryPose(HumanoidModel<?> body, HumanoidModel<?> armor, Operation<Void> original,
            @Local(argsOnly = true) LivingEntity entity, @Local(argsOnly = true, ordinal = 2) float partialTick) {
        // The vanilla copy runs first. carryArmor therefore works on an armour model that already
        // holds the body's pose; run in the other order, copyPropertiesTo would replace what
        // carryArmor set.
        original.call(body, armor);
        // Other entities, and bodies that are not a PlayerModel, get only the vanilla copy.
        if (entity instanceof AbstractClientPlayer player && body instanceof PlayerModel<?> model) {
            TouchMotionBridge.carryArmor(armor, AvatarRenderStateTracker.stateFor(player, model, partialTick));
        }
    }
}
