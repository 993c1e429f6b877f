/*
 * Turns a shoulder-to-target offset into arm angles: it builds the shortest rotation that carries
 * the arm's +Y onto the unit direction as a quaternion, has QuaternionAngles split it into z-y-x
 * angles, and scales them from radians to degrees.
 */
package solletro.client.animation;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Aims an arm at a grip: the rotation that turns its local +Y (shoulder to hand) toward a target. */
public final class VehicleGrip {
    private VehicleGrip() {}

    /** The arm rotation in degrees (x, y, z) from the shoulder at {@code from} toward {@code target}, both in model pixels. */
    public static Vector3f aim(Vector3f from, Vector3f target) {
        Vector3f direction = new Vector3f(target).sub(from);
        // A target on the shoulder gives no direction, so the arm gets no rotation.
        if (!(direction.lengthSquared() > 1.0e-12F)) return new Vector3f();
        return QuaternionAngles.zyx(new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), direction.normalize())).mul(Mth.RAD_TO_DEG);
    }
}
