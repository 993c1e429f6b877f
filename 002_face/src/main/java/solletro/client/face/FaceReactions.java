/*
 * frame is called with a rising clock. It advances blink and idle-spell timers drawn from a seeded
 * Random and turns the starts of hurts and swings into moods that decay. It eases the gaze toward
 * the head's direction and packs everything into a Frame with the same values for all three sides.
 * The timers hold absolute clock times, so a clock that runs back resets them.
 */
package solletro.client.face;

import static solletro.client.face.FaceTuning.*;

import java.util.Random;

/**
 * One avatar's expression. It blinks, now and then twice; its gaze drifts slowly and now and then it falls into an
 * idle spell of glancing about; it looks where its head points; a hurt startles it. Moods build from what the
 * avatar does and calm again: hurts upset it, swings anger it and running wears it out.
 */
final class FaceReactions {
    /** Ticks between blinks on average. */
    private static final float BLINK_EVERY = 80f;
    private static final float BLINK = BLINK_CLOSE + BLINK_SHUT + BLINK_OPEN;
    /** What one hurt adds to the upset, one swing to the anger, and one tick of running to the exertion. */
    private static final float HURT_UPSET = .5f, SWING_ANGER = .25f, RUN_EXERTION = .004f;
    /** The walking speed from which the avatar counts as running. */
    private static final float RUNNING = .6f;
    /** Long before any clock: nothing has happened yet. */
    private static final float NEVER = -1e6f;

    /**
     * One frame's expression. {@code forms}, {@code lids} and {@code brows} hold one value per side: 0 the right
     * eye, 1 the left, 2 one over the nose. Distances are in texels, the rest 0 to 1 unless said otherwise.
     *
     * @param age   the clock in ticks
     * @param slant the lids' slant, positive with the inner corners low
     * @param tilt  the brows' tilt, positive with the inner ends up
     */
    record Frame(float age, FaceShape[] forms, float wide, float pupilX, float pupilY, float[] lids, float lower,
                 float smile, float slant, float[] brows, float tilt, float sparkle, float bags, float blush,
                 float tears, float sweat, float anger) {
        FaceShape form(int side) {
            return forms[side];
        }

        float lid(int side) {
            return lids[side];
        }

        float brow(int side) {
            return brows[side];
        }
    }

    private final Random random;
    /**
     * Timers hold clock times, not countdowns. NEVER for blink, spell and startle makes their
     * elapsed time huge, which the code below reads as no blink, no spell and no startle.
     */
    private float last = Float.NaN, blink = NEVER, nextBlink, spell = NEVER, spellLength, nextSpell, startle = NEVER;
    private boolean twice, content, hurt, swung;
    private float gaze, up, down, upset, anger, exertion;

    FaceReactions(long seed) {
        random = new Random(seed);
    }

    /**
     * Moves the expression on to {@code age} and reads it.
     *
     * @param yaw   the head's turn from the body in degrees, positive to the wearer's right
     * @param pitch the head's tilt in degrees, positive down
     * @param speed how fast the avatar walks, 0 to 1
     */
    Frame frame(float age, float yaw, float pitch, boolean hurt, boolean swinging, float speed) {
        // A first frame, or a clock that ran back, starts afresh, looking where the head points.
        boolean fresh = !(age >= last);
        // NaN in last makes age >= last false, so the very first call counts as fresh.
        if (fresh) {
            last = age;
            blink = spell = startle = NEVER;
            nextBlink = age + random.nextFloat() * BLINK_EVERY;
            nextSpell = age + SPELL_EVERY + spread(SPELL_SPREAD);
        }
        // Long gaps (an avatar out of sight) count as a second at most.
        float dt = Math.min(age - last, 20f);
        last = age;

        // The while loop catches up blinks missed over a long gap but keeps only the latest one;
        // after a fresh start the first blink comes within 80 ticks.
        while (age >= nextBlink) {
            blink = nextBlink;
            // One blink in DOUBLE_ONE_IN is followed closely by a second, never by a third.
            twice = !twice && random.nextInt(DOUBLE_ONE_IN) == 0;
            // The follow-up of a double comes DOUBLE_GAP after the first blink ends. Otherwise the
            // next blink comes about 80 ticks after it ends, moved by BLINK_SPREAD either way.
            nextBlink = blink + BLINK + (twice ? DOUBLE_GAP : BLINK_EVERY * (1f + spread(BLINK_SPREAD)));
        }
        float b = age - blink;
        // Before BLINK_CLOSE the lid closes linearly. After that the second term exceeds 1 while
        // the eye is shut and clamps to 1, then falls to 0 over BLINK_OPEN and stays clamped at 0.
        float shut = share(b < BLINK_CLOSE ? b / BLINK_CLOSE : 1f - (b - BLINK_CLOSE - BLINK_SHUT) / BLINK_OPEN);

        // Unlike blinks, at most one spell starts per frame, and after a long gap it may start at
        // a time already past.
        if (age >= nextSpell) {
            spell = nextSpell;
            spellLength = SPELL_MIN + random.nextFloat() * (SPELL_MAX - SPELL_MIN);
            content = random.nextBoolean();
            nextSpell = spell + spellLength + SPELL_EVERY + spread(SPELL_SPREAD);
        }
        float s = age - spell;
        // A spell fades in and out over SPELL_FADE ticks.
        float idle = share(Math.min(s, spellLength - s) / SPELL_FADE);
        // In a spell the gaze rests on one side, crosses to the other, rests there and so on.
        int turn = (int) Math.floor(s / (SPELL_REST + SPELL_CROSS));
        float within = s - turn * (SPELL_REST + SPELL_CROSS);
        // The sign flips every rest-plus-cross period. As smooth goes from 0 to 1, the term 1 - 2
        // * smooth runs from 1 to -1, carrying the gaze across during the crossing.
        float glance = (turn % 2 == 0 ? 1f : -1f) * (1f - 2f * FaceEffects.smooth(SPELL_REST, SPELL_REST + SPELL_CROSS, within));

        // Only the frame on which a hurt or a swing begins counts, so holding either does not
        // stack.
        if (hurt && !this.hurt) {
            startle = age;
            upset = Math.min(1f, upset + HURT_UPSET);
        }
        if (swinging && !swung) anger = Math.min(1f, anger + SWING_ANGER);
        this.hurt = hurt;
        swung = swinging;
        // Every mood is calm again CALM_FACE ticks after it was full.
        float calm = dt / CALM_FACE;
        upset = Math.max(0f, upset - calm);
        anger = Math.max(0f, anger - calm);
        // Running raises exertion by .004 a tick, filling it from 0 in 250 ticks; otherwise it
        // falls at the calm rate. share keeps it within 0 to 1.
        exertion = share(exertion + (speed > RUNNING ? RUN_EXERTION * dt : -calm));

        // The gaze follows the head, closing TOWARD of the way each tick.
        float k = fresh ? 1f : 1f - (float) Math.pow(1f - TOWARD, dt);
        // The yaw is clamped to GAZE_SIDE either way and its sign flipped, so the target pupil
        // offset stays within SIDE_PUPILS of the middle.
        gaze += (-SIDE_PUPILS * Math.max(-1f, Math.min(1f, yaw / GAZE_SIDE)) - gaze) * k;
        // Pitch is positive down, so the negated pitch drives up and the raw pitch drives down,
        // each clamped to 0..1.
        up += (share(-pitch / GAZE_UP) - up) * k;
        down += (share(pitch / GAZE_DOWN) - down) * k;

        float pupilX = gaze + DRIFT * (float) Math.sin(age * 2 * Math.PI / DRIFT_CYCLE) + SPELL_SWING * glance * idle;
        float pupilY = DOWN_PUPILS * down - UP_PUPILS * up + SPELL_PUPILS * idle;
        float wide = UP_WHITES * up;
        float brow = UP_BROWS * up - DOWN_BROWS * down + SPELL_BROWS * idle - anger * .5f;
        FaceShape form = FaceForm.OPEN;
        // A startle: a blank stare, then wide eyes looking up under raised brows, then eyes squeezed shut.
        float st = age - startle;
        // With startle at NEVER, st is huge and neither stage applies. The wide stage replaces the
        // pupils and brows outright rather than adding to them.
        if (st < STARTLE_WIDE_END) {
            form = st < FORM_SWITCH ? FaceForm.BLANK : FaceForm.OPEN;
            wide = STARTLE_WHITES;
            pupilY = -STARTLE_PUPILS_UP;
            brow = STARTLE_BROWS;
        } else if (st < STARTLE_SQUEEZE_END) {
            form = FaceForm.SQUEEZE;
            brow = STARTLE_SQUEEZE_BROWS;
        }
        // The lid takes whichever closes it more: the blink, or the droop from looking down and
        // idling.
        float lid = Math.max(shut, DOWN_LIDS * down + SPELL_LIDS * idle);
        float happy = content ? idle : 0f;
        // lower, slant, tilt, bags, blush, tears, sweat and anger all come from the three moods,
        // while smile and sparkle show only during a contented spell.
        return new Frame(age, new FaceShape[] {form, form, form}, wide, pupilX, pupilY, new float[] {lid, lid, lid},
                anger * .3f, happy, anger - upset * .5f, new float[] {brow, brow, brow},
                FaceLayer.snap(upset - anger, TILT_STEP), happy, exertion * .8f, exertion, upset, exertion, anger);
    }

    /** A random amount within {@code size} either way. */
    private float spread(float size) {
        // Uniform within [-size, size).
        return size * (2f * random.nextFloat() - 1f);
    }

    private static float share(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
