package solletro.client.render;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelPart;

/** Thread-local flag marking whether a model part bake is for player armor. */
public final class PlayerArmorBakeScope {
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    private PlayerArmorBakeScope() {}

    /** Whether a player armor bake is in progress on this thread. */
    public static boolean active() {
        return ACTIVE.get();
    }

    /** Runs {@code bake} with the flag scoped to it, restoring any outer value on exit. */
    public static ModelPart bake(boolean active, Supplier<ModelPart> bake) {
        // The outer value is restored, so scopes nest: a bake(false) inside a bake(true) leaves
        // the flag true again on exit.
        boolean prior = ACTIVE.get();
        ACTIVE.set(active);
        try {
            return bake.get();
        } finally {
            ACTIVE.set(prior);
        }
    }
}
