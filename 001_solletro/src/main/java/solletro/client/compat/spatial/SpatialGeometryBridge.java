/*
 * Reads the panel basis and the cursor hit from Spatial's renderer by reflection and packs them
 * into a SpatialInteractionFrame. available() resolves every handle once. capture then walks the
 * renderer, the panel renderer, the quad basis and the cursor mapping, turns the mapped point into
 * fractions of the screen, and validates every number before building the frame. Any reflective
 * failure during capture switches the bridge off and logs a warning, so later captures return null
 * at once.
 */
package solletro.client.compat.spatial;

import java.lang.reflect.Method;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2d;
import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

/** Captures same-frame Spatial hotspot geometry without making its renderer types compile-time deps. */
public final class SpatialGeometryBridge {
    /**
     * checked makes the lookup run only once. available then caches its outcome, and a failed
     * capture can also clear it.
     */
    private static boolean checked;
    private static boolean available;
    private static Method renderer;
    private static Method inventory;
    private static Method quad;
    private static Method cylinder;
    private static Method center;
    private static Method right;
    private static Method up;
    private static Method width;
    private static Method height;
    private static Method sourceX;
    private static Method sourceY;
    private static Method map;
    private static Method config;
    private static Method scale;
    private static Method frame;

    private SpatialGeometryBridge() {
    }

    public static boolean available() {
        if (!checked) {
            checked = true;
            try {
                ClassLoader loader = SpatialGeometryBridge.class.getClassLoader();
                Class<?> client = Class.forName("org.tastytrash.spatialGUI.client.SpatialGUIClient", false, loader);
                renderer = client.getMethod("renderer");
                // Each handle below hangs off a return type found above it, so the lookups must
                // run in this order.
                frame = renderer.getReturnType().getMethod("frameCounter");
                inventory = panelRendererMethod(renderer.getReturnType());
                quad = inventory.getReturnType().getMethod("getQuadBasis");
                cylinder = inventory.getReturnType().getMethod("getCylinderBasis");
                Class<?> basis = quad.getReturnType();
                center = basis.getMethod("centerOffset");
                right = basis.getMethod("right");
                up = basis.getMethod("up");
                width = basis.getMethod("halfWidth");
                height = basis.getMethod("halfHeight");
                Class<?> mouse = Class.forName("org.tastytrash.spatialGUI.util.MouseHandlerUtil", false, loader);
                sourceX = mouse.getMethod("getSourceX");
                sourceY = mouse.getMethod("getSourceY");
                Class<?> util = Class.forName("org.tastytrash.spatialGUI.util.RenderUtil", false, loader);
                // The mapping method is matched on two doubles and on the basis class taken from
                // getQuadBasis.
                map = util.getMethod("getQuadScreenPosition", double.class, double.class, basis);
                config = Class.forName("org.tastytrash.spatialGUI.config.ConfigManager", false, loader)
                        .getMethod("config");
                scale = config.getReturnType().getMethod("getEffectiveGuiScale");
                available = true;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError absent) {
                available = false;
            }
        }
        return available;
    }

    /** Looks up the panel renderer, falling back to its older getInventoryRenderer name. */
    static Method panelRendererMethod(Class<?> rendererType) throws NoSuchMethodException {
        try {
            return rendererType.getMethod("getWorldScreenRenderer");
        } catch (NoSuchMethodException legacy) {
            return rendererType.getMethod("getInventoryRenderer");
        }
    }

    /** Rejects cylinders, absent hits, or zero-sized layouts rather than assigning blind coordinates. */
    public static SpatialInteractionFrame capture(Screen screen, Vec3 camera) {
        return capture(screen, camera, null, null);
    }

    /** Maps the given physical cursor position, or Spatial's own cursor source where null. */
    public static SpatialInteractionFrame capture(Screen screen, Vec3 camera, Double physicalX, Double physicalY) {
        return capture(screen, camera, physicalX, physicalY, false);
    }

    /** Captures only the Spatial planar basis, with the hit placed at the panel centre. */
    public static SpatialInteractionFrame geometry(Screen screen, Vec3 camera) {
        return capture(screen, camera, null, null, true);
    }

    private static SpatialInteractionFrame capture(
            Screen screen, Vec3 camera, Double physicalX, Double physicalY, boolean geometryOnly) {
        // A zero-sized screen is rejected here because u and v divide by its width and height.
        if (!available() || screen.width <= 0 || screen.height <= 0) {
            return null;
        }
        try {
            Object render = renderer.invoke(null);
            Object panel = inventory.invoke(render);
            // A non-null cylinder basis means the panel is curved, and only the planar quad is
            // mapped.
            if (cylinder.invoke(panel) != null) {
                return null;
            }
            Object basis = quad.invoke(panel);
            if (basis == null) {
                return null;
            }
            Vector2d mapped = (Vector2d) map.invoke(null,
                    physicalX == null ? sourceX.invoke(null) : physicalX,
                    physicalY == null ? sourceY.invoke(null) : physicalY, basis);
            // Without a hit, only the geometry-only path continues, since it replaces the point
            // anyway.
            if (mapped == null && !geometryOnly) {
                return null;
            }
            double guiScale = ((Number) scale.invoke(config.invoke(null))).doubleValue();
            if (geometryOnly) {
                // Placing the point at half the scaled screen size yields u and v of exactly 0.5.
                mapped = new Vector2d(screen.width * guiScale * 0.5, screen.height * guiScale * 0.5);
            }
            // The mapped point is in scaled pixels: with width 480 and GUI scale 2, a mapped x of
            // 480 gives u = 480 / 2 / 480 = 0.5.
            double u = mapped.x / guiScale / screen.width;
            double v = mapped.y / guiScale / screen.height;
            double halfWidth = ((Number) width.invoke(basis)).doubleValue();
            double halfHeight = ((Number) height.invoke(basis)).doubleValue();
            Vec3 offset = vector(center.invoke(basis));
            Vec3 across = vector(right.invoke(basis));
            Vec3 vertical = vector(up.invoke(basis));
            // The negated comparisons also reject NaN, and a non-finite sum catches any infinite
            // or NaN input. A frame is therefore built only with finite axes, and with u and v
            // inside the unit square.
            if (!(guiScale > 0.0) || !(halfWidth > 0.0)
                    || !(halfHeight > 0.0) || !Double.isFinite(u + v + halfWidth + halfHeight) || !finite(offset)
                    || !finite(across) || !finite(vertical)
                    || u < 0.0 || u > 1.0 || v < 0.0 || v > 1.0) {
                return null;
            }
            // The panel centre is stored in world space as the camera position plus Spatial's
            // centre offset, tagged with Spatial's frame counter.
            return new SpatialInteractionFrame(screen, ((Number) frame.invoke(render)).longValue(),camera.add(offset),
                    across, vertical, halfWidth, halfHeight, u, v);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            // Because checked stays set, available() keeps returning false, so no further capture
            // is tried.
            available = false;
            LoggerFactory.getLogger("punchy_moves").warn(
                    "Spatial FULL planar adapter failed; retaining BASIC gestures", failure);
            return null;
        }
    }

    private static Vec3 vector(Object value) {
        // Spatial's basis vectors are JOML floats; they are widened into a Minecraft Vec3.
        Vector3f v = (Vector3f) value;
        return new Vec3(v.x, v.y, v.z);
    }

    private static boolean finite(Vec3 v) {
        // Any NaN or infinite component makes the sum non-finite, so one test covers all three.
        return Double.isFinite(v.x + v.y + v.z);
    }
}
