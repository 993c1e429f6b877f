/*
 * Turns an 8 by 8 marks table into a rig of eyes and brows, and keeps one rig per texture and hat
 * setting. build scans the cells in row order. It takes each horizontal run of brow cells as a
 * brow and flood-fills each connected group of eye and pupil cells into an eye. For every part it
 * then picks an unmarked cell to borrow skin from and reads the hat pixels to choose its layer.
 * rig caches the result until invalidateRig or clearCache drops it.
 */
package solletro.client.face;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Marks tables (64 cells, index r * 8 + c, each {@link FaceMarker#NONE}, {@code EYE}, {@code PUPIL} or
 * {@code BROW}) and the rigs built from them: the user's own marks per skin key, and the rig cache.
 */
public final class FaceMarks {
    /** Per texture, the rig built from the user's marks: slot 0 without the hat layer, slot 1 with it. */
    private static final Map<ResourceLocation, FaceRig[]> RIGS = new ConcurrentHashMap<>();

    private FaceMarks() {}

    /** The key a skin's settings and marks are kept under. */
    public static String key(ResourceLocation texture) {
        return texture.toString();
    }

    /** The marks the user placed on this skin, or null. */
    public static int[] marks(ResourceLocation texture) {
        return FaceSettings.marks(key(texture));
    }

    /** The rig of these marks on this texture, built once and then the same object until invalidated. */
    public static FaceRig rig(ResourceLocation texture, int[] marks, int[] pixels, boolean withHat) {
        // Once a slot is filled, later calls return that rig whatever marks or pixels they pass,
        // until invalidateRig or clearCache removes the texture's entry.
        FaceRig[] rigs = RIGS.computeIfAbsent(texture, missing -> new FaceRig[2]);
        int slot = withHat ? 1 : 0;
        if (rigs[slot] == null) rigs[slot] = build(marks, pixels, withHat);
        return rigs[slot];
    }

    /**
     * The rig of a marks table, the inverse of {@link FaceMarker#marksOf}: each joined group of eye and
     * pupil cells is one eye, each run of brow cells along a row one brow.
     *
     * @param pixels the 64-wide skin, which tells whether a part is drawn on the hat layer
     */
    public static FaceRig build(int[] marks, int[] pixels, boolean withHat) {
        List<FaceRig.Eye> eyes = new ArrayList<>();
        List<FaceRig.Brow> brows = new ArrayList<>();
        boolean[] seen = new boolean[64];
        // Cells are visited in row order, so the first cell met of any eye lies on its top row;
        // that is why only the bottom edge is tracked below.
        for (int start = 0; start < 64; start++) {
            if (seen[start] || marks[start] == FaceMarker.NONE) continue;
            int row = start / 8, col = start % 8;
            if (marks[start] == FaceMarker.BROW) {
                int end = col;
                while (end < 8 && marks[row * 8 + end] == FaceMarker.BROW) seen[row * 8 + end++] = true;
                int skin = free(marks, col, row, end - col, 1);
                brows.add(new FaceRig.Brow(col, row, end - col, skin % 8, skin / 8, onHat(pixels, withHat, col, row, end - col, 1)));
                continue;
            }
            // The eye: every eye or pupil cell joined to this one, side by side or above and below.
            int left = col, right = col, bottom = row, white = -1, pupilLeft = 8, pupilRight = -1;
            // Each cell is marked seen before it is pushed, so it enters the stack at most once
            // and 64 slots always suffice.
            int[] todo = new int[64];
            int count = 0;
            todo[count++] = start;
            seen[start] = true;
            while (count > 0) {
                int cell = todo[--count], c = cell % 8, r = cell / 8;
                left = Math.min(left, c);
                right = Math.max(right, c);
                bottom = Math.max(bottom, r);
                if (marks[cell] == FaceMarker.PUPIL) {
                    pupilLeft = Math.min(pupilLeft, c);
                    pupilRight = Math.max(pupilRight, c);
                } else if (white < 0) {
                    // white records the first plain eye cell taken off the stack; it stays -1 when
                    // the whole group is pupil.
                    white = cell;
                }
                // Up and down neighbours are dropped once they pass 0 or 63, and left and right
                // become -1 at the row's edges, so the fill never wraps onto the next row.
                for (int next : new int[] {cell - 8, cell + 8, c > 0 ? cell - 1 : -1, c < 7 ? cell + 1 : -1}) {
                    if (next >= 0 && next < 64 && !seen[next] && (marks[next] == FaceMarker.EYE || marks[next] == FaceMarker.PUPIL)) {
                        seen[next] = true;
                        todo[count++] = next;
                    }
                }
            }
            // Example: eye cells at row 2 columns 1 and 2, a pupil at column 3 and an eye cell at
            // row 3 column 2 give left 1, width 3, height 2, a pupil from column 3 one wide, and
            // white at (1, 2). The lid then comes from row 1 if any of its columns 1 to 3 is
            // unmarked.
            int width = right - left + 1, height = bottom - row + 1, lid = free(marks, left, row, width, height);
            // An eye without pupil cells gets pupil column left and pupil width 0.
            eyes.add(new FaceRig.Eye(left, row, width, height, lid % 8, lid / 8, onHat(pixels, withHat, left, row, width, height),
                    white < 0 ? -1 : white % 8, white < 0 ? -1 : white / 8,
                    pupilRight < 0 ? left : pupilLeft, pupilRight < 0 ? 0 : pupilRight - pupilLeft + 1));
        }
        // List.copyOf makes the rig's lists unmodifiable.
        return new FaceRig(List.copyOf(eyes), List.copyOf(brows));
    }

    /** The nearest unmarked cell above, else below, the box's columns: the skin its lid or patch takes. */
    private static int free(int[] marks, int col, int row, int width, int height) {
        // The search moves outward one row at a time. At each distance it tries the row above
        // before the row below, and the leftmost column first. Rows outside 0 to 7 are skipped by
        // the inner loop's condition.
        for (int d = 1; d < 8; d++) {
            for (int r : new int[] {row - d, row + height - 1 + d}) {
                for (int c = col; c < col + width && r >= 0 && r < 8; c++) {
                    if (marks[r * 8 + c] == FaceMarker.NONE) return r * 8 + c;
                }
            }
        }
        // When every row above and below is fully marked, the box's own top-left cell is returned.
        return row * 8 + col;
    }

    /** Whether the box is drawn on the hat layer: the hat is worn and covers most of its cells. */
    private static boolean onHat(int[] pixels, boolean withHat, int col, int row, int width, int height) {
        int covered = 0;
        for (int r = row; r < row + height && withHat; r++) {
            for (int c = col; c < col + width; c++) {
                // Face cell (c, r) maps to the skin pixel at column 40 + c, row 8 + r; an alpha of
                // 0x80 or more counts as covered.
                if ((pixels[(8 + r) * 64 + 40 + c] >>> 24) >= 0x80) covered++;
            }
        }
        // A strict majority is needed, so a 3 by 2 box needs 4 covered cells; with the hat off the
        // loop never runs and the answer is false.
        return covered * 2 > width * height;
    }

    static void invalidateRig(ResourceLocation texture) {
        RIGS.remove(texture);
    }

    static void clearCache() {
        RIGS.clear();
    }
}
