/*
 * Holds one frame's panel basis and normalized cursor, and maps normalized panel coordinates to
 * world-space points.
 */
package solletro.client.compat.spatial;

import net.minecraft.world.phys.Vec3;

/** Immutable cursor and panel basis for a Spatial-GUI screen. */
public record SpatialInteractionFrame(Object screen, long frame, Vec3 center, Vec3 right, Vec3 up,
                                      double halfWidth, double halfHeight, double u, double v) {
    /**
     * x and y run from 0 to 1 starting at the top-left, with y pointing down. For example, (0.5,
     * 0.5) returns center, and (1, 0) returns center + right·halfWidth + up·halfHeight.
     */
    public Vec3 point(double x, double y) {
        return center.add(right.scale((2.0 * x - 1.0) * halfWidth))
                .add(up.scale((1.0 - 2.0 * y) * halfHeight));
    }

    public Vec3 cursor() {
        return point(u, v);
    }
}
