/*
 * Wraps an optional pose mod's static methods, looked up by reflection once when constructed. The
 * constructor throws if any class or method is missing, so a caller that catches it can treat the
 * mod as absent. Every call invokes a static method with a null receiver. Most wrappers pass
 * reflective failures to the caller, setting swallows them and returns the fallback, and apply
 * rethrows them unchecked.
 */
package solletro.client.compat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;

/**
 * Touch & Motion's full-pose routine and settings, reached by reflection so that the mod stays
 * optional. Its pose class ({@code strm.touchnmotion.client.FullPose}) poses a player's parts,
 * named root, head, body, left_arm, right_arm, left_leg and right_leg, for one frame: begin, apply,
 * remember for its layers, carry onto another model, or suspend; and tells whether a model is a
 * customized (EMF) one it hooks itself. Its settings ({@code strm.touchnmotion.config.TouchConfig})
 * are booleans by key.
 */
public final class TouchMotionApi {
    /** The setting that turns Touch & Motion's compat with this mod on. */
    private static final String COMPAT_KEY = "compat.punchy_moves";
    private final Method customized, suspend, begin, apply, remember, carry, setting;

    /**
     * The function resolves each class name, which leaves the choice of class loader to the
     * caller. getMethod finds only public methods with these exact parameter types.
     */
    public TouchMotionApi(Function<String, Class<?>> classes) throws ReflectiveOperationException {
        Class<?> pose = classes.apply("strm.touchnmotion.client.FullPose");
        customized = pose.getMethod("customized", Object.class);
        suspend = pose.getMethod("suspend", UUID.class);
        begin = pose.getMethod("begin", UUID.class, Function.class);
        apply = pose.getMethod("apply", UUID.class, Function.class);
        remember = pose.getMethod("remember", UUID.class, Function.class, Matrix4f.class);
        carry = pose.getMethod("carry", UUID.class, Function.class);
        setting = classes.apply("strm.touchnmotion.config.TouchConfig").getMethod("get", String.class, boolean.class);
    }

    public boolean customized(Object model) throws ReflectiveOperationException {
        // A null or non-Boolean result counts as false.
        return Boolean.TRUE.equals(customized.invoke(null, model));
    }

    public boolean compatEnabled(boolean fallback) {
        return setting(COMPAT_KEY, fallback);
    }

    /** The boolean setting, or the fallback when it cannot be read. */
    public boolean setting(String key, boolean fallback) {
        try {
            // The fallback is also passed as the mod's own default. Any failure, including a null
            // result whose unboxing throws, returns the fallback here.
            return (Boolean) setting.invoke(null, key, fallback);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return fallback;
        }
    }

    public void suspend(UUID player) throws ReflectiveOperationException {
        suspend.invoke(null, player);
    }

    /** Starts the player's frame; the torso transform before Touch & Motion moves it. */
    public Matrix4f begin(UUID player, Function<String, ModelPart> parts) throws ReflectiveOperationException {
        // The untyped result is cast, so a different return type makes this throw
        // ClassCastException.
        return (Matrix4f) begin.invoke(null, player, parts);
    }

    /** Runs the full-pose routine on the parts; a failure comes back unchecked. */
    public void apply(UUID player, Function<String, ModelPart> parts) {
        try {
            apply.invoke(null, player, parts);
        } catch (InvocationTargetException e) {
            // Unwraps the invoked method's own exception, so callers see the original runtime
            // exception. A checked cause is wrapped once.
            throw e.getCause() instanceof RuntimeException runtime ? runtime : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void remember(UUID player, Function<String, ModelPart> parts, Matrix4f baseTorso) throws ReflectiveOperationException {
        remember.invoke(null, player, parts, baseTorso);
    }

    public void carry(UUID player, Function<String, ModelPart> parts) throws ReflectiveOperationException {
        carry.invoke(null, player, parts);
    }
}
