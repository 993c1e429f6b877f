/*
 * Names every tuning number the face engine reads, as public constants in groups split by blank
 * lines.
 */
package solletro.client.face;

/** Every tuning value the face engine uses, named once. */
public final class FaceTuning {
    /**
     * Each value here is a compile-time constant, so the compiler copies it into every class that
     * reads it. After changing one, recompile those classes as well, or they keep using the old
     * value.
     */
    public static final float BLINK_CLOSE = 1.8f, BLINK_SHUT = 1.2f;
    public static final float BLINK_OPEN = 2f, BLINK_SPREAD = 0.4f;
    /**
     * DOUBLE_ONE_IN is an int, unlike its float neighbours. Arithmetic with it stays integer
     * arithmetic unless a float takes part in the same expression.
     */
    public static final int DOUBLE_ONE_IN = 8;
    public static final float DOUBLE_GAP = 2.5f;

    public static final float SPELL_EVERY = 800f, SPELL_SPREAD = 200f;
    public static final float SPELL_MIN = 40f, SPELL_MAX = 80f;
    public static final float SPELL_FADE = 6f, SPELL_REST = 26f;
    public static final float SPELL_CROSS = 5f, SPELL_SWING = 0.45f;
    public static final float SPELL_LIDS = 0.3f, SPELL_PUPILS = 0.12f, SPELL_BROWS = 0.15f;

    public static final float DRIFT_CYCLE = 920f, DRIFT = 0.25f;
    public static final float STARTLE = 12f;

    public static final int CLIP_FACE = 1135;

    public static final float STARTLE_WIDE_END = 4f, STARTLE_SQUEEZE_END = 11f;
    public static final float STARTLE_WHITES = 1f, STARTLE_PUPILS_UP = 0.35f;
    /**
     * STARTLE_SQUEEZE_BROWS is the only negative value in the class, so it flips the sign of
     * anything it multiplies.
     */
    public static final float STARTLE_BROWS = 1.3f, STARTLE_SQUEEZE_BROWS = -0.35f;

    public static final float GAZE_UP = 45f, GAZE_DOWN = 35f, GAZE_SIDE = 45f;
    public static final float UP_WHITES = 0.9f, UP_PUPILS = 0.45f, UP_BROWS = 0.55f;
    public static final float DOWN_LIDS = 0.45f, DOWN_PUPILS = 0.3f, DOWN_BROWS = 0.35f;
    public static final float SIDE_PUPILS = 0.55f;
    public static final float PAST_EDGE = 0.3f;
    public static final float PUPIL_HOME = 0.15f;
    public static final float TOWARD = 0.45f;
    public static final float SOLID_GLIDE = 0.5f;
    public static final float EASE = 3f;

    public static final float HOLD = 4f;
    public static final int CALM_FACE = 300;
    public static final float TURNING = 1.5f, TURN_REST = 12f;
    public static final float FORM_SWITCH = 2f;
    public static final float SLANT_STEP = 0.5f;
    public static final float CHEEK_ROWS = 1f;
    public static final float TILT_STEP = 0.5f;
    public static final float BROW_OVER_EYE = 0.5f;
    public static final float TREMBLE_STEP = 2f;
    public static final float TREMBLE = 0.25f;
    public static final float TREMBLE_DART = 0.6f;
    public static final float TEAR_FALL = 16f;
    public static final float TEAR_RUN = 1.5f;
    public static final float SWEAT_SLIDE = 36f;
    public static final float ANGER_PULSE = 6f;
    public static final float HEART_BEAT = 10f;
    public static final float MARK_SHOWS = 0.35f;

    public static final float FIDGET_EVERY = 650f, FIDGET_LENGTH = 60f;

    public static final float SPARKLE_WIDTH = 0.3f, SPARKLE_INSET = 0.2f;
    public static final float SPARKLE_TOP = 0.22f, SPARKLE_BAR_END = 0.72f;
    public static final float SPARKLE_DOT_END = 0.43f;
    public static final float SPARKLE_LOW_TOP = 0.62f, SPARKLE_LOW_END = 0.8f;
    public static final float BOB_CYCLE = 12f, BOB = 0.3f;

    /**
     * The private constructor stops the class from being instantiated, so these constants are only
     * reached through the class name.
     */
    private FaceTuning() {}
}
