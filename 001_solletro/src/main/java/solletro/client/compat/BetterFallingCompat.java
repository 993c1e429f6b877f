/*
 * Reports whether a player has an entry in another mod's static active-animations map, which is
 * read once by reflection at class initialization. If the class or field is missing, or the field
 * is not a Map, the map stays null and isAnimating always returns false.
 */
package solletro.client.compat;

import java.util.Map;

import net.minecraft.world.entity.player.Player;

public final class BetterFallingCompat {
    private static final Map<?, ?> ACTIVE_ANIMATIONS = findActiveAnimations();

    private BetterFallingCompat() {
    }

    public static boolean isAnimating(Player player) {
        // The Player object itself is the lookup key, and any non-null value counts as animating.
        return ACTIVE_ANIMATIONS != null && ACTIVE_ANIMATIONS.get(player) != null;
    }

    private static Map<?, ?> findActiveAnimations() {
        try {
            Class<?> api = Class.forName(
                    "net.mcreator.better_falling.BetterFallingModPlayerAnimationAPI");
            return api.getField("active_animations").get(null) instanceof Map<?, ?> active
                    ? active : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
            return null;
        }
    }
}
