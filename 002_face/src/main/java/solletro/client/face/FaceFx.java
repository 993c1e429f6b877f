package solletro.client.face;

/** The colours of the eye light effects. */
final class FaceFx {
    /** Below this spread between its strongest and weakest channel a pixel counts as grey. */
    private static final int GREY = 32;

    private FaceFx() {}

    /** An eye's glow colour (RGB): its most colourful pixel brought to full brightness, white for a grey eye. */
    static int eyeColor(int[] argb) {
        int best = -1, most = GREY;
        for (int pixel : argb) {
            int r = pixel >> 16 & 0xFF, g = pixel >> 8 & 0xFF, b = pixel & 0xFF;
            int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
            if (spread > most) {
                most = spread;
                best = pixel;
            }
        }
        if (best < 0) return 0xFFFFFF;
        int top = Math.max(best >> 16 & 0xFF, Math.max(best >> 8 & 0xFF, best & 0xFF));
        return FacePalette.scale(best, 255f / top);
    }
}
