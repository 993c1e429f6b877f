/*
 * Turns an item bone's animated pose into pose-stack steps, applied before the held item is drawn.
 */
package solletro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;

import solletro.client.animation.AnimationLibrary;

/** Moves a held item by the pose of its item bone. */
public final class HeldItemAnimation {
    private HeldItemAnimation() {}

    /** Position in model pixels, rotation in degrees turned Z, Y, X as model parts are, then scale; null moves nothing. */
    public static void apply(PoseStack poseStack, AnimationLibrary.Pose pose) {
        if (pose == null) return;
        // Dividing by 16 turns model pixels into blocks: a bone at y = 8 lifts the item by 0.5.
        poseStack.translate(pose.position().x / 16.0F, pose.position().y / 16.0F, pose.position().z / 16.0F);
        // rotationZYX takes radians, so each degree value is converted first.
        poseStack.mulPose(new Quaternionf().rotationZYX(pose.rotation().z * Mth.DEG_TO_RAD,
                pose.rotation().y * Mth.DEG_TO_RAD, pose.rotation().x * Mth.DEG_TO_RAD));
        poseStack.scale(pose.scale().x, pose.scale().y, pose.scale().z);
    }
}
