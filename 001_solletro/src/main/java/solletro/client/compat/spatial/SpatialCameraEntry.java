/*
 * Keeps a snapshot of the shoulder camera from the frames before Spatial takes the camera, and
 * replays it as the starting point of Spatial's entry transition. capture refreshes the snapshot
 * while Spatial does not own the camera, and begin decides whether the snapshot is fresh and
 * applies. end disarms it, and position and yaw substitute the snapshot only while seeding.
 * entryFov then eases out the gap between the captured field of view and the plain option over
 * Spatial's configured transition length.
 */
package solletro.client.compat.spatial;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import solletro.client.camera.ShoulderCameraController;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.SpatialGuiSettings;

/** Seeds Spatial's entry transition with the shoulder camera captured just before it took over. */
public final class SpatialCameraEntry {
    /**
     * Level and player are kept as object identities, so a snapshot from another world or player
     * is never replayed.
     */
    private static Vec3 source;
    private static Object level;
    private static Object player;
    private static float yaw;
    private static float pitch;
    private static float fov;
    private static float vanillaFov;
    private static long captured;
    private static long started;
    private static boolean armed;
    private static boolean seeding;
    private static double duration = 400.0;

    private SpatialCameraEntry() {
    }

    /** Captures before panel or transient-hand work can alter the fresh pre-open camera. */
    public static void capture(Camera camera) {
        if (SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL) {
            seeding = false;
            armed = false;
            started = 0L;
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) {
            armed = false;
            started = 0L;
            return;
        }
        // Once Spatial owns the camera the snapshot is frozen, so it holds the last pre-open
        // frame.
        if (!SpatialGuiCompat.ownsCamera()) {
            started = 0L;
            armed = ShoulderCameraController.isActive();
            if (!armed) {
                return;
            }
            source = camera.getPosition();
            yaw = camera.getYRot();
            pitch = camera.getXRot();
            fov = LegacyCameraFov.current(camera);
            // Scales the sample back to the FOV the plain option would give without the shoulder camera.
            vanillaFov = fov * client.options.fov().get() / ShoulderCameraController.effectiveFov();
            captured = System.nanoTime();
            level = client.level;
            player = client.player;
        }
    }

    public static boolean begin() {
        Minecraft client = Minecraft.getInstance();
        // Every condition must hold, including a snapshot younger than half a second, so a stale
        // capture is not used.
        seeding = SpatialGuiSettings.mode() == SpatialGuiSettings.Mode.FULL
                && armed && level == client.level && player == client.player
                && System.nanoTime() - captured < 500_000_000L && ShoulderCameraController.hasCustomCamera()
                && SpatialGuiCompat.ownsCamera() && SpatialApiAdapter.thirdPerson() && !SpatialApiAdapter.closing();
        if (seeding) {
            started = System.nanoTime();
            try {
                Object config = Class.forName("org.tastytrash.spatialGUI.config.ConfigManager")
                        .getMethod("config").invoke(null);
                // The duration is in milliseconds; entryFov converts it to nanoseconds.
                duration = ((Number) config.getClass().getField("transitionDurationMs").get(config)).doubleValue();
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                duration = 400.0;
            }
        }
        return seeding;
    }

    public static void end() {
        if (seeding) {
            // Only a snapshot that actually seeded is disarmed, so each capture seeds at most one
            // entry.
            armed = false;
        }
        seeding = false;
    }

    public static Vec3 position(Vec3 original) {
        return seeding ? source : original;
    }

    public static float yaw(float original) {
        return seeding ? yaw : original;
    }

    /** Pitch of the last captured entry camera. */
    public static float pitch() {
        return pitch;
    }

    public static float entryFov(float original) {
        if (SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL || started == 0L) {
            return original;
        }
        if (!SpatialGuiCompat.ownsCamera() || SpatialApiAdapter.closing()
                || SpatialApiAdapter.cameraClosing()) {
            return original;
        }
        // Math.max keeps the divisor at 1 ns or more, so a zero duration ends the fade at once
        // instead of dividing by zero.
        double t = Math.max(0.0, Math.min(1.0, (System.nanoTime() - started) / Math.max(1.0, duration * 1_000_000.0)));
        // Suppose the captured FOV is 80, the effective shoulder FOV is 80 and the option is 70.
        // That gives vanillaFov 70 and a gap of 10; halfway through, the smoothstep is 0.5 and 5
        // degrees are added.
        return original + (fov - vanillaFov) * (float) (1.0 - t * t * (3.0 - 2.0 * t));
    }
}
