package solletro.client.face;

/** An eye form: the skin's own eye, or a pattern drawn in half-texel cells in its place. */
interface FaceShape {
    /** Whether the eye is replaced by the drawn pattern. */
    boolean drawn();

    /** Whether the drawn pattern is a closed eye, which does not blink and sheds no light. */
    boolean closed();

    /** The half-texel rows the pattern needs; a lower eye grows upward to them. */
    int minRows();

    /** Whether the pattern lies on the eye's white rather than on the lid. */
    boolean onWhite();

    /** The cells to ink, row by row ({@code r * cols + c}); {@code side} mirrors, {@code age} (ticks) animates. */
    boolean[] cells(int cols, int rows, int side, float age);

    /** A colour per cell (RGB, negative for the pattern's colour), or null for none of their own. */
    int[] cellColors(int cols, int rows, int side, float age);

    /** The pattern's own ink (RGB), or negative to take the style's or the skin's. */
    int color(float age);
}
