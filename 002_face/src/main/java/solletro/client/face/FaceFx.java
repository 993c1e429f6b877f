/*
 * Computes the colours and brightness of the eye lights and paints their glows and glares as
 * view-facing quads into a Sink. eyeColor, level and night give values from which an Eye's colour
 * and strengths can be built. bloom and glare take a list of Eye records, the view's right and up
 * vectors and the size of one pixel. Both pass through quad, which drops invisible or zero-size
 * shapes and otherwise emits exactly four corners in a fixed winding, so a Sink always receives
 * vertices in fours.
 */
package solletro.client.face;

import java.util.List;

/** The colours, brightness and sprites of the eye light effects. */
final class FaceFx {
    /** Below this spread between its strongest and weakest channel a pixel counts as grey. */
    private static final int GREY = 32;
    /** Ticks one beat of a pulsing light takes. */
    private static final float PULSE = 40f;
    /** Day times at which the night is full (dusk) and over (dawn); it eases in and out over {@link #TWILIGHT} ticks before each. */
    private static final float DUSK = 13000f, DAWN = 24000f, TWILIGHT = 1000f;
    /** Half the size of a glow at strength 1, and half the length and height of a glare, in pixels. */
    private static final float BLOOM = 3f, GLARE = 8f, GLARE_HIGH = 1f;

    /** A sprite's corners in fx.png. */
    record Sprite(float u0, float v0, float u1, float v1) {}

    /** A round soft glow, and a line bright along its middle row, side by side in fx.png. */
    static final Sprite SOFT = new Sprite(0f, 0f, .5f, 1f), LINE = new Sprite(.5f, 0f, 1f, 1f);

    /**
     * One eye's light this frame, where it is drawn.
     *
     * @param shown how much of it shows, 0 to 1
     * @param glow  its colour (RGB), and {@code trail} its trails' colour
     */
    record Eye(float x, float y, float z, float shown, int glow, int trail, float bloom, float glare, float ribbon,
               float tracer) {}

    /** Takes painted quads, one call per corner; the colour is ARGB. */
    interface Sink {
        void vertex(float x, float y, float z, float u, float v, int argb);
    }

    private FaceFx() {}

    /** An eye's glow colour (RGB): its most colourful pixel brought to full brightness, white for a grey eye. */
    static int eyeColor(int[] argb) {
        // most starts at GREY, so only a pixel whose spread is strictly above 32 can win, and on a
        // tie the earlier pixel stays; the alpha byte is masked off and plays no part.
        int best = 0, most = GREY;
        for (int pixel : argb) {
            int r = pixel >> 16 & 0xFF, g = pixel >> 8 & 0xFF, b = pixel & 0xFF;
            int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
            if (spread > most) {
                most = spread;
                best = pixel;
            }
        }
        // No pixel spread past GREY: the eye is grey.
        if (most == GREY) return 0xFFFFFF;
        // best has a spread above 32, so its top channel is at least 33 and the divisor is never
        // zero. Example: 0x804020 has spread 96 and top 128, so it is scaled by 255/128, about
        // 1.99.
        int top = Math.max(best >> 16 & 0xFF, Math.max(best >> 8 & 0xFF, best & 0xFF));
        return FacePalette.scale(best, 255f / top);
    }

    /** How bright an effect of this strength is at {@code age} (ticks): a pulsing light beats between half and full. */
    static float level(float strength, boolean pulse, float age) {
        // The sine swings the factor between .5 and 1 once every 40 ticks: at age 10 it is 1, at
        // age 30 it is .5.
        return pulse ? strength * (.75f + .25f * (float) Math.sin(age * 2 * Math.PI / PULSE)) : strength;
    }

    /** How much night it is at this day time: 0 by day, 1 from dusk to dawn. */
    static float night(long dayTime) {
        // floorMod keeps the time within 0 to 24000 even for a negative day time, so -1000 reads
        // as 23000.
        float time = Math.floorMod(dayTime, 24000L);
        return FaceEffects.smooth(DUSK - TWILIGHT, DUSK, time) * (1f - FaceEffects.smooth(DAWN - TWILIGHT, DAWN, time));
    }

    /** A soft glow over each eye, growing with its strength. */
    static void bloom(Sink out, List<Eye> eyes, float[] right, float[] up, float px) {
        for (Eye eye : eyes) {
            // The size grows with the square root of the strength while the opacity grows
            // linearly: strength .25 gives a half size of 1.5 pixels and an opacity of shown times
            // .15.
            float half = BLOOM * px * (float) Math.sqrt(eye.bloom());
            quad(out, eye, right, up, half, half, SOFT, argb(eye.shown() * eye.bloom() * .6f, eye.glow()));
        }
    }

    /** A streak across each eye, longer with its strength. */
    static void glare(Sink out, List<Eye> eyes, float[] right, float[] up, float px) {
        for (Eye eye : eyes) {
            // The length grows linearly with the strength while the height stays one pixel each
            // way, so a glare of 1 is 16 by 2 pixels.
            quad(out, eye, right, up, GLARE * px * eye.glare(), GLARE_HIGH * px, LINE, argb(eye.shown() * eye.glare() * .45f, eye.glow()));
        }
    }

    /** The colour brought most of the way to white, for a trail's hot core. */
    static int hot(int rgb) {
        return FacePalette.mix(rgb, 0xFFFFFF, .6f);
    }

    /** The colour with this opacity (0 to 1) as its alpha. */
    static int argb(float alpha, int rgb) {
        // The opacity is clamped to 0..1 before scaling and then rounded, so .5 gives alpha 128;
        // only the low 24 bits of rgb are kept.
        return Math.round(255f * Math.max(0f, Math.min(1f, alpha))) << 24 | rgb & 0xFFFFFF;
    }

    private static void quad(Sink out, Eye eye, float[] right, float[] up, float wide, float high, Sprite sprite, int argb) {
        // Nothing is emitted for a zero-size shape or a fully transparent colour, so the sink
        // never receives part of a quad.
        if (wide <= 0f || argb >>> 24 == 0) return;
        // The corners run counter-clockwise in the right/up plane from the lower left, with the
        // sprite's v1 at the bottom and v0 at the top.
        corner(out, eye, right, up, -wide, -high, sprite.u0(), sprite.v1(), argb);
        corner(out, eye, right, up, wide, -high, sprite.u1(), sprite.v1(), argb);
        corner(out, eye, right, up, wide, high, sprite.u1(), sprite.v0(), argb);
        corner(out, eye, right, up, -wide, high, sprite.u0(), sprite.v0(), argb);
    }

    private static void corner(Sink out, Eye eye, float[] right, float[] up, float along, float above, float u, float v, int argb) {
        // The corner is the eye's centre moved by along times the right vector plus above times
        // the up vector, both three-component vectors in drawing space.
        out.vertex(eye.x() + right[0] * along + up[0] * above, eye.y() + right[1] * along + up[1] * above,
                eye.z() + right[2] * along + up[2] * above, u, v, argb);
    }
}
