/*
 * Solves small tilt angles about a hip point so that one arm's shoulder ends up PALM_LENGTH from a
 * target, then rotates the body, head and both arms as one rigid group by that tilt. The target
 * arrives in model space and is brought into the model's own frame by undoing the transform
 * returned by PlayerModelRoot.root, then measured from the hip. The amount parameter scales the
 * solved angles, so 0 leaves the pose unchanged and 1 applies the full bend; the legs are not
 * moved.
 */
package solletro.client.compat.spatial;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import solletro.client.render.PlayerModelRoot;

/** Bends the shared player torso/head/arms toward the already-solved Spatial panel target. */
public final class GuiTorsoReach {
    /** Distance the shoulder should keep from the target, in model pixels. */
    public static final float PALM_LENGTH = 10.0F;

    private GuiTorsoReach() {
    }

    public static void apply(PlayerModel<?> model, ModelPart arm, Vector3f modelTarget, float amount) {
        apply(model, arm, modelTarget, amount, null, 1.0F);
    }

    /**
     * Tilts body, head and both arms around the hip so the given arm's shoulder comes within reach
     * of the target; optional filtered angles are blended toward the new solution by alpha.
     */
    public static void apply(PlayerModel<?> model, ModelPart arm, Vector3f modelTarget, float amount,
            Vector3f filteredAngles, float alpha) {
        Quaternionf root = new Quaternionf().rotationZYX(
                PlayerModelRoot.root(model).zRot, PlayerModelRoot.root(model).yRot, PlayerModelRoot.root(model).xRot);
        Vector3f local = root.invert().transform(new Vector3f(modelTarget)
                .sub(PlayerModelRoot.root(model).x, PlayerModelRoot.root(model).y, PlayerModelRoot.root(model).z));
        // The hip sits 12 units along y from the body pivot and is the fixed point of the whole
        // tilt.
        Vector3f hip = new Vector3f(model.body.x, model.body.y + 12.0F, model.body.z);
        Vector3f shoulder = new Vector3f(arm.x, arm.y, arm.z).sub(hip);
        Vector3f target = local.sub(hip);
        Vector3f angles = solve(shoulder, target);
        if (filteredAngles != null) {
            // JOML's lerp writes into filteredAngles, so the caller's vector carries the smoothed
            // angles into the next frame.
            angles = filteredAngles.lerp(angles, alpha);
        }
        Quaternionf tilt = new Quaternionf().rotationYXZ(angles.y * amount, angles.x * amount, angles.z * amount);
        for (ModelPart part : new ModelPart[] {model.body, model.head, model.leftArm, model.rightArm}) {
            // Each pivot is swung around the hip and the tilt is prepended to the part's own
            // rotation, so the parts keep their pose relative to one another.
            Vector3f pivot = tilt.transform(new Vector3f(part.x, part.y, part.z).sub(hip)).add(hip);
            part.setPos(pivot.x, pivot.y, pivot.z);
            Vector3f rotation = new Quaternionf(tilt)
                    .mul(new Quaternionf().rotationZYX(part.zRot, part.yRot, part.xRot))
                    .getEulerAnglesZYX(new Vector3f());
            part.setRotation(rotation.x, rotation.y, rotation.z);
        }
    }

    public static Vector3f solve(Vector3f shoulderFromHip, Vector3f targetFromHip) {
        Vector3f angles = new Vector3f();
        Vector3f trial = new Vector3f();
        Quaternionf turn = new Quaternionf();
        float best = error(angles, shoulderFromHip, targetFromHip, turn, trial);
        // This is coordinate descent. It uses eight step sizes from 0.25 halving down to about
        // 0.002, with three sweeps over the three axes at each size. Each trial tries plus and
        // minus the step from the axis's starting value and keeps whichever lowers the cost.
        for (float step = 0.25F; step >= 0.0019F; step *= 0.5F) {
            for (int pass = 0; pass < 3; ++pass) {
                for (int axis = 0; axis < 3; ++axis) {
                    float before = angles.get(axis);
                    float winner = before;
                    for (int direction = -1; direction <= 1; direction += 2) {
                        // The clamps keep the bend small: x stays within [-0.15, 0.4], while y and
                        // z stay within [-0.25, 0.25].
                        float limitLow = axis == 0 ? -0.15F : -0.25F;
                        float limitHigh = axis == 0 ? 0.4F : 0.25F;
                        angles.setComponent(axis, Math.max(limitLow, Math.min(limitHigh, before + direction * step)));
                        float cost = error(angles, shoulderFromHip, targetFromHip, turn, trial);
                        if (cost < best) {
                            best = cost;
                            winner = angles.get(axis);
                        }
                    }
                    angles.setComponent(axis, winner);
                }
            }
        }
        return angles;
    }

    private static float error(Vector3f a, Vector3f shoulder, Vector3f target, Quaternionf turn, Vector3f trial) {
        turn.rotationYXZ(a.y, a.x, a.z).transform(trial.set(shoulder));
        // With the turned shoulder 14 units from the target, delta is 4 and the cost is about 16.
        // The tiny angle term makes the smallest of equally good tilts win.
        float delta = trial.distance(target) - PALM_LENGTH;
        return delta * delta + 0.0001F * a.lengthSquared();
    }
}
