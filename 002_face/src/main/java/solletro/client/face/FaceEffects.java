package solletro.client.face;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Works out where the eye effects of one avatar stand in a frame: glow, glare and the two kinds of trail. Painting
 * them is left to {@link Scene#draw}; nothing in here touches the renderer.
 */
final class FaceEffects {
    /** Beyond this many blocks (scaled with the avatar) the eye effects are gone. */
    private static final float RANGE = 48f;
    /** Where the fade towards {@link #RANGE} begins. */
    private static final float FADE_FROM = 32f;
    /**
     * This is the dot of the face's forward with the direction to the viewer at which effects are
     * gone. FACING_FULL is the dot at which they are full.
     */
    private static final float FACING_GONE = 0.05f;
    private static final float FACING_FULL = 0.45f;
    /** Half the head's size in pixels, used to push an eye's light out of the head's box towards the viewer. */
    private static final float HEAD_REACH = 4.5f;
    /** Extra pixels kept between the pushed-out light and the head. */
    private static final float CLEAR = 0.4f;
    /** Radius in pixels of the ball around the head that trails are pushed out of. */
    private static final float HEAD_BALL = 7f;
    /** Height in pixels of the body's middle, the centre of the ellipsoid trails are pushed out of. */
    private static final float BODY_MIDDLE = 10f;
    /**
     * These are the semi-axes in pixels of the body ellipsoid that trails are pushed out of,
     * scaled by px.
     */
    private static final float BODY_WIDE = 9.5f;
    private static final float BODY_TALL = 18f;
    private static final float BODY_DEEP = 4.5f;

    /** Paths not asked after for this long, in nanoseconds, are dropped. */
    private static final long FORGET = 5_000_000_000L;
    /**
     * Multiplied by px, this gives the scale that the fade distances and the trails are measured
     * in.
     */
    private static final float BLOCK = 17.066668f;
    private static final float AT_CAMERA = 1e-4f;
    private static final int MOST_WAITING = 256;

    private static final Map<Long, Paths> PATHS = new HashMap<>();

    /** Scenes held back to be drawn later, at most {@link #MOST_WAITING}, one per avatar. */
    private static final List<Scene> WAITING = new ArrayList<>();
    /** True once waiting scenes have been taken; from then on scenes in the world are held back. */
    private static boolean taken;
    private static boolean worldPass;
    private static boolean worldPassSeen;
    private static int sinceSweep;

    private FaceEffects() {
    }

    /**
     * The space a scene is built in.
     *
     * @param world   whether the avatar is drawn in the world rather than as a doll
     * @param toWorld the turn from drawing space to world space, or {@code null} when they are the same
     */
    record View(boolean world, double x, double y, double z, Quaternionf toWorld, Vector3f right, Vector3f up) {
        static final View DOLL = new View(false, 0.0, 0.0, 0.0, null, new Vector3f(1f, 0f, 0f),
            new Vector3f(0f, 1f, 0f));
    }

    /** The trails of one drawn avatar, one per eye. */
    private static final class Paths {
        final List<FaceTrail> eyes = new ArrayList<>();
        long seen;

        /**
         * The list grows on demand, so any index gets a trail, a fresh one if it is new.
         */
        FaceTrail eye(int index) {
            while (eyes.size() <= index) eyes.add(new FaceTrail());
            return eyes.get(index);
        }
    }

    /** @return brightness of one effect this frame, folding the steady strength, the pulse and night together */
    static float level(FaceStyle style, float age, float night) {
        return FaceFx.level(style.strength(), style.pulse(), age) * night;
    }

    /**
     * Holds back a scene drawn in the world once waiting scenes are being taken, replacing any earlier one of the
     * same avatar. It is drawn once the level is; a doll's scene is drawn at once.
     *
     * @return whether the scene was held back
     */
    static boolean later(Scene scene) {
        // Nothing is held back until takeWaiting has run once.
        if (scene.toViewer() == null && taken) {
            // Only one scene is kept per avatar; a newer one replaces the older.
            WAITING.removeIf(waiting -> waiting.avatar() == scene.avatar());
            // When the list is at the cap, the oldest scene is dropped.
            if (WAITING.size() >= MOST_WAITING) WAITING.remove(0);
            WAITING.add(scene);
            return true;
        }
        return false;
    }

    static void worldPass(boolean drawing) {
        worldPass = drawing;
        // worldPassSeen is sticky. Until a world pass has been seen, insideWorld and outsideWorld
        // are both false.
        worldPassSeen |= drawing;
    }

    static boolean outsideWorld() {
        return worldPassSeen && !worldPass;
    }

    static boolean insideWorld() {
        return worldPassSeen && worldPass;
    }

    /**
     * Whether {@code drawn} lies within {@code reach} of the point, and is not at the camera unless the point is too.
     */
    static boolean placed(Vector3f drawn, float x, float y, float z, float reach) {
        // Squared distances avoid a root. A drawn point at the origin counts only when the point
        // asked about is there too.
        return drawn.distanceSquared(x, y, z) <= reach * reach
            && (drawn.lengthSquared() > AT_CAMERA || x * x + y * y + z * z <= AT_CAMERA);
    }

    static Matrix4f viewRotation(Vector3fc forward, Vector3fc up) {
        return new Matrix4f().setLookAlong(forward, up);
    }

    /** Hands over the scenes held back so far and leaves none waiting. */
    static List<Scene> takeWaiting() {
        taken = true;
        // Taking the scenes also ends the world pass.
        worldPass = false;
        if (WAITING.isEmpty()) return List.of();
        // A copy is handed over, so scenes held back afterwards do not change it.
        List<Scene> scenes = new ArrayList<>(WAITING);
        WAITING.clear();
        return scenes;
    }

    /**
     * What a frame needs to paint one avatar's eye effects: the eye positions, their trails and the two lines across
     * the view the sprites lie along.
     *
     * @param toViewer {@code null} in the world; on the doll, the fixed direction towards the viewer
     */
    record Scene(int avatar, List<FaceFx.Eye> eyes, Paths paths, float seconds, float px,
                 float[] right, float[] up, float[] toViewer,
                 FaceTrail.Place place) {

        /** Paint this scene into {@code out}: glow and glare first, then each eye's ribbon and tracer. */
        void draw(FaceFx.Sink out) {
            // Glow and glare go first so that the trails are painted over them.
            FaceFx.bloom(out, eyes, right, up, px);
            FaceFx.glare(out, eyes, right, up, px);
            for (int i = 0; i < eyes.size(); i++) {
                FaceFx.Eye eye = eyes.get(i);
                FaceTrail trail = paths.eye(i);
                float ribbon = eye.ribbon();
                float tracer = eye.tracer();
                // Width grows with the root of the strength and the value after the colour grows
                // with the strength itself: ribbon 0.25 gives width 1.1 px and 0.1375.
                if (ribbon > 0f) trail.ribbon(out, place, seconds, .5f, 2.2f * (float) Math.sqrt(ribbon) * px, FaceFx.SOFT, eye.trail(), .55f * ribbon, toViewer);
                if (tracer > 0f) trail.ribbon(out, place, seconds, .9f, 1f * (float) Math.sqrt(tracer) * px, FaceFx.LINE, FaceFx.hot(eye.trail()), .8f * tracer, toViewer);
            }
        }
    }

    /**
     * Reads where each eye's effects stand for this view and feeds the trails. Nothing is painted here.
     *
     * @param head the head bone in the frame's space
     * @param body the body bone in the frame's space
     * @return the scene, or {@code null} when there are no effects to show
     */
    static Scene scene(int avatar, FaceStyle style, FaceRig rig, FaceReactions.Frame face, FacePalette palette,
                       boolean onTop, Matrix4f head, Matrix4f body, View view, int alpha, float level) {
        int effects = style.effects();
        if (effects == 0 || level <= 0f || FaceIris.shadowPass()) return null;

        Vector3f forward = head.transformDirection(0f, 0f, -1f, new Vector3f()).normalize();
        Vector3f across = head.transformDirection(1f, 0f, 0f, new Vector3f()).normalize();
        Vector3f down = head.transformDirection(0f, 1f, 0f, new Vector3f()).normalize();
        Vector3f middle = head.transformPosition(0f, -0.25f, 0f, new Vector3f());
        // px is one skin pixel in frame units, because the head's x axis spans 16 pixels. An
        // unscaled head axis of length 1 gives px 0.0625.
        float px = new Vector3f(head.m00(), head.m01(), head.m02()).length() / 16f;
        // age counts twentieths of a second, so 40 gives 2 seconds.
        float seconds = face.age() / 20f;
        float blocks = px * BLOCK;

        // Paths are only kept when the style has a ribbon or a tracer.
        boolean paths = (effects & 0b1100) != 0;
        // Doubling gives one avatar an even key in the world and an odd one on the doll, so the
        // two trails never mix: avatar 7 gives 14 and 15. The long multiply cannot overflow int.
        long key = avatar * 2L + (view.world() ? 0L : 1L);
        // Without either bit a throwaway Paths is used, and nothing outlives this call.
        Paths avatarPaths = paths ? PATHS.computeIfAbsent(key, ignored -> new Paths()) : new Paths();
        avatarPaths.seen = System.nanoTime();
        // The sweep runs after the stamp above, so the entry just used is never dropped.
        sweep();

        List<FaceFx.Eye> eyes = new ArrayList<>();
        Vector3f at = new Vector3f();
        Vector3f ahead = new Vector3f();
        // The head ball and the body ellipsoid the trails are pushed out of, in world space.
        Vector3f ball = onPath(view, new Vector3f(middle));
        Vector3f egg = onPath(view, body.transformPosition(0f, BODY_MIDDLE / 16f, 0f, new Vector3f()));
        float[] eggA = array(onPath(view, body.transformDirection(1f, 0f, 0f, new Vector3f()).normalize())
            .mul(BODY_WIDE * px));
        float[] eggB = array(onPath(view, body.transformDirection(0f, 1f, 0f, new Vector3f()).normalize())
            .mul(BODY_TALL * px));
        float[] eggC = array(onPath(view, body.transformDirection(0f, 0f, 1f, new Vector3f()).normalize())
            .mul(BODY_DEEP * px));
        // This is -1 only on the doll when the head's down axis has no negative y, and NaN counts
        // there too. Everywhere else the trails rise with +1.
        float rising = !view.world() && !(down.y < 0f) ? -1f : 1f;

        // Trails drift backwards, away from the face; when the face looks straight up or down the body's back is used.
        Vector3f back = onPath(view, new Vector3f(forward).negate());
        back.y = 0f;
        // A horizontal length under 0.2 (0.04 squared) means the face looks nearly straight up or
        // down.
        if (back.lengthSquared() < 0.04f) {
            back = onPath(view, body.transformDirection(0f, 0f, 1f, new Vector3f()).normalize());
            back.y = 0f;
        }
        back.normalize();
        Vector3f outward = onPath(view, new Vector3f(across));
        outward.y = 0f;
        outward.normalize();

        for (int i = 0; i < rig.eyes().size(); i++) {
            FaceRig.Eye part = rig.eyes().get(i);
            int side = FaceRig.side(part.col(), part.width());
            boolean hat = FaceLayer.onHatPlane(part, palette.fromHat(i)) || onTop;
            // The hat layer spans 9 pixels for its 8 cells, so its cells are 1.125 wide and its
            // box starts half a pixel further out.
            float cell = hat ? 1.125f : 1f;
            float left = hat ? -4.5f : -4f;
            float top = hat ? -8.5f : -8f;
            float front = hat ? -4.5f : -4f;

            // The light sits on the pupil when the eye has one, otherwise on the middle of the eye.
            boolean pupils = part.whiteCol() >= 0 && part.pupilWidth() > 0;
            float gx = pupils ? part.pupilCol() + part.pupilWidth() / 2f : part.col() + part.width() / 2f;
            float x = left + gx * cell
                + (pupils ? FaceRig.settled(rig.pupilShift(part, face.pupilX(), FaceTuning.PAST_EDGE)) * cell : 0f);
            float y = top + (part.row() + part.height() / 2f) * cell
                + (pupils ? FaceRig.settled(face.pupilY()) * cell : 0f);

            head.transformPosition(x / 16f, y / 16f, front / 16f, at);
            FaceShape form = face.form(side);
            // open is 0 when the drawn shape is closed. Otherwise it is 1 minus the lid clamped to
            // 0..1, so a lid of 0.3 gives 0.7.
            float open = form.drawn() && form.closed() ? 0f : 1f - Math.max(0f, Math.min(1f, face.lid(side)));
            float opaque = alpha / 255f;
            float distance = at.length();
            // This fade applies only in the world. Effects are full up to FADE_FROM * blocks from
            // the frame origin and gone from RANGE * blocks.
            float far = view.world() ? 1f - smooth(FADE_FROM * blocks, RANGE * blocks, distance) : 1f;
            Vector3f toViewer = view.world() ? new Vector3f(at).negate().normalize() : new Vector3f(0f, 0f, 1f);
            float facing = smooth(FACING_GONE, FACING_FULL, forward.dot(toViewer));

            FaceStyle.Light lighting = style.light(side);
            int glow = lighting.glowColor();
            // -1 means no colour of its own: glow falls back to the palette, and the trail falls
            // back to the glow.
            if (glow == -1) glow = palette.glow(i);
            int trail = lighting.trailColor();
            if (trail == -1) trail = glow;
            float ribbon = strength(lighting, 4, level);
            float tracer = strength(lighting, 8, level);

            // Pull the light towards the viewer until it clears the head's box.
            float reach = (Math.abs(across.dot(toViewer)) + Math.abs(down.dot(toViewer))
                + Math.abs(forward.dot(toViewer))) * HEAD_REACH * px;
            // pull is how far the light must move along toViewer to reach the box's near face,
            // never negative, plus CLEAR. An eye already past that face moves only CLEAR.
            float pull = Math.max(0f, reach - new Vector3f(at).sub(middle).dot(toViewer)) + CLEAR * px;
            eyes.add(new FaceFx.Eye(at.x + toViewer.x * pull, at.y + toViewer.y * pull, at.z + toViewer.z * pull,
                open * opaque * far * facing, glow, trail, strength(lighting, 1, level), strength(lighting, 2, level),
                ribbon, tracer));

            if (ribbon > 0f || tracer > 0f) {
                // The trail starts just in front of the eye.
                head.transformPosition(x / 16f, y / 16f, (front - .6f) / 16f, ahead);
                // Trail points are kept in world space so they stay where they were left as the
                // view moves.
                Vector3f world = view.toWorld() != null ? view.toWorld().transform(new Vector3f(ahead)) : ahead;
                FaceTrail path = avatarPaths.eye(i);
                // The sign of x pushes each eye's trail out to its own side. An eye at x 0 drifts
                // only backwards.
                float out = Math.signum(x) * .9f;
                path.add(view.x() + world.x, view.y() + world.y, view.z() + world.z, seconds, open * opaque * far,
                    Math.max(.5f, .9f), blocks, back.x * .5f + outward.x * out, rising * 1f,
                    back.z * .5f + outward.z * out);
                path.pushOut(view.x() + ball.x, view.y() + ball.y, view.z() + ball.z, HEAD_BALL * px);
                path.pushOut(view.x() + egg.x, view.y() + egg.y, view.z() + egg.z, eggA, eggB, eggC);
            }
        }

        // Trail points are stored in world space; the place brings them back into drawing space.
        Quaternionf toView = view.toWorld() == null ? null : new Quaternionf(view.toWorld()).conjugate();
        FaceTrail.Place place = (x, y, z, to) -> {
            // The subtraction is done in double before narrowing, so large world coordinates keep
            // float precision near the view.
            Vector3f p = new Vector3f((float) (x - view.x()), (float) (y - view.y()), (float) (z - view.z()));
            if (toView != null) toView.transform(p);
            to[0] = p.x;
            to[1] = p.y;
            to[2] = p.z;
        };
        return new Scene(avatar, eyes, avatarPaths, seconds, px, array(view.right()), array(view.up()),
            view.world() ? null : new float[]{0f, 0f, 1f}, place);
    }

    private static float strength(FaceStyle.Light light, int effect, float level) {
        return (light.effects() & effect) != 0 ? level * light.strength(effect) : 0f;
    }

    private static Vector3f onPath(View view, Vector3f v) {
        return view.toWorld() != null ? view.toWorld().transform(v) : v;
    }

    private static float[] array(Vector3f v) {
        return new float[]{v.x, v.y, v.z};
    }

    static float smooth(float from, float to, float value) {
        float share = Math.max(0f, Math.min(1f, (value - from) / (to - from)));
        // This is smoothstep: share 0.25 gives 0.15625 and 0.5 gives 0.5, and beyond the range it
        // holds at 0 or 1.
        return share * share * (3f - 2f * share);
    }

    /** Every 600 calls, drops the paths not asked after for {@link #FORGET}. */
    private static void sweep() {
        // The sweep runs once every 600 calls, not on each call.
        if (++sinceSweep < 600) return;
        sinceSweep = 0;
        long now = System.nanoTime();
        Iterator<Paths> it = PATHS.values().iterator();
        while (it.hasNext()) {
            // Taking the difference of nanoTime values stays correct across wrap-around, where
            // comparing the values directly would not.
            if (now - it.next().seen > FORGET) it.remove();
        }
    }
}
