/*
 * Maps skins of any width that is a multiple of 64 onto classic 64-wide cells. `of` samples one
 * pixel per block, and `writeBlock` paints a cell's whole block back, given the same width and
 * scale.
 */
package solletro.client.face;

/**
 * A skin on the classic 64-wide grid: {@code argb} is 64 wide and {@code height} rows tall, one
 * sample per {@code scale} x {@code scale} block of the real skin.
 */
public record SkinGrid(int[] argb, int height, int scale) {
    /**
     * The grid of a skin {@code width} x {@code height}, or null when it is not a multiple of 64
     * wide or has fewer than 32 grid rows. A classic-size skin is its own grid.
     */
    public static SkinGrid of(int[] argb, int width, int height) {
        if (argb == null || width < 64 || width % 64 != 0 || argb.length < width * height) return null;
        // Partial block rows are dropped: a skin 128 wide by 250 tall gives scale 2 and 125 rows.
        int scale = width / 64, rows = height / scale;
        if (rows < 32) return null;
        // The caller's array is returned without a copy, so edits to the grid reach it.
        if (scale == 1) return new SkinGrid(argb, height, 1);
        int[] grid = new int[64 * rows];
        // Each cell takes the top-left pixel of its block.
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < 64; x++) grid[y * 64 + x] = argb[y * scale * width + x * scale];
        }
        return new SkinGrid(grid, rows, scale);
    }

    /** Fills the block of grid cell (x, y) in a full-size skin {@code width} wide. */
    public static void writeBlock(int[] argb, int width, int scale, int x, int y, int color) {
        for (int dy = 0; dy < scale; dy++) {
            // There are no bounds checks, so x, y and scale must match the skin.
            for (int dx = 0; dx < scale; dx++) argb[(y * scale + dy) * width + x * scale + dx] = color;
        }
    }
}
