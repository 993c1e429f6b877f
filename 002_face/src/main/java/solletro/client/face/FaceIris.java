/*
 * Looks up the Iris API by reflection on the first call only, then answers every later call from
 * the cached method and instance.
 */
package solletro.client.face;

import java.lang.reflect.Method;

/** Asks the Iris shader mod, when it is installed, whether it is drawing its shadow pass; reached through reflection. */
final class FaceIris {
    private static Object api;
    private static Method shadowPass;
    /** Set after the first lookup, so the lookup runs at most once. */
    private static boolean looked;

    private FaceIris() {}

    /** Whether a shader pack is drawing its shadow pass now; false without the mod. */
    static boolean shadowPass() {
        try {
            if (!looked) {
                looked = true;
                // The class, the method and then the instance are fetched in that order. If any
                // step throws, api stays null, and because looked is already set, every later call
                // returns false.
                Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi", true, FaceIris.class.getClassLoader());
                shadowPass = type.getMethod("isRenderingShadowPass");
                api = type.getMethod("getInstance").invoke(null);
            }
            // The reflective result arrives boxed and is unboxed to a primitive boolean.
            return api != null && (boolean) shadowPass.invoke(api);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException absent) {
            // A missing or different mod counts as no shadow pass, for the rest of the session.
            api = null;
            return false;
        }
    }
}
