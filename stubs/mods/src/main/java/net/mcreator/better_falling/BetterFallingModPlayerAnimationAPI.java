/*
 * Weak keys drop players once they are unreachable.
 */
package net.mcreator.better_falling;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

/** Stand-in for Better Falling's player animations: the animation each player plays now, which a run sets. */
public class BetterFallingModPlayerAnimationAPI {
    public static final Map<Player, String> active_animations = new WeakHashMap<>();
}
