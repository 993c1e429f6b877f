/*
 * Records one eye's positions over time and paints them as a fading ribbon. add appends a point
 * per call in clock order, moves every older point along its own drift and drops points older than
 * keep. pushOut moves points that fell inside a ball or ellipsoid back onto its surface. ribbon
 * places the young points into drawing space and emits one quad per pair of neighbours.
 */
package solletro.client.face;

import java.util.ArrayList;
import java.util.List;

/** The path one eye's light leaves behind: points in world space that drift away from the face and fade. */
final class FaceTrail {
    /** Blocks a point drifts per second, per unit of its drift. */
    private static final float DRIFT_SPEED = .35f;
    /** The share of its width a strip keeps at its oldest end. */
    private static final float TAIL = .3f;

    /** Brings a world point into drawing space, into {@code to}. */
    interface Place {
        void at(double x, double y, double z, float[] to);
    }

    /** One point: where it is now, when it was left, how much of the light showed, and its drift. */
    private record Point(double[] at, float seconds, float shown, float[] drift) {}

    /**
     * Points stay ordered oldest first, since add appends and a backward clock clears them.
     */
    private final List<Point> points = new ArrayList<>();
    /**
     * The clock of the last add; the drift step is measured from it.
     */
    private float last;

    /**
     * Leaves a point at {@code seconds}: the older points drift on, those older than {@code keep} seconds go.
     *
     * @param blocks one block in frame units, which the drift is measured in
     */
    void add(double x, double y, double z, float seconds, float shown, float keep, float blocks,
             float driftX, float driftY, float driftZ) {
        // A clock that ran back starts the trail afresh.
        if (seconds < last) points.clear();
        // The first point has nothing to drift from. Example: half a second after the last add
        // with blocks 16, a drift of (0, 1, 0) moves a point .5 * .35 * 16 = 2.8 units up.
        float step = points.isEmpty() ? 0f : (seconds - last) * DRIFT_SPEED * blocks;
        for (Point point : points) {
            // Points are moved in place; each Point's arrays are its own, made in add.
            for (int i = 0; i < 3; i++) point.at()[i] += point.drift()[i] * step;
        }
        // Pruning follows the drift, so a point is moved once more before it goes.
        points.removeIf(point -> seconds - point.seconds() > keep);
        points.add(new Point(new double[] {x, y, z}, seconds, shown, new float[] {driftX, driftY, driftZ}));
        last = seconds;
    }

    /** Pushes the points inside the ball out onto its surface. */
    void pushOut(double cx, double cy, double cz, float radius) {
        for (Point point : points) {
            double[] d = offset(point, cx, cy, cz);
            // reach is the distance over the radius, below 1 inside the ball.
            push(point, cx, cy, cz, d, Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]) / radius);
        }
    }

    /** Pushes the points inside the ellipsoid with these (square to each other) semi-axes out onto its surface. */
    void pushOut(double cx, double cy, double cz, float[] a, float[] b, float[] c) {
        for (Point point : points) {
            double[] d = offset(point, cx, cy, cz);
            // The point measured along each semi-axis, in lengths of that axis.
            double along = 0;
            for (float[] axis : new float[][] {a, b, c}) {
                // Dividing the dot product by the axis's squared length gives the offset in units
                // of that axis: for a = (2, 0, 0) and an offset (1, 0, 0) the share is .5.
                double share = (d[0] * axis[0] + d[1] * axis[1] + d[2] * axis[2])
                        / (axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
                along += share * share;
            }
            // The root of the summed squares is 1 on the surface; with b and c contributing
            // nothing, the example point has reach .5 and is moved to (2, 0, 0).
            push(point, cx, cy, cz, d, Math.sqrt(along));
        }
    }

    private static double[] offset(Point point, double cx, double cy, double cz) {
        return new double[] {point.at()[0] - cx, point.at()[1] - cy, point.at()[2] - cz};
    }

    /** Moves a point at {@code reach} (1 on the surface) out to the surface along the line from the centre. */
    private static void push(Point point, double cx, double cy, double cz, double[] d, double reach) {
        // Points already on or outside the surface stay. A point at the centre has no direction to
        // move in and also stays.
        if (reach >= 1 || reach < 1e-6) return;
        // Dividing the offset by reach scales it out along the same ray to where reach would be 1.
        point.at()[0] = cx + d[0] / reach;
        point.at()[1] = cy + d[1] / reach;
        point.at()[2] = cz + d[2] / reach;
    }

    /**
     * Paints a strip through the points younger than {@code life} seconds, facing the viewer, narrowing and fading
     * with age.
     *
     * @param toViewer the direction towards the viewer, or {@code null} in the world, where the viewer is at the origin
     */
    void ribbon(FaceFx.Sink out, Place place, float seconds, float life, float width, FaceFx.Sprite sprite,
                int color, float strength, float[] toViewer) {
        List<Point> live = new ArrayList<>();
        List<float[]> at = new ArrayList<>();
        for (Point point : points) {
            // Points older than life or stamped after seconds are left out. live and at keep the
            // same order, so index i names the same point in both.
            if (seconds - point.seconds() > life || point.seconds() > seconds) continue;
            float[] to = new float[3];
            place.at(point.at()[0], point.at()[1], point.at()[2], to);
            live.add(point);
            at.add(to);
        }
        // The strip samples one column in the middle of the sprite and runs across it from v0 to
        // v1.
        float u = (sprite.u0() + sprite.u1()) / 2f;
        for (int i = 0; i + 1 < at.size(); i++) {
            float[] p = at.get(i), q = at.get(i + 1);
            float[] along = {q[0] - p[0], q[1] - p[1], q[2] - p[2]};
            // In world space the viewer sits at the origin, so the direction from p to the viewer
            // is -p.
            float[] view = toViewer != null ? toViewer : new float[] {-p[0], -p[1], -p[2]};
            // Across the strip: square to its run and to the view.
            float[] side = {along[1] * view[2] - along[2] * view[1], along[2] * view[0] - along[0] * view[2],
                    along[0] * view[1] - along[1] * view[0]};
            float length = (float) Math.sqrt(side[0] * side[0] + side[1] * side[1] + side[2] * side[2]);
            // A segment whose ends coincide, or that runs straight at the viewer, has no sideways
            // direction and is skipped, leaving a gap in the strip.
            if (length < 1e-9f) continue;
            for (int k = 0; k < 3; k++) side[k] /= length;
            for (int end = 0; end < 4; end++) {
                // The corners go round: p's two edges, then q's.
                Point point = live.get(i + end / 2);
                float young = 1f - (seconds - point.seconds()) / life;
                // The newest point has young 1 and full width, and one at age life keeps TAIL of
                // it. Example: width 2 at half its life gives a half-width of 1 * (.3 + .7 * .5) =
                // .65. Corners 0 and 3 go to the negative side.
                float by = width / 2f * (TAIL + (1f - TAIL) * young) * (end == 0 || end == 3 ? -1f : 1f);
                float[] c = end < 2 ? p : q;
                // The negative edge takes v0 and the positive edge v1, and the opacity fades
                // linearly to 0 at age life.
                out.vertex(c[0] + side[0] * by, c[1] + side[1] * by, c[2] + side[2] * by, u,
                        by < 0f ? sprite.v0() : sprite.v1(), FaceFx.argb(strength * point.shown() * young, color));
            }
        }
    }
}
