/*
 * Converts packed ARGB colours to the ABGR order of native images.
 */
package solletro.client.face;

/** Pixel order conversions for the game's native images, which keep ABGR. */
public final class NativePixels {
    private NativePixels() {}

    /** ARGB to ABGR: red and blue swap places. */
    public static int abgr(int argb) {
        // Alpha and green stay put; 0xFF112233 becomes 0xFF332211.
        return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
    }
}
