package solletro.client.face;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reads skin-layers-3d's head voxel size through reflection, without requiring that mod to be installed. */
public final class FaceVoxels {
    /** Head top offset per unit of voxel size. */
    private static final float TOP = -4.04f;

    private static Class<?> injector;
    private static Method injectedMesh;
    private static Field config;
    /**
     * Set after the first lookup, so the reflection lookup runs at most once.
     */
    private static boolean looked;

    private FaceVoxels() {}

    /** skin-layers-3d's current head voxel size, or zero when the mod is absent or the part has no injected mesh. */
    public static float size(Object hatPart) {
        if (!find() || !injector.isInstance(hatPart)) {
            return 0f;
        }
        try {
            if (injectedMesh.invoke(hatPart) == null) {
                return 0f;
            }
            Object settings = config.get(null);
            // config is a static field, so it is read with a null owner; headVoxelSize is looked
            // up by name on each call.
            return settings.getClass().getField("headVoxelSize").getFloat(settings);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Treat a reflection failure as an unavailable addon. Returning zero keeps the vanilla path.
            injector = null;
            // Since looked stays true, find() keeps returning false after this for the rest of the
            // session.
            return 0f;
        }
    }

    /** The head top for the given voxel size. */
    public static float top(float voxelSize) {
        // For example, a voxel size of 1 gives -4 + -4.04 = -8.04, and size 0 gives the plain -4.
        return -4f + TOP * voxelSize;
    }

    private static boolean find() {
        if (!looked) {
            looked = true;
            try {
                ClassLoader context = Thread.currentThread().getContextClassLoader();
                ClassLoader loader = context != null ? context : FaceVoxels.class.getClassLoader();
                // Passing true runs the class's static initialisers as part of the lookup.
                injector = Class.forName("dev.tr7zw.skinlayers.accessor.ModelPartInjector", true, loader);
                injectedMesh = injector.getMethod("getInjectedMesh");
                // Any failure here leaves injector null, and find() reports false from then on.
                config = Class.forName("dev.tr7zw.skinlayers.SkinLayersModBase", true, loader).getField("config");
            } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
                // Any reflective mismatch simply disables the optional voxel extension.
                injector = null;
            }
        }
        return injector != null;
    }
}
