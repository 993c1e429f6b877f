/*
 * Stateless helpers for a character reaching toward a panel. reach() times a 0.16 s smootherstep
 * out, a 0.08 s hold and a 0.32 s return, so done() becomes true at their 0.56 s sum. toModel and
 * toWorld convert between world coordinates and the body's model space, which is yaw-rotated,
 * flipped on x and y, scaled by 15/16 and measured in sixteenths. stepFor shifts the body sideways
 * when the target is beyond hand reach, and reachTo applies that shift before aiming the arm from
 * the moved body. lookAt turns the head with smoothing, and the caller keeps that smoothing state
 * in its angles vector.
 */
package solletro.client.animation;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3d;
import org.joml.Vector3f;

public final class PanelReach {
    private PanelReach() {}

    static final float LOOK_REACH = 24.0F, EYE_HEIGHT = 4.0F;
    static final float HAND_REACH = 9.5F, LEAST_OFF = 4.0F;
    public static final float MOST_IN = 51.0F;
    static final float MODEL_SCALE = 15.0F / 16.0F;
    public static final float READY = 0.35F;
    public static final float OUT_SECONDS = 0.16F, HOLD_SECONDS = 0.08F, BACK_SECONDS = 0.32F;

    public static float reach(float age) {
        // Negative and NaN ages both fail this test and give zero reach.
        if (!(age >= 0.0F)) return 0.0F;
        // Rising phase: age 0.08 gives t = 0.5, and smootherStep(0.5) = 0.5.
        if (age < OUT_SECONDS) return smootherStep(age / OUT_SECONDS);
        float gone = age - OUT_SECONDS - HOLD_SECONDS;
        return gone <= 0.0F ? 1.0F : 1.0F - smootherStep(gone / BACK_SECONDS);
    }

    public static boolean done(float age) { return age >= 0.56F; }

    // Inverts the rising part of reach() by bisection, giving the age at which that reach is hit.
    public static float rising(float reach) {
        // Twenty-four halvings narrow t to about 2^-24 before it is scaled to seconds; reach 0.5
        // gives t 0.5, which is 0.08 s.
        float goal = Math.max(0.0F, Math.min(1.0F, reach)), lo = 0.0F, hi = 1.0F;
        for (int i = 0; i < 24; i++) {
            float mid = (lo + hi) * 0.5F;
            if (smootherStep(mid) < goal) lo = mid; else hi = mid;
        }
        return (lo + hi) * 0.5F * OUT_SECONDS;
    }

    public static float weight(float preference, float reach) {
        // Preference lifts the minimum weight up to READY; at preference 1, reach 0 gives 0.35 and
        // reach 0.5 gives 0.35 + 0.65 * 0.5 = 0.675.
        float floor = READY * Math.max(0.0F, Math.min(1.0F, preference));
        return floor + (1.0F - floor) * Math.max(0.0F, Math.min(1.0F, reach));
    }

    public static Vector3f toModel(double x, double y, double z, double cx, double cy, double cz,
                                   float bodyYaw, float scale) {
        Vector3f model = new Vector3f(
                (float) (x - cx), (float) (y - cy), (float) (z - cz));
        // Undoes the body's yaw, then flips x and y into model axes, where y grows downward; a
        // non-positive scale is treated as 1.
        new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)).invert().transform(model);
        model.mul(-1.0F, -1.0F, 1.0F)
                .div(MODEL_SCALE * (scale > 0.0F ? scale : 1.0F));
        // Shifts by 1.501 blocks before converting blocks to sixteenths, matching the offset
        // toWorld subtracts.
        return model.add(0.0F, 1.501F, 0.0F).mul(16.0F);
    }

    public static Vector3f toModelDirection(double x, double y, double z, float bodyYaw) {
        Vector3f direction = new Vector3f((float) x, (float) y, (float) z);
        new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)).invert().transform(direction);
        direction.mul(-1.0F, -1.0F, 1.0F);
        // A near-zero vector is returned as is, since normalizing it would divide by almost
        // nothing.
        return direction.lengthSquared() > 1.0e-12F ? direction.normalize() : direction;
    }

    /**
     * Runs the toModel steps in reverse order with the yaw rotation not inverted, so it maps a
     * toModel result back to the same world point.
     */
    public static Vector3d toWorld(Vector3f model, double cx, double cy, double cz,
                                   float bodyYaw, float scale) {
        Vector3f point = new Vector3f(model).div(16.0F).sub(0.0F, 1.501F, 0.0F)
                .mul(MODEL_SCALE * (scale > 0.0F ? scale : 1.0F)).mul(-1.0F, -1.0F, 1.0F);
        new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)).transform(point);
        return new Vector3d(cx + point.x, cy + point.y, cz + point.z);
    }

    public static Vector3f stepFor(ModelPart body, ModelPart arm, Vector3f facing,
                                   Vector3f target) {
        Vector3f root = shoulder(body, arm);
        // Within HAND_REACH of the shoulder the body stays put.
        if (target.distance(root) <= HAND_REACH) return new Vector3f();
        Vector3f side = new Vector3f(facing.x, 0.0F, facing.z);
        // The side to stand on follows the facing's horizontal part, flipped to point from the
        // target toward the shoulder, with the target-to-shoulder direction and then +Z as
        // fallbacks.
        if (!(side.lengthSquared() >= 1.0e-8F))
            side.set(root.x - target.x, 0.0F, root.z - target.z);
        if (!(side.lengthSquared() >= 1.0e-8F)) side.set(0.0F, 0.0F, 1.0F);
        else if (side.x * (root.x - target.x) + side.z * (root.z - target.z) < 0.0F) side.negate();
        float up = target.y - root.y;
        // Horizontal stand-off that leaves the target within hand reach given the height gap,
        // never below LEAST_OFF: up 0 gives 9.5, up 8 gives about 5.12, and from about 8.6 up it
        // gives 4.
        float out = Math.max(LEAST_OFF, (float) Math.sqrt(Math.max(0.0F,
                HAND_REACH * HAND_REACH - up * up)));
        Vector3f spot = side.normalize().mul(out).add(target).sub(root);
        spot.y = 0.0F;
        // Only horizontal, and its length is capped at MOST_IN.
        return spot.length() > MOST_IN ? spot.mul(MOST_IN / spot.length()) : spot;
    }

    public static void reachTo(ModelPart body, ModelPart arm, Vector3f target, float blend,
                               Vector3f step) {
        body.x += step.x;
        body.z += step.z;
        if (!(blend > 0.0001F)) return;
        Quaternionf bodyRot = new Quaternionf().rotationZYX(body.zRot, body.yRot, body.xRot);
        // Brings the target into the body's rotated frame after the step has moved the body.
        Vector3f local = bodyRot.invert().transform(new Vector3f(target).sub(body.x, body.y, body.z));
        aimArm(arm, VehicleGrip.aim(new Vector3f(arm.x, arm.y, arm.z), local), blend);
    }

    static Vector3f shoulder(ModelPart body, ModelPart arm) {
        return new Quaternionf().rotationZYX(body.zRot, body.yRot, body.xRot)
                .transform(new Vector3f(arm.x, arm.y, arm.z))
                .add(body.x, body.y, body.z);
    }

    public static void lookAt(ModelPart body, ModelPart head, Vector3f target,
                              Vector2f angles, float smoothing) {
        float pitch = 0.0F, yaw = 0.0F;
        if (target != null) {
            Quaternionf bodyRot = new Quaternionf().rotationZYX(body.zRot, body.yRot, body.xRot);
            Vector3f direction = bodyRot.invert().transform(new Vector3f(target)
                    .sub(body.x, body.y, body.z)).sub(head.x, head.y - EYE_HEIGHT, head.z);
            // A forward depth of at least 0.001 keeps targets behind the head at a sideways yaw;
            // yaw is capped at ±55°, and pitch runs from -30° to 45°.
            float forward = Math.max(0.001F, -direction.z);
            yaw = Mth.clamp((float) Math.atan2(-direction.x, forward), -0.9599311F, 0.9599311F);
            pitch = Mth.clamp((float) Math.atan2(direction.y, Math.hypot(direction.x, forward)),
                    -0.5235988F, 0.7853982F);
        }
        // A null target eases the head back toward zero.
        angles.lerp(new Vector2f(pitch, yaw), smoothing);
        head.setRotation(angles.x, angles.y, 0.0F);
    }

    public static void apply(ModelPart head, ModelPart arm, float blend) {
        if (!(blend > 0.0001F)) return;
        aimArm(arm, toward(head, arm), blend);
    }

    static Vector3f toward(ModelPart head, ModelPart arm) {
        Quaternionf headRot = new Quaternionf().rotationZYX(head.zRot, head.yRot, head.xRot);
        // The eye sits EYE_HEIGHT above the head pivot (negative y is up), and the aim point lies
        // LOOK_REACH along the head's forward axis.
        Vector3f eye = headRot.transform(new Vector3f(0.0F, -EYE_HEIGHT, 0.0F))
                .add(head.x, head.y, head.z);
        Vector3f gaze = headRot.transform(new Vector3f(0.0F, 0.0F, -1.0F));
        return VehicleGrip.aim(new Vector3f(arm.x, arm.y, arm.z), eye.add(gaze.mul(LOOK_REACH)));
    }

    private static void aimArm(ModelPart arm, Vector3f look, float blend) {
        float degrees = 57.29578F;
        // Rotations are mixed in degrees and converted back to radians, with blend capped at 1.
        Vector3f rest = new Vector3f(arm.xRot, arm.yRot, arm.zRot).mul(degrees);
        Vector3f mixed = ClipSequencePlayer.mixRotation(rest, look, Math.min(1.0F, blend));
        arm.xRot = mixed.x / degrees;
        arm.yRot = mixed.y / degrees;
        arm.zRot = mixed.z / degrees;
    }

    private static float smootherStep(float value) {
        float t = Math.max(0.0F, Math.min(1.0F, value));
        // Quintic 6t^5 - 15t^4 + 10t^3, flat in slope and curvature at both ends.
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }
}
