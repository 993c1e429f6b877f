/*
 * Recovers the aim ray through the screen centre by inverting projection × view and unprojecting
 * the centre point at both depth ends of clip space; their difference gives the direction. The
 * origin is relative to the camera only because the view carries no translation.
 */
package solletro.client.camera;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** The ray through the centre of the screen, taken back from the frame's view and projection. */
public final class CenterAimRay {
    private CenterAimRay() {}

    /** Origin on the near plane and unit direction, relative to the camera. */
    public record Ray(Vector3fc origin, Vector3fc direction) {}

    /** The centre ray of projection × view (a view with no translation); null when it cannot be inverted. */
    public static Ray unproject(Matrix4fc view, Matrix4fc projection) {
        Matrix4f inverse = new Matrix4f(projection).mul(view).invert();
        // The screen centre on the near (-1) and far (+1) planes.
        Vector3f near = inverse.transformProject(0.0F, 0.0F, -1.0F, new Vector3f());
        Vector3f direction = inverse.transformProject(0.0F, 0.0F, 1.0F, new Vector3f()).sub(near);
        // If the matrix has a zero determinant, inverting it divides by zero and leaves non-finite
        // values. If the near and far points coincide, there is no direction. Either case returns
        // null rather than a broken ray.
        if (!near.isFinite() || !direction.isFinite() || direction.lengthSquared() == 0.0F) return null;
        return new Ray(near, direction.normalize());
    }
}
