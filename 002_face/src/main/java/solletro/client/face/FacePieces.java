package solletro.client.face;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * What a layer is made of: quads laid flat on the skin, cut so that no quad
 * draws where a higher one covers it.
 */
public final class FacePieces {

    /** How far a covering quad's hole is shrunk on each side, in texels. */
    private static final float MARGIN = 0.02f;

    /** How far each surviving piece is stretched past its edges to hide seams, in texels. */
    private static final float SEAM = 0.003f;

    /** The smallest extent a piece is kept at. */
    private static final float TINY = 0.0005f;

    /** The lift per pixel, and the cap on how far lifts are spread. */
    private static final float LOWEST_LIFT = 0.01f;
    private static final float MOST_SPREAD = 14f;
    /** Per unit of distance squared over unit of lift: the depth separation a lift needs. */
    private static final float DEPTH_NEEDS = 7.1525574e-6f;

    private final List<Piece> added = new ArrayList<>();

    /** One quad on the face. */
    public static final class Piece {
        /** Whether this quad uses the skin's colour (true) or a solid colour (false). */
        public final boolean skin;
        /** Whether this quad is drawn glowing. */
        public final boolean glows;
        /** How far it sits off the face; higher lifts cut lower ones. */
        public final float lift;
        /** The solid color used when {@code skin} is false. */
        public final int rgb;
        /** Face coordinates. */
        public float x0, y0, x1, y1;
        /** Matching skin texture coordinates. */
        public float u0, v0, u1, v1;

        Piece(boolean skin, boolean glows,
              float x0, float y0, float x1, float y1, float lift,
              float u0, float v0, float u1, float v1, int rgb) {
            this.skin = skin; this.glows = glows;
            this.x0 = x0; this.y0 = y0; this.x1 = x1; this.y1 = y1; this.lift = lift;
            this.u0 = u0; this.v0 = v0; this.u1 = u1; this.v1 = v1; this.rgb = rgb;
        }

        /**
         * New face bounds map linearly onto texture coordinates: x 0..4 with u 8..10, cut to x
         * 1..2, gets u 8.5..9. Width and height are never zero, since every piece is kept only
         * when wider and taller than TINY.
         */
        Piece part(float nx0, float ny0, float nx1, float ny1) {
            float w = x1 - x0, h = y1 - y0;
            float du = u1 - u0, dv = v1 - v0;
            return new Piece(skin, glows, nx0, ny0, nx1, ny1, lift,
                u0 + du * (nx0 - x0) / w, v0 + dv * (ny0 - y0) / h,
                u0 + du * (nx1 - x0) / w, v0 + dv * (ny1 - y0) / h, rgb);
        }
    }

    /**
     * Adds a quad. Dimensions no larger than TINY are silently dropped.
     * @param skin whether this quad should be drawn with the skin's UV's or with rgb below
     * @param glows whether this quad is drawn glowing
     * @param x0 minimum face X coordinate
     * @param y0 minimum face Y coordinate
     * @param x1 maximum face X coordinate
     * @param y1 maximum face Y coordinate
     * @param lift how far the quad sits off the face
     * @param u0 horizontal skin texel coordinate mapped to the minimum X boundary
     * @param v0 vertical skin texel coordinate mapped to the minimum Y boundary
     * @param u1 horizontal skin texel coordinate mapped to the maximum X boundary
     * @param v1 vertical skin texel coordinate mapped to the maximum Y boundary
     * @param rgb solid color of the quad, only used when {@code skin} is false
     */
    public void add(boolean skin, boolean glows,
                    float x0, float y0, float x1, float y1, float lift,
                    float u0, float v0, float u1, float v1, int rgb) {
        if (x1 - x0 > TINY && y1 - y0 > TINY) {
            added.add(new Piece(skin, glows, x0, y0, x1, y1, lift, u0, v0, u1, v1, rgb));
        }
    }

    /**
     * Where this layer's geometry goes.
     * <p>
     * The quads are sorted by lift, and every higher quad cuts a hole, shrunk
     * by a margin, out of each lower one. The surviving pieces are then
     * stretched by a seam on each side, without leaving the given bounds.
     */
    public List<Piece> cut(float left, float top, float right, float bottom, float texel) {
        List<Piece> ordered = new ArrayList<>(added);
        // List.sort is stable, so equal lifts keep their add order, and a later-added quad of
        // equal lift still cuts an earlier one.
        ordered.sort(Comparator.comparingDouble(p -> p.lift));

        // Margin and seam are given in texels and scaled to face units here.
        float margin = MARGIN * texel;
        float seam = SEAM * texel;
        List<Piece> out = new ArrayList<>(ordered.size());
        List<Piece> now = new ArrayList<>(), next = new ArrayList<>();

        for (int i = 0; i < ordered.size(); i++) {
            now.clear();
            now.add(ordered.get(i));
            // Only what is in front can cut it.
            for (int j = i + 1; j < ordered.size() && !now.isEmpty(); j++) {
                Piece over = ordered.get(j);
                next.clear();
                for (Piece piece : now) split(piece, over, margin, next);
                // The two buffers are swapped rather than allocated anew for each cover.
                List<Piece> tmp = now;
                now = next;
                next = tmp;
            }
            for (Piece piece : now) {
                // Each edge grows by up to the seam but never past the bounds, and an edge already
                // outside them stays. Pieces no quad cut are the very objects held in added, so
                // this changes them there too.
                piece.x0 = Math.min(piece.x0, Math.max(left, piece.x0 - seam));
                piece.y0 = Math.min(piece.y0, Math.max(top, piece.y0 - seam));
                piece.x1 = Math.max(piece.x1, Math.min(right, piece.x1 + seam));
                piece.y1 = Math.max(piece.y1, Math.min(bottom, piece.y1 + seam));
                out.add(piece);
            }
        }
        return out;
    }

    private static void split(Piece p, Piece hole, float margin, List<Piece> out) {
        // Hole edges that reach past the piece use the piece's own edge unshrunk. Inner edges are
        // pulled in by the margin, so the lower piece keeps a sliver under the cover's border.
        float ix0 = hole.x0 <= p.x0 ? p.x0 : hole.x0 + margin;
        float iy0 = hole.y0 <= p.y0 ? p.y0 : hole.y0 + margin;
        float ix1 = hole.x1 >= p.x1 ? p.x1 : hole.x1 - margin;
        float iy1 = hole.y1 >= p.y1 ? p.y1 : hole.y1 - margin;

        // Cutting a hole in a quad that does not touch it returns the very
        // object it was given, nothing else.
        if (ix1 <= ix0 || iy1 <= iy0
            || p.x1 <= ix0 || p.x0 >= ix1 || p.y1 <= iy0 || p.y0 >= iy1) {
            out.add(p);
            return;
        }
        // At most four pieces remain: full-width bands above and below the hole, and left and
        // right pieces in the band beside it. Slivers no larger than TINY are dropped.
        if (iy0 - p.y0 > TINY) out.add(p.part(p.x0, p.y0, p.x1, iy0));
        if (p.y1 - iy1 > TINY) out.add(p.part(p.x0, iy1, p.x1, p.y1));

        float cy0 = Math.max(p.y0, iy0), cy1 = Math.min(p.y1, iy1);
        if (cy1 - cy0 > TINY) {
            if (ix0 - p.x0 > TINY) out.add(p.part(p.x0, cy0, ix0, cy1));
            if (p.x1 - ix1 > TINY) out.add(p.part(ix1, cy0, p.x1, cy1));
        }
    }

    /**
     * How far apart lifts must be spread at this distance to separate,
     * between 1 and {@link #MOST_SPREAD}.
     */
    public static float spread(float distance, float px) {
        // px is floored at 0.001 to keep the division finite. With px 1, distance 10 gives about
        // 0.07 and so 1, while distance 100 gives about 7.2.
        float lift = LOWEST_LIFT * Math.max(px, 0.001f);
        return Math.max(1f,
            Math.min(MOST_SPREAD, DEPTH_NEEDS * distance * distance / lift));
    }
}
