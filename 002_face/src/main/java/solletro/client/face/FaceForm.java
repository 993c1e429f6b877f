/*
 * The three eye forms. Only SQUEEZE draws its own cells and counts as closed; it builds a chevron
 * mask per side. No form supplies colours of its own. stair rounds a column's share of a slant to
 * SLANT_STEP.
 */
package solletro.client.face;

/** The eye forms the expressions use. */
enum FaceForm implements FaceShape {
    /** The eye as the skin draws it. */
    OPEN,
    /** A stare with no pupils: the eye's white over the whole eye. */
    BLANK,
    /** Squeezed shut: an ink chevron over the lid, pointing at the nose. */
    SQUEEZE;

    @Override
    public boolean drawn() {
        return this == SQUEEZE;
    }

    @Override
    public boolean closed() {
        return this == SQUEEZE;
    }

    /** A chevron needs three rows for its point. */
    @Override
    public int minRows() {
        return this == SQUEEZE ? 3 : 0;
    }

    @Override
    public boolean onWhite() {
        return false;
    }

    @Override
    public boolean[] cells(int cols, int rows, int side, float age) {
        boolean[] cells = new boolean[cols * rows];
        // Each row inks the columns within reach of the chevron's line, so the rows join up.
        float reach = (cols - 1f) / Math.max(1, rows - 1) + .5f;
        for (int r = 0; r < rows; r++) {
            // The line runs from column 0 at the top and bottom rows to the last column in the middle
            // row: with 3 rows and 4 columns, columns 0, 3 and 0.
            float at = (1f - Math.abs(2f * r - (rows - 1)) / Math.max(1f, rows - 1f)) * (cols - 1);
            for (int c = 0; c < cols; c++) {
                // Side 0 sits left of the nose and points right; side 1 is mirrored; a middle eye gets both.
                boolean right = Math.abs(c - at) < reach, left = Math.abs(cols - 1 - c - at) < reach;
                // Any side other than 0 or 1 gets both halves.
                cells[r * cols + c] = side == 0 ? right : side == 1 ? left : right || left;
            }
        }
        return cells;
    }

    @Override
    public int[] cellColors(int cols, int rows, int side, float age) {
        // No per-cell colours and -1 for the colour: none of these forms carries its own colour.
        return null;
    }

    @Override
    public int color(float age) {
        return -1;
    }

    /** The share, 0 to 1 in {@link FaceTuning#SLANT_STEP} steps, of a slant that column {@code step} of {@code count} takes. */
    static float stair(int step, int count) {
        // Dividing by count - 1 spreads the steps from 0 to 1. Example: step 1 of 3 gives 0.5
        // before snapping. A count of 0 or 1 returns 0, which avoids dividing by zero.
        return count <= 1 ? 0f : FaceLayer.snap(step / (count - 1f), FaceTuning.SLANT_STEP);
    }
}
