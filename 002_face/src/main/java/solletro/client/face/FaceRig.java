package solletro.client.face;

import java.util.List;

public record FaceRig(List<Eye> eyes, List<Brow> brows) {
    public record Eye(
            int col, int row, int width, int height,
            int lidCol, int lidRow,
            boolean hat,
            int whiteCol, int whiteRow,
            int pupilCol, int pupilWidth) {
        /** 0 = left, 1 = right, 2 = center (straddles the midline). */
        public int side() {
            return FaceRig.side(col, width);
        }

        /**
         * Clamps a horizontal pupil shift, in texels, to the room the pupil
         * has in its socket.
         * @param x        the wanted shift
         * @param pastEdge how far past the socket's outer edge the pupil may go
         */
        public float pupilShift(float x, float pastEdge) {
            // This is the room to the left and right of the pupil inside the socket. pastEdge is
            // added only on the outer side, and on both sides for a centre eye.
            float roomLeft = pupilCol - col;
            float roomRight = col + width - pupilCol - pupilWidth;
            int side = side();
            float leftward = -(roomLeft + (side == 1 ? 0f : pastEdge));
            float rightward = roomRight + (side == 0 ? 0f : pastEdge);
            return Math.max(leftward, Math.min(rightward, x));
        }
    }

    public record Brow(
            int col, int row, int width,
            int skinCol, int skinRow,
            boolean hat) {
        public int colorCol(int i) {
            // This is the texture x of the brow's i-th cell; the face front starts at x=8.
            return 8 + col + i;
        }
    }

    public static final int CENTER = 2;

    /** 0 left, 1 right, {@link #CENTER} over the nose. */
    public static int side(int col, int width) {
        // An eye covering both columns 3 and 4 is centre; otherwise its midpoint decides. Col 5
        // width 2 gives 12 > 8, so it is right.
        if (col <= 3 && col + width > 4) return CENTER;
        return col * 2 + width <= 8 ? 0 : 1;
    }

    /**
     * Where a pupil actually looks. A shift toward the nose is held to what
     * the eye on the other side can manage at the same shift.
     */
    public float pupilShift(Eye eye, float x, float pastEdge) {
        float own = eye.pupilShift(x, pastEdge);
        // Toward the nose is a positive shift for a left eye and a negative one for a right eye; a
        // centre eye is never held back.
        boolean inward = eye.side() == 0 ? own > 0f : eye.side() == 1 && own < 0f;
        if (!inward) return own;
        for (Eye other : eyes) {
            // Only the first eye found on the opposite side limits the shift.
            if (other == eye || other.side() != 1 - eye.side()) continue;
            // The shift keeps its own sign and is cut to the smaller size. If the left eye could
            // move +2 but the right eye only +1, both move +1.
            return Math.signum(own) * Math.min(Math.abs(own), Math.abs(other.pupilShift(x, pastEdge)));
        }
        return own;
    }

    /**
     * Snaps shifts smaller than 0.15 of a texel to zero.
     */
    public static float settled(float x) {
        return Math.abs(x) < FaceTuning.PUPIL_HOME ? 0f : x;
    }

    /**
     * What a skin with no face of its own is assumed to have: two forward eyes
     * and nothing else.
     */
    public static final FaceRig DEFAULT_SKINS = new FaceRig(
            List.of(
                    new Eye(1, 4, 2, 1,
                            1, 3,
                            false,
                            1, 4, 2, 1),
                    new Eye(5, 4, 2, 1,
                            5, 3,
                            false,
                            6, 4, 5, 1)),
            /*brows=*/List.of());
}
