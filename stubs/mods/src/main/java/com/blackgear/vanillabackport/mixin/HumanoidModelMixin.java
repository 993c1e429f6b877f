/*
 * Runs after setupAnim. A spear in use poses the arm of its hand; otherwise a main-hand spear
 * mid-swing, with attackTime above zero, poses the main arm.
 */
package com.blackgear.vanillabackport.mixin;

import com.blackgear.vanillabackport.common.level.items.spear.SpearAnimations;
import com.blackgear.vanillabackport.common.level.items.spear.SpearItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stand-in for Vanilla Backport's hook on the two-legged model: a spear in use or in a swing gets the mod's pose. */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void vanillabackport$spearPose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch, CallbackInfo callback) {
        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        if (entity.isUsingItem() && entity.getUseItem().getItem() instanceof SpearItem) {
            SpearAnimations.thirdPersonUseItem(model, entity, new PoseStack(), ageInTicks,
                    entity.getUsedItemHand() == InteractionHand.MAIN_HAND ? entity.getMainArm() : entity.getMainArm().getOpposite(),
                    entity.getUseItem());
        } else if (model.attackTime > 0.0F && entity.getMainHandItem().getItem() instanceof SpearItem) {
            SpearAnimations.thirdPersonAttackItem(model, entity, new PoseStack());
        }
    }
}
