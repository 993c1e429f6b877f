/*
 * Converts a quaternion back into Euler angles in the Z·Y·X order, as
 * ClipSequencePlayer.mixRotation does after slerping two rotations.
 */
package solletro.client.animation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Euler angles of a rotation in the Z·Y·X order that {@code ModelPart.translateAndRotate} applies. */
public final class QuaternionAngles {
    private QuaternionAngles() {}

    /**
     * The (x, y, z) radians for which {@code new Quaternionf().rotationZYX(z, y, x)} gives the
     * rotation back; the quaternion itself is left as it is. The asin argument is clamped because
     * float rounding can push it just past [-1, 1].
     */
    public static Vector3f zyx(Quaternionf rotation) {
        // Normalizing a copy keeps the formulas valid for non-unit input without changing the
        // caller's quaternion.
        Quaternionf q = new Quaternionf(rotation).normalize();
        // x and z come from atan2, so they lie in -π..π, and y comes from asin, so it lies in
        // -π/2..π/2. A rotation outside those ranges comes back as an equivalent set of angles.
        return new Vector3f(
                (float) Math.atan2(2.0F * (q.w * q.x + q.y * q.z), 1.0F - 2.0F * (q.x * q.x + q.y * q.y)),
                (float) Math.asin(Math.max(-1.0F, Math.min(1.0F, 2.0F * (q.w * q.y - q.z * q.x)))),
                (float) Math.atan2(2.0F * (q.w * q.z + q.x * q.y), 1.0F - 2.0F * (q.y * q.y + q.z * q.z)));
    }
}
