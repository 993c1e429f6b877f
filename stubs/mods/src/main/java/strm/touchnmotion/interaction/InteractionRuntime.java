package strm.touchnmotion.interaction;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Touch & Motion's interaction runtime: which limb of which player holds what in an
 * interaction (such as "ButtonPress"). In the game a hand reaching the thing takes hold; here a run
 * says what is held.
 */
public final class InteractionRuntime {
    private static final Set<List<Object>> HELD = new HashSet<>();

    private InteractionRuntime() {}

    public static Boolean holds(UUID player, String interaction, Effector effector, Object target) {
        return HELD.contains(List.of(player, interaction, effector, target));
    }

    public static void hold(UUID player, String interaction, Effector effector, Object target) {
        HELD.add(List.of(player, interaction, effector, target));
    }
}
