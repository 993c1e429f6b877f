/*
 * While Spatial owns the camera, capture records the camera pose relative to the player, plus its
 * field of view. Once Spatial lets go or begins a closing transition, remaining yields a weight
 * that callers feed to position, yaw, pitch and fov to blend from that last pose to their own
 * target.
 */
package solletro.client.compat.spatial;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import solletro.client.camera.ShoulderCameraController;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.SpatialGuiSettings;

/** Blends from Spatial's last owned camera back to the playable camera when Spatial releases it. */
public final class SpatialCameraHandoff {
    private static Vec3 offset;
    private static float yaw;
    private static float pitch;
    private static float fov;
    private static long released;
    private static boolean owned;
    public static boolean computingTarget;

    /**
     * This is true while Spatial is closing with a captured pose and a custom shoulder camera;
     * from then on, capture stops sampling and remaining starts fading.
     */
    public static boolean direct() {
        return SpatialGuiSettings.mode() == SpatialGuiSettings.Mode.FULL && offset != null
                && (SpatialApiAdapter.closing() || SpatialApiAdapter.cameraClosing())
                && ShoulderCameraController.hasCustomCamera();
    }

    private SpatialCameraHandoff() {
    }

    /** Samples the camera, relative to the player, while Spatial still owns it. */
    public static void capture(Camera camera) {
        if (SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL) {
            offset = null;
            owned = false;
            released = 0L;
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) {
            offset = null;
            owned = false;
            return;
        }
        if (SpatialGuiCompat.ownsCamera() && !direct()) {
            // Storing the offset from the player, rather than the world position, lets the blended
            // camera follow the player while the fade runs.
            offset = camera.getPosition().subtract(client.player.position());
            yaw = camera.getYRot();
            pitch = camera.getXRot();
            owned = true;
            released = 0L;
            fov = LegacyCameraFov.current(camera);
        }
    }

    /** Weight of the captured camera, easing out over 0.4 seconds from the first released frame. */
    public static float remaining() {
        if (SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL) {
            return 0.0f;
        }
        if ((SpatialGuiCompat.ownsCamera() && !direct()) || offset == null) {
            return 0.0f;
        }
        // The release time is stamped on the first query after ownership ends, not at the moment
        // Spatial released.
        if (owned) {
            owned = false;
            released = System.nanoTime();
        }
        if (released == 0L) {
            return 0.0f;
        }
        float t = Mth.clamp((System.nanoTime() - released) / 400_000_000.0f, 0.0f, 1.0f);
        return 1.0f - t * t * (3.0f - 2.0f * t);
    }

    public static Vec3 position(Vec3 target, float weight) {
        return target.lerp(Minecraft.getInstance().player.position().add(offset), weight);
    }

    public static float yaw(float target, float weight) {
        // Wrapping takes the short arc: a target of 170 and a captured yaw of -170 give a
        // difference of 20, so weight 0.5 yields 180.
        return target + Mth.wrapDegrees(yaw - target) * weight;
    }

    public static float pitch(float target, float weight) {
        return Mth.lerp(weight, target, pitch);
    }

    public static float fov(float target) {
        // Calling remaining here can itself stamp the release time.
        return Mth.lerp(remaining(), target, fov);
    }
}
