package solletro.client.compat.spatial;

import org.joml.Vector3f;

/** Pushes an offset out to the given clearance in front of a panel, moving it only horizontally. */
public final class PanelSeparation {
    private PanelSeparation() {
    }

    public static void constrain(Vector3f offset, Vector3f center, Vector3f normal, float clearance) {
        float horizontal = normal.x * normal.x + normal.z * normal.z;
        float distance = new Vector3f(offset).sub(center).dot(normal);
        // A vertical normal is skipped, because horizontal movement cannot change the distance
        // along it.
        if (distance >= clearance || horizontal < 1.0e-6F) {
            return;
        }
        // Dividing by the horizontal length squared makes the horizontal move raise the distance
        // by exactly clearance - distance. For example, with normal (0.6, 0.8, 0) only 0.36 of
        // each unit along the normal counts.
        float correction = (clearance - distance) / horizontal;
        offset.x += normal.x * correction;
        offset.z += normal.z * correction;
    }
}
