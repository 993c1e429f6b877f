package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for Minecraft's display transform of an item model: a rotation in degrees, a translation in blocks and a scale, mirrored for the left hand. */
public record ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F));

    public void apply(boolean leftHand, PoseStack poseStack) {
        float side = leftHand ? -1.0F : 1.0F;
        poseStack.translate(side * translation.x, translation.y, translation.z);
        poseStack.mulPose(new Quaternionf().rotationXYZ(rotation.x * Mth.DEG_TO_RAD, side * rotation.y * Mth.DEG_TO_RAD,
                side * rotation.z * Mth.DEG_TO_RAD));
        poseStack.scale(scale.x, scale.y, scale.z);
    }
}
