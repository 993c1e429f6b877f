package solletro.client.face;

import java.util.List;

/** The look a skin asks for on each eye, read back from the bytes stored on the skin. */
public record FaceStyle(
        FaceStyle.Light right, FaceStyle.Light left,
        float strength,
        boolean pulse, boolean nightOnly,
        String sparkle,
        int sparkleColor, int lineColor,
        boolean overHat, boolean brows, boolean hatLayer,
        int rightLid, int leftLid
) {
    /** A colour left to be picked automatically. */
    public static final int AUTO = -1;

    /** The sparkle choices, stored by their index. */
    public static final List<String> SPARKLES = List.of("off", "bar", "dot", "skin");

    private static final int RIGHT_EYE = 0;
    private static final float MIN_STRENGTH = 0.1f;
    private static final float MAX_STRENGTH = 2f;
    /**
     * fromBytes rejects any other version, so a layout change must bump this.
     */
    private static final int VERSION = 1;
    /**
     * One glow/effects byte, four strength bytes and two 3-byte colours: 1 + 4 + 6 = 11.
     */
    private static final int LIGHT_BYTES = 11;
    /**
     * 17 header bytes plus two lights: 17 + 2 × 11 = 39. The lights start at offsets 17 and 28.
     */
    static final int BYTES = 39;

    public static final FaceStyle PLAIN = new FaceStyle(Light.PLAIN, Light.PLAIN, 1f, false, false, "off", 0xFFFFFF,
            AUTO, false, true, true, AUTO, AUTO);

    /** One eye's light: glow and effect bits, the strength of each effect, and its colours. */
    public record Light(int glow, int effects, float bloom, float glare, float trail, float tracer, int glowColor,
            int trailColor) {
        public static final Light PLAIN = new Light(0, 0, 1f, 1f, 1f, 1f, AUTO, AUTO);

        /** How strong one effect reads, keyed by its bit. */
        public float strength(int effect) {
            // Effect bits 1, 2 and 4 pick their own strength; any other value, 8 included, reads
            // the tracer strength.
            return switch (effect) {
                case 1 -> bloom;
                case 2 -> glare;
                case 4 -> trail;
                default -> tracer;
            };
        }
    }

    public Light light(int side) {
        // Any side other than 0 is the left eye.
        return side == RIGHT_EYE ? right : left;
    }

    /** Every effect either light draws. */
    public int effects() {
        return right.effects | left.effects;
    }

    /** The same look with the eyelids drawn in other colours. */
    public FaceStyle withLids(int right, int left) {
        return new FaceStyle(this.right, this.left, strength, pulse, nightOnly, sparkle, sparkleColor,
                lineColor, overHat, brows, hatLayer, right, left);
    }

    /** The same face on a skin that carries (or stops carrying) the head's hat layer. */
    public FaceStyle withHatLayer(boolean hatLayer) {
        return new FaceStyle(right, left, strength, pulse, nightOnly, sparkle, sparkleColor, lineColor,
                overHat, brows, hatLayer, rightLid, leftLid);
    }

    /** Whether this is the plain style, ignoring lid colours and the hat layer. */
    public boolean plain() {
        // Lids and the hat layer are reset to PLAIN's values before comparing, so only they are
        // ignored.
        return PLAIN.equals(withLids(AUTO, AUTO).withHatLayer(true));
    }

    /**
     * The style's bytes: a version first, then fixed offsets for flags, strength, sparkle, colours, the
     * auto-colour bits and both lights.
     */
    byte[] toBytes() {
        byte[] out = new byte[BYTES];
        // color() writes negative colours as 0, so these bits are what bring AUTO back when
        // reading.
        int autos = (lineColor < 0 ? 1 : 0) | (rightLid < 0 ? 2 : 0) | (leftLid < 0 ? 4 : 0)
                | (right.glowColor < 0 ? 8 : 0) | (right.trailColor < 0 ? 16 : 0)
                | (left.glowColor < 0 ? 32 : 0) | (left.trailColor < 0 ? 64 : 0);
        out[0] = VERSION;
        // Brows and the hat layer are stored inverted, so a clear bit reads back as true, their
        // PLAIN value.
        out[1] = (byte) ((pulse ? 1 : 0) | (nightOnly ? 2 : 0)
                | (overHat ? 4 : 0) | (brows ? 0 : 8) | (hatLayer ? 0 : 16));
        out[2] = strengthByte(strength);
        // An unknown sparkle is stored as index 0.
        out[3] = (byte) Math.max(0, SPARKLES.indexOf(sparkle));
        color(out, 4, sparkleColor);
        out[7] = (byte) autos;
        color(out, 8, lineColor);
        color(out, 11, rightLid);
        color(out, 14, leftLid);
        light(out, 17, right);
        light(out, 28, left);
        return out;
    }

    /** The inverse; null for missing, short, or other-version bytes. */
    static FaceStyle fromBytes(byte[] in) {
        if (in == null || in.length < BYTES || in[0] != VERSION) {
            return null;
        }
        int flags = in[1];
        int autos = in[7];
        int sparkle = in[3] & 255;
        return new FaceStyle(
                light(in, 17, autos & 8, autos & 16),
                light(in, 28, autos & 32, autos & 64),
                strengthOf(in[2]),
                (flags & 1) != 0, (flags & 2) != 0,
                SPARKLES.get(sparkle < SPARKLES.size() ? sparkle : 0),
                color(in, 4),
                (autos & 1) != 0 ? AUTO : color(in, 8),
                (flags & 4) != 0, (flags & 8) == 0, (flags & 16) == 0,
                (autos & 2) != 0 ? AUTO : color(in, 11),
                (autos & 4) != 0 ? AUTO : color(in, 14)
        );
    }

    private static void light(byte[] out, int at, Light light) {
        // Glow and effects keep 4 bits each; higher bits are dropped.
        out[at] = (byte) ((light.glow & 15) | ((light.effects & 15) << 4));
        out[at + 1] = strengthByte(light.bloom);
        out[at + 2] = strengthByte(light.glare);
        out[at + 3] = strengthByte(light.trail);
        out[at + 4] = strengthByte(light.tracer);
        color(out, at + 5, light.glowColor);
        color(out, at + 8, light.trailColor);
    }

    private static Light light(byte[] in, int at, int glowAuto, int trailAuto) {
        int parts = in[at] & 255;
        // Masking with 255 first keeps the shift from sign-extending, so effects stays 0-15.
        return new Light(parts & 15, parts >> 4,
                strengthOf(in[at + 1]), strengthOf(in[at + 2]), strengthOf(in[at + 3]), strengthOf(in[at + 4]),
                glowAuto != 0 ? AUTO : color(in, at + 5), trailAuto != 0 ? AUTO : color(in, at + 8));
    }

    private static void color(byte[] out, int at, int rgb) {
        // Only the low 24 bits are kept; a negative colour is written as 0 and flagged in the auto
        // bits.
        int value = rgb < 0 ? 0 : rgb;
        out[at] = (byte) (value >> 16);
        out[at + 1] = (byte) (value >> 8);
        out[at + 2] = (byte) value;
    }

    private static int color(byte[] in, int at) {
        return (in[at] & 255) << 16 | (in[at + 1] & 255) << 8 | (in[at + 2] & 255);
    }

    private static byte strengthByte(float strength) {
        // Clamped to 0.1-2 and mapped to 0-255. For example, 1.0 gives 0.9 / 1.9 × 255 ≈ 120.8,
        // stored as 121.
        float share = (Math.max(MIN_STRENGTH, Math.min(MAX_STRENGTH, strength)) - MIN_STRENGTH) / (MAX_STRENGTH - MIN_STRENGTH);
        return (byte) Math.round(share * 255);
    }

    private static float strengthOf(byte value) {
        // 121 reads back as 0.1 + 121 / 255 × 1.9 ≈ 1.0016, which the rounding below turns into
        // 1.0.
        float strength = MIN_STRENGTH + (value & 255) / 255f * (MAX_STRENGTH - MIN_STRENGTH);
        // Rounds to steps of 0.05.
        return Math.round(strength * 20f) / 20f;
    }
}
