/*
 * Hands out maps with weakly held keys, so an entry is dropped once nothing else strongly holds
 * its player. A WeakHashMap is not synchronized.
 */
package solletro.client.compat;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** Per-player bookkeeping shared with the Tweakeroo-era compat code: the statuses already reported for each player. */
public final class TweakerooCompat {
    private TweakerooCompat() {}

    /** A fresh map of each player's reported statuses; a player's entry goes with the player. */
    public static <K> Map<K, Set<String>> playerStates() {
        return new WeakHashMap<>();
    }
}
