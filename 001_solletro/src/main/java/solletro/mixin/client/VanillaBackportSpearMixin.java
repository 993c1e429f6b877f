/*
 * Cancels SpearAnimations' third-person use and attack poses at their head for client players
 * whose spear animation PlayerAnimationEngine claims. Other living entities, and players the
 * engine does not claim, keep the original pose.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.PlayerAnimationEngine;

@Pseudo
@Mixin(targets = "com.blackgear.vanillabackport.common.level.items.spear.SpearAnimations", remap = false)
public abstract class VanillaBackportSpearMixin {
    @Inject(method = "thirdPersonUseItem", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void solletro$charge(HumanoidModel<?> model, LivingEntity entity, PoseStack poseStack,
                                           float tickCount, HumanoidArm arm, ItemStack stack, CallbackInfo ci) {
        // Only client players can be checked by the engine; any other entity falls through to the
        // original pose.
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        // The check uses the stack and arm that the use hook receives.
        if (PlayerAnimationEngine.ownsSpearItemAnimation(player, stack, arm)) {
            ci.cancel();
        }
    }

    @Inject(method = "thirdPersonAttackItem", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void solletro$attack(HumanoidModel<?> model, LivingEntity entity, PoseStack poseStack,
                                           CallbackInfo ci) {
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        // The attack hook has no stack or arm parameter, so it checks the main-hand item against
        // the player's main arm.
        if (PlayerAnimationEngine.ownsSpearItemAnimation(player, player.getMainHandItem(), player.getMainArm())) {
            ci.cancel();
        }
    }
}
