/*
 * Both entry points set the same fixed pose through `ready`; the pose stack, tick count and item
 * stack are never read.
 */
package com.blackgear.vanillabackport.common.level.items.spear;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Vanilla Backport's third-person spear poses: the arm that holds the spear points
 * it forward, level with the shoulder, and the body turns 0.3 rad toward that arm.
 */
public final class SpearAnimations {
    private SpearAnimations() {}

    /** The spear held ready while it is in use. */
    public static void thirdPersonUseItem(HumanoidModel<?> model, LivingEntity entity, PoseStack poseStack, float tickCount,
            HumanoidArm arm, ItemStack stack) {
        ready(model, arm);
    }

    /** The main arm's spear thrust forward while it swings. */
    public static void thirdPersonAttackItem(HumanoidModel<?> model, LivingEntity entity, PoseStack poseStack) {
        ready(model, entity.getMainArm());
    }

    private static void ready(HumanoidModel<?> model, HumanoidArm arm) {
        ModelPart holding = arm == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
        holding.xRot = -Mth.HALF_PI;
        // The model's x axis points to the player's left, so turning toward the right arm is negative.
        model.body.yRot = arm == HumanoidArm.LEFT ? 0.3F : -0.3F;
    }
}
