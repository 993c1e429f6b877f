package solletro.client.face;

import java.nio.charset.StandardCharsets;

/**
 * Where a skin keeps the eyes it drew itself, so the rig does not have to guess them.
 *
 * <p>The mark sits in the 8 x 16 block at ({@link #X}, {@link #Y}): a signature row, an 8 x 8 table of eye, pupil and
 * brow marks, a checksum pixel, and below that an optional style record. Absence of a valid mark means nothing, so
 * every query below tolerates garbage and answers "no verdict".
 */
public final class FaceMarker {

    /** Origin of the mark in the 64 x 64 skin grid. */
    public static final int X = 56, Y = 16;

    /** Spelled out as eight RGB pixels in the first row of the mark. */
    static final byte[] SIGNATURE = "punchy moves face rig v1".getBytes(StandardCharsets.US_ASCII);

    /**
     * Mark values double as indices into COLORS.
     */
    public static final int NONE = 0, EYE = 1, PUPIL = 2, BROW = 3;

    static final int[] COLORS = {0x000000, 0xffffff, 0x2040c0, 0x804020};

    /** Per-channel distance below which a pixel still reads as the colour it was drawn from. */
    static final int TOLERANCE = 24;

    /** First row of the style record, relative to {@link #Y}. */
    static final int STYLE_ROW = 10;

    /** Bytes the style record has room for: six rows of eight pixels, three bytes each. */
    private static final int STYLE_ROOM = 16 * 9;

    private FaceMarker() {
    }

    /** The 8 x 8 block of marks out of the skin, or {@code null} when there is no mark, a wrong signature, a pixel of
     *  no known colour or a failed checksum. */
    public static int[] read(int[] argb, int width, int height) {
        SkinGrid grid = SkinGrid.of(argb, width, height);
        if (grid == null) return null;
        argb = grid.argb();
        width = 64;

        // The signature must match exactly, with no tolerance; alpha is ignored.
        for (int i = 0; i < 8; i++) {
            int color = argb[Y * width + X + i] & 0xFFFFFF;
            int expected = (SIGNATURE[i * 3] & 0xFF) << 16 | (SIGNATURE[i * 3 + 1] & 0xFF) << 8 | SIGNATURE[i * 3 + 2] & 0xFF;
            if (color != expected) return null;
        }

        int[] classes = new int[64];
        for (int row = 0; row < 8; row++)
            for (int col = 0; col < 8; col++) {
                // Each table pixel need only lie within TOLERANCE of a palette colour.
                int mark = kind(argb[(Y + 1 + row) * width + X + col]);
                if (mark < 0) return null;
                classes[row * 8 + col] = mark;
            }

        // The checksum pixel must match exactly on RGB.
        return (argb[(Y + 9) * width + X] & 0xFFFFFF) == checksum(classes) ? classes : null;
    }

    /**
     * Stamp the mark into {@code argb}, at every sub-pixel of the skin's grid.
     *
     * @param width   the skin's width, which fixes the grid ({@code width / 64})
     * @param classes 64 marks, row by row
     * @return {@code false} when the texture does not take a mark (not a multiple of 64 wide, too large, not square)
     */
    public static boolean write(int[] argb, int width, int height, int[] classes) {
        int scale = width / 64;
        // A scale of at most 16 allows skins up to 1024 x 1024.
        if (width < 64 || width % 64 != 0 || scale > 16
            || height != width || argb == null || argb.length < width * height || classes == null || classes.length != 64) {
            return false;
        }
        // Black claims the whole 16-row block first.
        for (int row = 0; row < 16; row++)
            for (int col = 0; col < 8; col++) {
                SkinGrid.writeBlock(argb, width, scale, X + col, Y + row, 0xFF000000 | COLORS[NONE]);
            }

        for (int i = 0; i < 8; i++) {
            int color = (SIGNATURE[i * 3] & 0xFF) << 16 | (SIGNATURE[i * 3 + 1] & 0xFF) << 8 | SIGNATURE[i * 3 + 2] & 0xFF;
            SkinGrid.writeBlock(argb, width, scale, X + i, Y, 0xFF000000 | color);
        }
        for (int row = 0; row < 8; row++)
            for (int col = 0; col < 8; col++) {
                // Marks outside 0..3 are clamped here and in checksum alike, so read gives back
                // the clamped table.
                int mark = Math.max(0, Math.min(BROW, classes[row * 8 + col]));
                SkinGrid.writeBlock(argb, width, scale, X + col, (Y + 1) + row, 0xFF000000 | COLORS[mark]);
            }
        SkinGrid.writeBlock(argb, width, scale, X, Y + 9, 0xFF000000 | checksum(classes));

        return true;
    }

    /**
     * {@link #write} plus the style record below the table, when {@code style} is not {@code null}. The record is
     * {@code 'F','S', length, bytes..., checksum} in three bytes per pixel.
     */
    public static boolean write(int[] argb, int width, int height, int[] classes, FaceStyle style) {
        if (!write(argb, width, height, classes)) return false;

        if (style != null) {
            byte[] bytes = style.toBytes();
            // The payload holds 3 header bytes, the style's bytes and 3 checksum bytes in 144, so they fit
            // only up to 138 bytes.
            byte[] payload = new byte[STYLE_ROOM];
            payload[0] = 'F';
            payload[1] = 'S';
            payload[2] = (byte) bytes.length;
            System.arraycopy(bytes, 0, payload, 3, bytes.length);
            int checksum = checksum(bytes);
            payload[3 + bytes.length] = (byte) (checksum >> 16);
            payload[4 + bytes.length] = (byte) (checksum >> 8);
            payload[5 + bytes.length] = (byte) checksum;

            int scale = width / 64;
            // All 48 pixels are written, with zeros after the checksum.
            for (int i = 0; i < STYLE_ROOM / 3; i++) {
                int color = (payload[i * 3] & 0xFF) << 16 | (payload[i * 3 + 1] & 0xFF) << 8 | payload[i * 3 + 2] & 0xFF;
                SkinGrid.writeBlock(argb, width, scale, X + i % 8, Y + STYLE_ROW + i / 8, 0xFF000000 | color);
            }
        }

        return true;
    }

    /** The style a skin carries, or {@code null} when there is none — no mark, no length, a record too long for its
     *  room or a failed checksum. */
    public static FaceStyle style(int[] argb, int width, int height) {
        if (read(argb, width, height) == null) return null;
        // read has already shown that the grid exists.
        int[] texels = SkinGrid.of(argb, width, height).argb();

        byte[] room = new byte[STYLE_ROOM];
        for (int i = 0; i < STYLE_ROOM / 3; i++) {
            int texel = texels[(Y + STYLE_ROW + i / 8) * 64 + X + i % 8];
            room[i * 3] = (byte) (texel >> 16);
            room[i * 3 + 1] = (byte) (texel >> 8);
            room[i * 3 + 2] = (byte) texel;
        }
        int length = room[2] & 0xFF;
        // 6 + length covers the header and the checksum; a length above 138 cannot fit and is
        // refused.
        if (room[0] != 'F' || room[1] != 'S' || length == 0 || 6 + length > room.length) return null;

        byte[] bytes = new byte[length];
        System.arraycopy(room, 3, bytes, 0, length);
        int expected = (room[3 + length] & 0xFF) << 16 | (room[4 + length] & 0xFF) << 8 | room[5 + length] & 0xFF;
        if (expected != checksum(bytes)) return null;

        return FaceStyle.fromBytes(bytes);
    }

    /** 24-bit checksum of the style record's bytes. */
    private static int checksum(byte[] bytes) {
        int h = 0x4D19C3;
        // & binds looser than +, so the whole sum is cut to 24 bits at each step.
        for (byte b : bytes) h = h * 131 + (b & 0xFF) + 3 & 0xFFFFFF;
        return h;
    }

    /** Turn the eyes and brows of a rig back into marks — the inverse of {@link #read}. */
    public static int[] marksOf(FaceRig rig) {
        int[] marks = new int[64];
        for (FaceRig.Eye eye : rig.eyes()) {
            // Eyes are clipped at the grid's edge, and a later eye or brow overwrites earlier
            // marks.
            for (int row = eye.row(); row < eye.row() + eye.height() && row < 8; row++)
                for (int col = eye.col(); col < eye.col() + eye.width() && col < 8; col++) {
                    boolean pupil = eye.pupilWidth() > 0 && col >= eye.pupilCol() && col < eye.pupilCol() + eye.pupilWidth();
                    marks[row * 8 + col] = pupil ? PUPIL : EYE;
                }
        }
        for (FaceRig.Brow brow : rig.brows())
            for (int col = brow.col(); col < brow.col() + brow.width() && col < 8; col++) {
                marks[brow.row() * 8 + col] = BROW;
            }
        return marks;
    }

    /** @return the first palette index within {@link #TOLERANCE}, or -1 when the pixel is nothing this format drew */
    static int kind(int argb) {
        int r = argb >>> 16 & 0xFF, g = argb >>> 8 & 0xFF, b = argb & 0xFF;
        for (int k = 0; k < COLORS.length; k++) {
            int color = COLORS[k];
            // The first matching colour wins; alpha is not looked at.
            if (Math.abs(r - (color >>> 16 & 0xFF)) <= TOLERANCE
                && Math.abs(g - (color >>> 8 & 0xFF)) <= TOLERANCE
                && Math.abs(b - (color & 0xFF)) <= TOLERANCE) return k;
        }
        return -1;
    }

    /** 24-bit checksum of the marks, stored in the pixel at (X, Y + 9). */
    static int checksum(int[] classes) {
        int h = 0x2F1D3B;
        // This is the same clamp as in write, so out-of-range marks hash like their clamped
        // values.
        for (int k : classes) h = h * 31 + Math.max(0, Math.min(BROW, k)) + 7 & 0xFFFFFF;
        return h;
    }

}
