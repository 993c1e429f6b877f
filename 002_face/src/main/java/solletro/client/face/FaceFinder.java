/*
 * Finds the eyes and brows of a 64-wide skin's face. reading samples the 8 by 8 face through
 * FacePalette, picks the skin tone by majority and sorts each cell into skin, white or dark. read
 * first tests the default skins' eye layout. Failing that, it grows hair down from the top row
 * through dark cells, marks the other non-skin cells as whites or pupils, turns the ink top rows
 * of white-bearing groups into brows, and builds a rig with FaceMarks. It keeps the best level
 * left and right pair of eye-sized parts with the brows just above them, and is sure only when the
 * pair mirrors.
 */
package solletro.client.face;

import java.util.List;

/**
 * Finds the eyes and brows of a skin that carries no marks, from its 8 x 8 face as it shows: the skin
 * tone is the colour most cells share, hair is what hangs from the top row, eyes are the dark (pupil) and
 * white cells left over, in a pair, and brows the dark runs just above them.
 */
public final class FaceFinder {
    /** Per channel, how far a cell may be from the skin tone and still read as skin. */
    private static final int SKIN_DISTANCE = 40;
    /** The most a white of the eye's channels may differ from each other. */
    private static final int WHITE_SPREAD = 48;
    /** Brightness at which a grey cell reads as a white of the eye, whatever the skin. */
    private static final int WHITE_LIGHT = 160;

    private FaceFinder() {}

    /** A found rig, or a null rig for none; {@code sure} when it can be trusted on anyone's avatar. */
    public record Found(FaceRig rig, boolean sure) {}

    /** The face as it shows, per cell (index r * 8 + c). */
    static final class Reading {
        /**
         * Parallel per-cell arrays: colour, luminance and whether the cell is skin. toneLum is the
         * tone's luminance.
         */
        final int[] face = new int[64];
        final int[] lum = new int[64];
        /** Cells that read as skin. */
        final boolean[] skin = new boolean[64];
        int toneLum;

        /** A white of the eye: not skin, grey and bright. */
        boolean white(int i) {
            int c = face[i], r = c >> 16 & 0xFF, g = c >> 8 & 0xFF, b = c & 0xFF;
            // White means channels within 48 of each other, and either at least 160 bright or
            // brighter than the tone. Example: (200,190,180) has a spread of 20 and a luminance of
            // 191, so it is white on any skin that does not match it.
            return !skin[i] && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) <= WHITE_SPREAD
                    && (lum[i] >= WHITE_LIGHT || lum[i] > toneLum);
        }

        /** Ink: not skin and not white. */
        boolean dark(int i) {
            return !skin[i] && !white(i);
        }
    }

    static Reading reading(int[] argb, boolean wear) {
        Reading reading = new Reading();
        for (int i = 0; i < 64; i++) {
            // Cells are in row-major order: column i % 8, row i / 8. wear is the caller's withHat
            // flag.
            reading.face[i] = FacePalette.visible(argb, i % 8, i / 8, wear);
            reading.lum[i] = luminance(reading.face[i]);
        }
        // The tone is the cell the most cells lie close to; on a tie the lower one wins, as hair sits on top.
        int tone = 0;
        // O(64²) distance checks. Scanning down from 63 with a strict comparison keeps the first
        // maximum found, which is the highest index, the cell lowest on the face.
        for (int i = 63, most = -1; i >= 0; i--) {
            int near = 0;
            for (int j = 0; j < 64; j++) if (distance(reading.face[i], reading.face[j]) <= SKIN_DISTANCE) near++;
            if (near > most) {
                most = near;
                tone = reading.face[i];
            }
        }
        reading.toneLum = luminance(tone);
        for (int i = 0; i < 64; i++) reading.skin[i] = distance(reading.face[i], tone) <= SKIN_DISTANCE;
        return reading;
    }

    /** The rig of the face in a 64-wide skin, from the face layer alone or with the hat layer over it. */
    public static Found read(int[] argb, int width, int height, boolean withHat) {
        // Anything but a 64-wide image with at least 16 rows and enough pixels gives no rig and
        // not sure.
        if (argb == null || width != 64 || height < 16 || argb.length < width * height) return new Found(null, false);
        Reading reading = reading(argb, withHat);
        // The default skins' eyes: a white beside a dark pupil, skin above.
        boolean standard = true;
        for (FaceRig.Eye eye : FaceRig.DEFAULT_SKINS.eyes()) {
            // Every default eye must match; &= keeps the flag false after one miss.
            standard &= reading.white(eye.whiteRow() * 8 + eye.whiteCol()) && reading.dark(eye.row() * 8 + eye.pupilCol())
                    && reading.skin[eye.lidRow() * 8 + eye.lidCol()];
        }
        if (standard) return new Found(FaceRig.DEFAULT_SKINS, true);

        // Hair: the ink that reaches the top row through ink.
        boolean[] hair = new boolean[64];
        // A cell joins when it is dark and either in the top row or next to hair in one of four
        // directions. One pass in index order spreads easily down and right but not up or left, so
        // passes repeat until none adds a cell.
        for (boolean grew = true; grew; ) {
            grew = false;
            for (int i = 0; i < 64; i++) {
                int c = i % 8;
                if (!hair[i] && reading.dark(i) && (i < 8 || hair[i - 8] || c > 0 && hair[i - 1] || c < 7 && hair[i + 1] || i < 56 && hair[i + 8])) {
                    hair[i] = grew = true;
                }
            }
        }
        int[] marks = new int[64];
        for (int i = 0; i < 64; i++) {
            // Skin and hair cells stay 0. Whites become EYE and any other leftover cell PUPIL.
            if (!reading.skin[i] && !hair[i]) marks[i] = reading.white(i) ? FaceMarker.EYE : FaceMarker.PUPIL;
        }
        // The top row of a group with whites below and none in it is a brow.
        for (FaceRig.Eye part : FaceMarks.build(marks, argb, withHat).eyes()) {
            boolean whiteOnTop = false;
            for (int c = part.col(); c < part.col() + part.width(); c++) whiteOnTop |= marks[part.row() * 8 + c] == FaceMarker.EYE;
            // Skips groups one row tall, groups with whiteCol below 0, and groups whose top row
            // already holds a white.
            if (part.height() < 2 || part.whiteCol() < 0 || whiteOnTop) continue;
            for (int c = part.col(); c < part.col() + part.width(); c++) {
                if (marks[part.row() * 8 + c] == FaceMarker.PUPIL) marks[part.row() * 8 + c] = FaceMarker.BROW;
            }
        }
        // Built again now that the brow cells are marked as BROW.
        FaceRig parts = FaceMarks.build(marks, argb, withHat);

        // The eyes: a left and a right part level with each other, whites first, then the darkest pair.
        FaceRig.Eye left = null, right = null;
        int best = Integer.MAX_VALUE;
        for (FaceRig.Eye a : parts.eyes()) {
            for (FaceRig.Eye b : parts.eyes()) {
                // Pairs only a side-0 part with a side-1 part on the same row, with the same
                // height, and both within eyeSized.
                if (a.side() != 0 || b.side() != 1 || a.row() != b.row() || a.height() != b.height() || !eyeSized(a) || !eyeSized(b)) continue;
                // Lower is better. Each part with whiteCol below 0 adds 1000, more than the two
                // luminances can add (at most 510), so any pair with whites beats any pair
                // without. Among equals, the darker pupils win.
                int score = (a.whiteCol() < 0 ? 1000 : 0) + (b.whiteCol() < 0 ? 1000 : 0) + darkest(reading, a) + darkest(reading, b);
                if (score < best) {
                    best = score;
                    left = a;
                    right = b;
                }
            }
        }
        if (left == null) return new Found(null, false);
        // Starts empty; only the chosen eyes' marks and their brows are copied, so every other
        // mark is dropped.
        int[] kept = new int[64];
        for (FaceRig.Eye eye : List.of(left, right)) {
            for (int r = eye.row(); r < eye.row() + eye.height(); r++) {
                for (int c = eye.col(); c < eye.col() + eye.width(); c++) kept[r * 8 + c] = marks[r * 8 + c];
            }
            // The brow: the nearest row of ink within two rows above the eye, each run of it that reaches over the eye.
            boolean browed = false;
            // Looks at most two rows up, never above row 0, and stops at the first row that gave a
            // brow.
            for (int r = eye.row() - 1; r >= Math.max(0, eye.row() - 2) && !browed; r--) {
                for (int from = 0, to; from < 8; from = to + 1) {
                    // Extends to over the run of PUPIL or BROW cells starting at from.
                    for (to = from; to < 8 && (marks[r * 8 + to] == FaceMarker.PUPIL || marks[r * 8 + to] == FaceMarker.BROW); to++) {}
                    // An empty run is skipped, and so is a run that does not overlap the eye's
                    // columns (it starts at or past the eye's right edge, or ends at or before its
                    // left edge).
                    if (to == from || from >= eye.col() + eye.width() || to <= eye.col()) continue;
                    for (int c = from; c < to; c++) kept[r * 8 + c] = FaceMarker.BROW;
                    browed = true;
                }
            }
        }
        // Sure when the two eyes mirror each other.
        boolean mirrored = left.width() == right.width() && left.col() == 8 - right.col() - right.width();
        return new Found(FaceMarks.build(kept, argb, withHat), mirrored);
    }

    private static boolean eyeSized(FaceRig.Eye eye) {
        // At most 3 wide and 2 tall, not in the top row, and ending by row 6, since row + height
        // must stay at or below 7.
        return eye.width() <= 3 && eye.height() <= 2 && eye.row() >= 1 && eye.row() + eye.height() <= 7;
    }

    private static int darkest(Reading reading, FaceRig.Eye eye) {
        // Starts at the top of the luminance range, so an empty part scores 255.
        int least = 255;
        for (int r = eye.row(); r < eye.row() + eye.height(); r++) {
            for (int c = eye.col(); c < eye.col() + eye.width(); c++) least = Math.min(least, reading.lum[r * 8 + c]);
        }
        return least;
    }

    /** Perceived brightness 0-255; alpha is ignored. */
    public static int luminance(int argb) {
        // The weights add up to 1000, so pure white gives 255.
        return ((argb >> 16 & 0xFF) * 299 + (argb >> 8 & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000;
    }

    /** The largest difference of one colour channel between two colours; alpha is ignored. */
    public static int distance(int a, int b) {
        // The score is the largest single-channel gap. SKIN_DISTANCE and the tone count use this,
        // so a cell is near only if every channel is near.
        return Math.max(Math.abs((a >> 16 & 0xFF) - (b >> 16 & 0xFF)),
                Math.max(Math.abs((a >> 8 & 0xFF) - (b >> 8 & 0xFF)), Math.abs((a & 0xFF) - (b & 0xFF))));
    }
}
