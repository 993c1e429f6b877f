package solletro.client.face;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Every colour the avatar face needs, read out of the wearer's skin.
 * <p>
 * Each of these is found from the pixels, the same way for every skin, and
 * cached per texture and hat mode.
 */
final class FacePalette {

    /** Tear track colours. */
    static final int TEAR = 0x6FC3FF;
    static final int TEAR_LIGHT = 0xC9EEFF;

    /** Anger mark reds. */
    static final int ANGER = 0xE5303A;
    static final int ANGER_DIM = 0xB02028;
    static final int BLUSH = 0xFF4F7E;
    static final int BAGS = 0x4A3866;

    /** The luminance eye ink is scaled down to. */
    static final int INK_LIGHT = 0x3C;

    // Blush and bags are built out of whatever the wearer's own cheeks are.
    // These are how much of the rose and the plum go in.
    static final float BLUSH_TINT = 0.55f;
    static final float BAGS_TINT = 0.80f;

    /** The skin tone assumed where none could be read. */
    static final int PLAIN_SKIN = 0xC69C7D;

    static final int CHEEK_DARK = 64;

    /**
     * How far a hat pixel's colour may be from the face pixel under it before
     * the hat counts as hiding the face.
     */
    static final int HIDDEN_CONTRAST = 24;

    /** Every cell. */
    static final long ALL = -1L;

    /** Per texture, one per hat mode. */
    private static final Map<ResourceLocation, FacePalette[]> PALETTES = new ConcurrentHashMap<>();

    /** What a skin with no readable face gets: dark ink, plain skin, nothing bright. */
    private static final FacePalette PLAIN = new FacePalette(
        null,
        new int[]{0x262626, 0x262626, 0x262626},
        new int[]{PLAIN_SKIN, PLAIN_SKIN, PLAIN_SKIN},
        new long[0], new int[0], new int[0], new int[0], 0L, new long[0], 0L, null
    );

    /** The shape these colours were found against. */
    final FaceRig rig;
    /** Eye ink colour, per side of the face. */
    final int[] ink;
    final int[] cheek;
    /** Bright hat cells painted over each eye, one mask per eye. */
    final long[] glints;
    /** The eyelid of a closed eye, one per eye. */
    final int[] lid;
    /** The skin colour beside each brow, one per brow. */
    final int[] browSkin;
    /** The overlay on the eye as the glow reads it, one per eye. */
    final int[] glow;
    /** Cells indexed r*8+c where the hat is opaque. */
    final long onHat;
    /** Per eye, the cells that belong to the eye rather than to the hat. */
    final long[] fromHat;
    /** Hat cells that neither glint nor belong to an eye. */
    final long cover;
    /** The mark key of the texture these were read from. */
    final String key;
    /** Cells indexed r*8+c that read as skin; zero means every cell does. */
    final long skinBits;
    /** Where the hat paints a colour that is not close to its skin; see {@link #HIDDEN_CONTRAST}. */
    final long hidden;

    FacePalette(FaceRig rig, int[] ink, int[] cheek, long[] glints,
                int[] lid, int[] browSkin, int[] glow,
                long onHat, long[] fromHat, long cover, String key) {
        this(rig, ink, cheek, glints, lid, browSkin, glow, onHat, fromHat, cover, key, 0L, 0L);
    }

    FacePalette(FaceRig rig, int[] ink, int[] cheek, long[] glints,
                int[] lid, int[] browSkin, int[] glow,
                long onHat, long[] fromHat, long cover, String key,
                long skinBits, long hidden) {
        this.rig = rig;
        this.ink = ink;
        this.cheek = cheek;
        this.glints = glints;
        this.lid = lid;
        this.browSkin = browSkin;
        this.glow = glow;
        this.onHat = onHat;
        this.fromHat = fromHat;
        this.cover = cover;
        this.key = key;
        this.skinBits = skinBits;
        this.hidden = hidden;
    }

    static FacePalette of(ResourceLocation texture, FaceRig rig, boolean wear) {
        // One slot per hat mode: index 0 for the bare face, 1 with the hat worn.
        FacePalette[] table = PALETTES.computeIfAbsent(texture, missing -> new FacePalette[2]);
        int mode = wear ? 1 : 0;
        FacePalette found = table[mode];
        // A cached palette is reused only for the identical rig object; any other rig rereads the
        // pixels and replaces that slot.
        if (found != null && found.rig == rig) return found;
        int[] argb = FaceSkins.pixels(texture);
        String key = FaceMarks.key(texture);
        // Face and hat reads reach index (8+7)*64+40+7 = 1007, so anything shorter than 1024
        // pixels, the first 16 rows of a 64-wide skin, gets the plain palette.
        found = argb == null || argb.length < 1024
            ? plain(rig, key)
            : make(rig, argb, wear, key);
        // Above a scale of 4 the glints are folded into the cover, and hidden is reset to zero.
        if (FaceSkins.scale(texture) > FaceGlints.MAX_SCALE) found = found.keepingGlints();
        table[mode] = found;
        return found;
    }

    private static FacePalette plain(FaceRig rig, String key) {
        long[] fromHat = new long[rig.eyes().size()];
        for (int i = 0; i < fromHat.length; i++) {
            // With no pixels read, an eye drawn on the hat takes every cell from the hat and any
            // other eye takes none.
            fromHat[i] = rig.eyes().get(i).hat() ? ALL : 0L;
        }
        return new FacePalette(rig, PLAIN.ink, PLAIN.cheek, PLAIN.glints,
            PLAIN.lid, PLAIN.browSkin, PLAIN.glow, 0L, fromHat, 0L, key);
    }

    /** Drops the glints and keeps their cells covered by the hat instead. */
    FacePalette keepingGlints() {
        long kept = 0L;
        for (long g : glints) kept |= g;
        // PLAIN.glints is empty, so anyGlint() is false afterwards; skinBits is kept but hidden is
        // cleared.
        return new FacePalette(rig, ink, cheek, PLAIN.glints, lid, browSkin, glow,
            onHat, fromHat, cover | kept, key, skinBits, 0L);
    }

    static void invalidate(ResourceLocation texture) {
        PALETTES.remove(texture);
    }

    static void clear() {
        PALETTES.clear();
    }

    /** Reads a palette with the hat worn and no key. */
    static FacePalette make(FaceRig rig, int[] argb) {
        return make(rig, argb, true, null);
    }

    /**
     * Reads a palette from skin pixels.
     * @param rig    The face geometry
     * @param argb   The 64x64 base skin and hat pixels
     * @param wear   True to read the hat layer over the face
     * @param key    the mark key of the skin
     */
    static FacePalette make(FaceRig rig, int[] argb, boolean wear, String key) {
        // These are copies because ink and cheek are written per side below and the PLAIN arrays
        // are shared. Both hold three entries, for left, right and centre.
        int[] ink = PLAIN.ink.clone();
        int[] cheek = PLAIN.cheek.clone();
        FaceFinder.Reading reading = FaceFinder.reading(argb, wear);
        for (FaceRig.Eye eye : rig.eyes()) {
            int side = FaceLayer.side(eye.col(), eye.width());
            // darkest stays -1 only when the eye box has no cells, and that side keeps the default
            // ink.
            int darkest = -1, darkestLight = Integer.MAX_VALUE;
            for (int row = eye.row(); row < eye.row() + eye.height(); row++) {
                for (int col = eye.col(); col < eye.col() + eye.width(); col++) {
                    int px = visible(argb, col, row, wear);
                    int light = FaceFinder.luminance(px);
                    if (light < darkestLight) { darkestLight = light; darkest = px; }
                }
            }
            // An eye at or below ink brightness is darkened by a further fifth. A lighter one is
            // scaled so it lands on INK_LIGHT: luminance 120 gives 60/120 = 0.5 per channel.
            if (darkest != -1) {
                // The darkest eye pixel, brought down to ink brightness.
                float stretch = darkestLight <= INK_LIGHT
                    ? 0.80f
                    : (float) INK_LIGHT / darkestLight;
                ink[side] = scale(darkest, stretch);
            }
            // When several eyes share a side, the last one's cheek is kept.
            cheek[side] = cheek(reading, eye, side, argb, wear);
        }

        long[] glints = new long[rig.eyes().size()];
        if (wear) {
            for (int i = 0; i < glints.length; i++) {
                FaceRig.Eye eye = rig.eyes().get(i);
                for (int row = eye.row(); row < eye.row() + eye.height(); row++) {
                    for (int col = eye.col(); col < eye.col() + eye.width(); col++) {
                        // Eyes drawn on the hat get no glints. This leaves only the column loop,
                        // so each row is skipped in turn.
                        if (eye.hat()) break;
                        // Standard skin layout: the face front starts at x=8 and the hat front at
                        // x=40, both at y=8.
                        int hat = argb[(8 + row) * 64 + 40 + col];
                        int light = FaceFinder.luminance(hat);
                        // A glint must be at least half opaque, have luminance 140 or more, and be
                        // 60 brighter than the face under it. A 200 hat pixel over 150 skin gives
                        // 50, so it is not a glint.
                        boolean bright = (hat >>> 24) >= 0x80 && light >= 140;
                        int skinBehind = FaceFinder.luminance(argb[(8 + row) * 64 + 8 + col]);
                        if (bright && light - skinBehind >= 60) {
                            glints[i] |= 1L << (row * 8 + col);
                        }
                    }
                }
            }
        }

        int[] lid = new int[rig.eyes().size()];
        for (int i = 0; i < lid.length; i++) {
            FaceRig.Eye eye = rig.eyes().get(i);
            lid[i] = visible(argb, eye.lidCol(), eye.lidRow(), wear) & 0xFFFFFF;
        }
        int[] browSkin = new int[rig.brows().size()];
        for (int i = 0; i < browSkin.length; i++) {
            FaceRig.Brow brow = rig.brows().get(i);
            browSkin[i] = visible(argb, brow.skinCol(), brow.skinRow(), wear) & 0xFFFFFF;
        }

        long onHat = 0L;
        // Without the hat, onHat stays zero, so no eye takes cells from the hat and the cover is
        // empty.
        for (int r = 0; r < 8 && wear; r++) {
            for (int c = 0; c < 8; c++) {
                if ((argb[(8 + r) * 64 + 40 + c] >>> 24) >= 0x80) onHat |= bit(c, r);
            }
        }

        long anyGlint = 0L;
        for (long g : glints) anyGlint |= g;

        long[] fromHat = new long[rig.eyes().size()];
        long held = 0L;
        for (int i = 0; i < fromHat.length; i++) {
            FaceRig.Eye eye = rig.eyes().get(i);
            long own = own(eye, argb, onHat);
            if (eye.hat()) {
                // An eye drawn on the hat takes every cell from the hat except its own cells the
                // hat leaves bare. Its whole box is kept out of the cover.
                fromHat[i] = ALL & ~(own & ~onHat);
                held |= box(eye);
            } else {
                // Any other eye takes only its own cells that the hat paints, minus glint cells.
                fromHat[i] = own & onHat & ~anyGlint;
                held |= fromHat[i];
            }
        }

        int[] glow = new int[rig.eyes().size()];
        for (int i = 0; i < glow.length; i++) {
            FaceRig.Eye eye = rig.eyes().get(i);
            int[] colors = new int[eye.width() * eye.height()];
            for (int row = 0; row < eye.height(); row++) {
                for (int col = 0; col < eye.width(); col++) {
                    colors[row * eye.width() + col] = visible(argb, eye.col() + col, eye.row() + row, wear);
                }
            }
            glow[i] = FaceFx.eyeColor(colors);
        }

        long skinBits = 0L;
        long hidden = 0L;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                // Cells down to 64 luminance below the read skin tone also count as skin.
                boolean onSkin = reading.skin[r * 8 + c]
                    || reading.lum[r * 8 + c] >= reading.toneLum - CHEEK_DARK;
                if (onSkin) skinBits |= bit(c, r);
                // Opaque, non-glint hat cells whose colour differs from the face under them.
                if ((onHat & ~anyGlint & bit(c, r)) != 0
                    && FaceFinder.distance(argb[(8 + r) * 64 + 40 + c], argb[(8 + r) * 64 + 8 + c]) >= HIDDEN_CONTRAST) {
                    hidden |= bit(c, r);
                }
            }
        }
        // The cover is every opaque, non-glint hat cell that no eye holds.
        return new FacePalette(rig, ink, cheek, glints, lid, browSkin, glow,
            onHat, fromHat, onHat & ~anyGlint & ~held, key, skinBits, hidden);
    }

    /**
     * Settles on the skin colour the cheek blush should sit over: the skin
     * cell straight below the middle of the eye, else the first skin cell in
     * the rows below it, else the eyelid.
     */
    private static int cheek(FaceFinder.Reading reading, FaceRig.Eye eye, int side, int[] argb, boolean wear) {
        int drop = eye.row() + eye.height();
        int mid = eye.col() + eye.width() / 2;
        // For the right eye the middle column is mirrored, so both eyes look under the middle
        // column nearest the nose. Col 1 width 2 gives column 2; col 5 width 2 gives column 5.
        int centre = side == 1 ? 2 * eye.col() + eye.width() - 1 - mid : mid;
        if (drop < 8 && reading.skin[drop * 8 + centre]) {
            return visible(argb, centre, drop, wear) & 0xFFFFFF;
        }
        for (int r = drop; r < 8; r++) {
            // This runs from one column outside the eye's left edge to one outside its right. The
            // right eye runs it in reverse, so the outer side is tried first; columns off the face
            // are skipped.
            for (int span = -1; span <= eye.width(); span++) {
                int c = side == 1 ? eye.col() + eye.width() - 1 - span : eye.col() + span;
                if (c >= 0 && c < 8 && reading.skin[r * 8 + c]) {
                    return visible(argb, c, r, wear) & 0xFFFFFF;
                }
            }
        }
        // With no skin cell at or below the eye, the eyelid pixel is used.
        return visible(argb, eye.lidCol(), eye.lidRow(), wear) & 0xFFFFFF;
    }

    /**
     * The cells that belong to the eye: its white and pupil, if it has them,
     * and every hat cell that repeats the face pixel under it.
     */
    static long own(FaceRig.Eye eye, int[] argb, long onHat) {
        long own = 0L;
        // A negative whiteCol means the eye has no white or pupil. Then only hat cells that repeat
        // the face count as its own.
        if (eye.whiteCol() >= 0) {
            own |= bit(eye.whiteCol(), eye.whiteRow());
            for (int row = eye.row(); row < eye.row() + eye.height(); row++) {
                // Pupil columns are claimed over the eye's full height.
                for (int col = eye.pupilCol(); col < eye.pupilCol() + eye.pupilWidth(); col++) {
                    own |= bit(col, row);
                }
            }
        }
        for (int row = eye.row(); row < eye.row() + eye.height(); row++) {
            for (int col = eye.col(); col < eye.col() + eye.width(); col++) {
                // Hat and face RGB must match exactly; alpha is ignored.
                if ((onHat & bit(col, row)) != 0
                    && ((argb[(8 + row) * 64 + 40 + col] ^ argb[(8 + row) * 64 + 8 + col]) & 0xFFFFFF) == 0) {
                    own |= bit(col, row);
                }
            }
        }
        return own;
    }

    static long box(FaceRig.Eye eye) {
        long box = 0L;
        for (int row = eye.row(); row < eye.row() + eye.height(); row++) {
            for (int col = eye.col(); col < eye.col() + eye.width(); col++) {
                box |= bit(col, row);
            }
        }
        return box;
    }

    static long bit(int c, int r) {
        // Coordinates off the 8x8 face give an empty mask, so callers may pass any cell. (c=3,
        // r=2) is bit 19.
        return (c < 0 || c > 7 || r < 0 || r > 7) ? 0L : 1L << (r * 8 + c);
    }

    int ink(int side) {
        return ink[side];
    }

    /** Defaults to the plain skin tone if the eye index is out of range. */
    int lid(int eye) {
        // Only the upper end is checked; a negative index throws.
        return eye < lid.length ? lid[eye] : PLAIN_SKIN;
    }

    /** Defaults to pure white (0xFFFFFF) if the eye index is out of range. */
    int glow(int eye) {
        return eye < glow.length ? glow[eye] : 0xFFFFFF;
    }

    /** Defaults to the plain skin tone if the brow index is out of range. */
    int browSkin(int brow) {
        return brow < browSkin.length ? browSkin[brow] : PLAIN_SKIN;
    }

    boolean skin(int c, int r) {
        // An empty mask counts every cell as skin, including a mask read with no skin cells at
        // all.
        return skinBits == 0L || (skinBits & bit(c, r)) != 0L;
    }

    /** No glints if the eye index is out of range. */
    long glints(int eye) {
        return eye < glints.length ? glints[eye] : 0L;
    }

    long fromHat(int eye) {
        return eye < fromHat.length ? fromHat[eye] : 0L;
    }

    boolean anyGlint() {
        for (long g : glints) if (g != 0L) return true;
        return false;
    }

    /** The cheek with rose mixed in, by amount. */
    int blush(int side, float amount) {
        // Amount 1 moves 55% of the way to the rose. mix clamps the factor, so amounts past about
        // 1.8 add nothing.
        return mix(cheek[side], BLUSH, BLUSH_TINT * amount);
    }

    /** The cheek darkened toward a plum shadow, by amount. */
    int bags(int side, float amount) {
        // The plum target is the cheek at 55% brightness pulled 35% toward BAGS. Amount 1 then
        // moves 80% of the way to it.
        int tone = mix(scale(cheek[side], 0.55f), BAGS, 0.35f);
        return mix(cheek[side], tone, BAGS_TINT * amount);
    }

    static int visible(int[] argb, int c, int r) {
        return visible(argb, c, r, true);
    }

    /** The hat pixel where it is worn and opaque, otherwise the face pixel. */
    static int visible(int[] argb, int c, int r, boolean wear) {
        int base = argb[(8 + r) * 64 + 8 + c];
        int hat = argb[(8 + r) * 64 + 40 + c];
        // A hat pixel wins only when the hat is worn and the pixel has alpha 128 or more.
        return wear && (hat >>> 24) >= 0x80 ? hat : base;
    }

    /**
     * Linear blend of two RGB colours, with t clamped to 0..1.
     */
    static int mix(int a, int b, float t) {
        // Alpha is dropped from both inputs and from the result. mix(0x000000, 0xFFFFFF, 0.5)
        // rounds 127.5 up and gives 0x808080.
        float k = Math.max(0f, Math.min(1f, t));
        int r = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * k);
        int g = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * k);
        int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * k);
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Multiplies each channel by k, clamped to 255.
     */
    static int scale(int rgb, float k) {
        // Channels are clamped only from above, and alpha is dropped. scale(0x804020, 0.5) is
        // 0x402010.
        int r = Math.min(0xFF, Math.round(((rgb >> 16) & 0xFF) * k));
        int g = Math.min(0xFF, Math.round(((rgb >> 8) & 0xFF) * k));
        int b = Math.min(0xFF, Math.round((rgb & 0xFF) * k));
        return (r << 16) | (g << 8) | b;
    }
}
