/*
 * Adds a weighted share of the change between two pose samples onto a humanoid model, using a
 * weight that eases from 1 to 0 over a quarter second. At weight 1 each part moves by the full
 * after-minus-before difference, and at 0 it is left as it is, so a sudden pose switch can be
 * softened.
 */
package solletro.client.compat.spatial;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import solletro.client.animation.ModelPose;
import solletro.client.render.HumanoidPose;

/** Fades between two pose evaluations by adding their weighted difference to a model. */
public record GuiPoseFade(HumanoidPose before, HumanoidPose after) {
    public static float weight(double seconds) {
        // At 0.125 s, t is 0.5, the smoothstep is 0.5 and the weight is 0.5; from 0.25 s on, the
        // weight is 0.
        float t = (float) Math.max(0.0, Math.min(1.0, seconds / 0.25));
        return 1.0F - t * t * (3.0F - 2.0F * t);
    }

    public void apply(HumanoidModel<?> model, float weight) {
        add(model.head, before.head(), after.head(), weight);
        add(model.body, before.body(), after.body(), weight);
        add(model.leftArm, before.leftArm(), after.leftArm(), weight);
        add(model.rightArm, before.rightArm(), after.rightArm(), weight);
        add(model.leftLeg, before.leftLeg(), after.leftLeg(), weight);
        add(model.rightLeg, before.rightLeg(), after.rightLeg(), weight);
    }

    static void add(ModelPart part, ModelPose before, ModelPose after, float weight) {
        part.x += (after.x() - before.x()) * weight;
        part.y += (after.y() - before.y()) * weight;
        part.z += (after.z() - before.z()) * weight;
        // Wrapping through degrees takes the short way round, so a raw difference of -340 degrees
        // adds +20 degrees instead.
        part.xRot += Mth.wrapDegrees((after.xRot() - before.xRot()) * Mth.RAD_TO_DEG)
                * Mth.DEG_TO_RAD * weight;
        part.yRot += Mth.wrapDegrees((after.yRot() - before.yRot()) * Mth.RAD_TO_DEG)
                * Mth.DEG_TO_RAD * weight;
        part.zRot += Mth.wrapDegrees((after.zRot() - before.zRot()) * Mth.RAD_TO_DEG)
                * Mth.DEG_TO_RAD * weight;
    }
}
