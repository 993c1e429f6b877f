/*
 * Looks up Spatial's static state methods by reflection on first use and reads them as plain
 * booleans, so the mod runs whether or not Spatial is present. available() resolves the handles
 * once, and any lookup or invocation failure sets a sticky failed flag. After that, every query
 * returns its inactive default. The renderer-based queries resolve separately and fall back on
 * error without disabling the adapter.
 */
package solletro.client.compat.spatial;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Runtime-optional reflective bridge to the Spatial GUI state API. */
public final class SpatialApiAdapter {
    private static final String API = "org.tastytrash.spatialGUI.api.SpatialGUIAPI";
    private static boolean initialized;
    private static boolean failed;
    private static Method active;
    private static Method thirdPerson;
    private static Method opening;
    private static Method closing;
    private static Method screen;
    private static Method renderer;
    private static Method anchoredYaw;

    private SpatialApiAdapter() {
    }

    public static boolean available() {
        if (!initialized) {
            initialized = true;
            try {
                // Passing false skips running the API class's static initialiser during this
                // probe.
                Class<?> api = Class.forName(API, false, SpatialApiAdapter.class.getClassLoader());
                active = flag(api, "isActive");
                thirdPerson = flag(api, "isThirdPersonMode");
                opening = flag(api, "isOpeningScreen");
                closing = flag(api, "isClosingScreen");
                screen = api.getMethod("getCurrentScreen");
                // A non-static getCurrentScreen marks the adapter failed even though the flag
                // methods already resolved.
                if (!Modifier.isStatic(screen.getModifiers())) {
                    failed = true;
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
                failed = true;
            }
        }
        return !failed;
    }

    private static Method flag(Class<?> api, String name) throws NoSuchMethodException {
        Method method = api.getMethod(name);
        // Each flag must be static and return primitive boolean, because callers invoke it with a
        // null receiver and compare the result to Boolean.TRUE.
        if (!Modifier.isStatic(method.getModifiers()) || method.getReturnType() != boolean.class) {
            throw new NoSuchMethodException(name + " must be static boolean");
        }
        return method;
    }

    private static Object read(Method method) {
        if (!available()) {
            return null;
        }
        try {
            return method.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
            // One failed call disables every later read, not just reads through this method.
            failed = true;
            return null;
        }
    }

    public static boolean active() {
        // A null result from read counts as false.
        return available() && Boolean.TRUE.equals(read(active));
    }

    public static boolean thirdPerson() {
        return available() && Boolean.TRUE.equals(read(thirdPerson));
    }

    public static boolean opening() {
        return available() && Boolean.TRUE.equals(read(opening));
    }

    public static boolean closing() {
        return available() && Boolean.TRUE.equals(read(closing));
    }

    public static float anchoredYaw(float fallback) {
        if (!available()) {
            return fallback;
        }
        try {
            // The handles are cached after the first complete lookup. If the second lookup throws,
            // anchoredYaw stays null and the next call retries.
            if (anchoredYaw == null) {
                renderer = Class.forName("org.tastytrash.spatialGUI.client.SpatialGUIClient").getMethod("renderer");
                anchoredYaw = renderer.getReturnType().getMethod("anchoredYaw");
            }
            return ((Number) anchoredYaw.invoke(renderer.invoke(null))).floatValue();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError absent) {
            return fallback;
        }
    }

    public static boolean cameraClosing() {
        if (!available()) {
            return false;
        }
        try {
            // Unlike anchoredYaw, this looks the methods up on every call and uses the renderer's
            // runtime class.
            Object renderer = Class.forName("org.tastytrash.spatialGUI.client.SpatialGUIClient")
                    .getMethod("renderer").invoke(null);
            return Boolean.TRUE.equals(renderer.getClass().getMethod("isClosingWithCameraTransition").invoke(renderer));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError absent) {
            return false;
        }
    }

    public static Object screen() {
        return available() ? read(screen) : null;
    }
}
