/*
 * Decides whether Spatial-GUI's FULL mode should use a shoulder-side panel for the open container
 * screen. If it should, builds Spatial-GUI's transform record by reflection. active() gates
 * everything: it resolves all reflective handles once and blocks on settings, editor preview and
 * close state. panel() then combines the FOV-derived distance, the handedness side and a
 * readability scale into the new layout. Any reflective failure sets a shared flag, and from then
 * on Spatial-GUI's own layout is used.
 */
package solletro.client.compat.spatial;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.HumanoidArm;

import org.slf4j.LoggerFactory;

import solletro.client.compat.SpatialGuiSettings;

/** Adapts Spatial-GUI's layout for the already-open container screen. */
public final class SpatialLayoutCoordinator {
    /**
     * Reflective handles into Spatial-GUI, resolved together on the first active() call that
     * passes the settings checks.
     */
    private static Constructor<?> layout;
    private static Method config, previewing, layoutDistance;
    private static Field mirrorSetting, userScale, baselineFov;
    /**
     * Per-frame FOV cache, where NaN means not yet computed this frame.
     */
    private static float frameFov = Float.NaN;
    /**
     * Once true, active() returns false and panel() returns its argument for the rest of the
     * session.
     */
    private static boolean failed;
    /**
     * The last decision made while not closing, which is replayed during Spatial-GUI's closing
     * phase.
     */
    private static boolean closingLayout;
    public static boolean cameraHeightHook;

    private SpatialLayoutCoordinator() {}

    public static boolean active() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || !client.player.isAlive()
                || SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL
                || !SpatialGuiSettings.enabled(SpatialGuiSettings.Option.SHOULDER_CAMERA)
                || !SpatialApiAdapter.available() || failed) return false;
        try {
            // Every handle is looked up in one pass, so a missing class or member throws here and
            // marks the adapter failed before any handle is used.
            if (layout == null) {
                layout = Class.forName("org.tastytrash.spatialGUI.util.RenderUtil$ScreenTransformConfig")
                        .getConstructor(float.class, float.class, float.class, float.class, float.class, float.class);
                layoutDistance = layout.getDeclaringClass().getMethod("distance");
                config = Class.forName("org.tastytrash.spatialGUI.config.ConfigManager").getMethod("config");
                mirrorSetting = config.getReturnType().getField("mirrorThirdPerson");
                userScale = config.getReturnType().getField("screenScale");
                baselineFov = config.getReturnType().getField("autoScaleBaselineFov");
                previewing = Class.forName("org.tastytrash.spatialGUI.editor.EditorMode").getMethod("previewing");
                Class<?> camera = Class.forName("org.tastytrash.spatialGUI.util.CameraUtil");
                // These lookups only check that the methods exist; a missing one throws
                // NoSuchMethodException and disables the adapter.
                camera.getMethod("calculateAutoFovDistance", float.class, boolean.class);
                camera.getMethod("calculateAutoFovSideOffset", float.class, boolean.class);
            }
            // The layout editor's preview keeps Spatial-GUI's own layout.
            if (Boolean.TRUE.equals(previewing.invoke(null))) return false;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            failed = true;
            return false;
        }
        // While Spatial-GUI is closing, keep the last decision.
        if (SpatialApiAdapter.closing()) return closingLayout;
        // The layout applies only when Spatial-GUI is in third person and is showing the same
        // screen the client has open, and that screen is a container screen.
        closingLayout = SpatialApiAdapter.thirdPerson() && SpatialApiAdapter.screen() == client.screen
                && client.screen instanceof AbstractContainerScreen;
        return closingLayout;
    }

    public static float distance() {
        return distanceForFov(effectiveFov());
    }

    public static void beginFrame() {
        // Clears the cache so the first effectiveFov() call of the new frame reads the camera
        // again.
        frameFov = Float.NaN;
    }

    public static float effectiveFov() {
        if (!Float.isFinite(frameFov)) {
            Minecraft client = Minecraft.getInstance();
            Camera camera = client.gameRenderer.getMainCamera();
            frameFov = LegacyCameraFov.current(camera);
            // The negated range test also rejects NaN, falling back to the FOV option value.
            if (!(frameFov > 1f && frameFov < 179f)) frameFov = client.options.fov().get();
        }
        return frameFov;
    }

    public static float distanceForFov(double fov) {
        // The result is 0.95 divided by tan(fov/2), clamped to [0.95, 4.5]. For example, fov 70
        // gives 0.95/0.700 ≈ 1.357, while any fov of 90 or more gives 0.95.
        return (float) Math.max(0.95, Math.min(4.5, 0.95 / Math.tan(Math.toRadians(fov * 0.5))));
    }

    /** Half the angle between the panel's top and bottom edges seen from this distance. */
    public static double pitchForDistance(float distance) {
        // For example, distance 1 gives atan(1.4) = 54.46° and atan(0.4) = 21.80°, so the result
        // is (54.46 − 21.80) / 2 ≈ 16.33°.
        return Math.toDegrees((Math.atan(1.4 / distance) - Math.atan(0.4 / distance)) * 0.5);
    }

    public static float scaleForDistance(float originalScale, float originalDistance, float newDistance) {
        // Summing the three inputs lets a single isFinite call reject NaN or infinity in any of
        // them. For example, scale 1 moved from distance 2 to distance 3 becomes 1.5.
        if (originalDistance <= 0.001f || newDistance <= 0f
                || !Float.isFinite(originalScale + originalDistance + newDistance))
            return originalScale;
        return originalScale * (newDistance / originalDistance);
    }

    /** Scales by distance, GUI height and the ratio of FOV tangents to the reference FOV. */
    public static float readableScale(float rawScale, float originalDistance, float newDistance,
                                      int guiHeight, double fov, double referenceFov) {
        float base = scaleForDistance(rawScale, originalDistance, newDistance);
        if (!(guiHeight > 0 && fov > 1 && fov < 179 && referenceFov > 1 && referenceFov < 179))
            return base;
        // A GUI height of 240 with fov equal to referenceFov leaves the base unchanged. A GUI
        // height of 480 doubles it, and a wider fov than the reference raises it by the tangent
        // ratio.
        return (float) (base * guiHeight / 240f
                * Math.tan(Math.toRadians(fov * 0.5))
                / Math.tan(Math.toRadians(referenceFov * 0.5)));
    }

    public static float side() {
        // The magnitude matches the minimum panel distance, but panel() uses only its sign. The
        // value is positive only for a left main arm with mirroring enabled.
        return Minecraft.getInstance().player.getMainArm() == HumanoidArm.LEFT
                && SpatialGuiSettings.enabled(SpatialGuiSettings.Option.MIRROR_LEFT_HANDED) ? 0.95f : -0.95f;
    }

    /** Returns a shoulder-side layout in place of Spatial-GUI's original, or the original when inactive. */
    public static Object panel(Object original) {
        if (!active() || original == null) return original;
        try {
            Object settings = config.invoke(null);
            // The third-person mirror setting flips the side.
            boolean mirror = mirrorSetting.getBoolean(settings);
            float sign = Math.signum(side()) * (mirror ? -1 : 1);
            // The panel sits 0.30 beyond the FOV distance, so fov 70 gives about 1.657. The same
            // value is passed to readableScale as the new distance, so the scale follows the moved
            // panel.
            float panelDistance = distance() + 0.30f;
            Object screen = SpatialApiAdapter.screen();
            // Screens without a known height use 240, which makes the GUI-height factor in
            // readableScale 1.
            int guiHeight = screen instanceof Screen gui ? gui.height : 240;
            float scale = readableScale(((Number) userScale.get(settings)).floatValue(),
                    ((Number) layoutDistance.invoke(original)).floatValue(), panelDistance,
                    guiHeight, effectiveFov(),
                    ((Number) baselineFov.get(settings)).doubleValue());
            // The sign chooses both the offset direction (±0.22) and the angle argument, which is
            // 160 when the sign is negative and 200 otherwise.
            return layout.newInstance(panelDistance, sign * 0.22f, -0.30f,
                    sign < 0 ? 160f : 200f, 0f, scale);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Setting failed here also makes later active() calls return false, so the shoulder
            // layout is not retried.
            failed = true;
            LoggerFactory.getLogger("punchy_moves")
                    .warn("Spatial FULL layout adapter unavailable", e);
            return original;
        }
    }
}
