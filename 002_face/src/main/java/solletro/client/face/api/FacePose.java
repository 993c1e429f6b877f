/*
 * Per-player, per-frame answers that the face engine reads before drawing: whether the player is a
 * spectator or hidden, which skin to read the face from, and the tick clock its expression
 * follows.
 */
package solletro.client.face.api;

import net.minecraft.resources.ResourceLocation;

/** One player as the host draws it this frame. */
public interface FacePose {
    boolean isSpectator();

    /** The skin the player is drawn with, or null for none. */
    ResourceLocation skinTexture();

    /** Whether the local player cannot see this player at all. */
    boolean isInvisibleToPlayer();

    /** Whether the player is invisible, though seen as a ghost. */
    boolean isInvisible();

    /** The player's age in ticks this frame, partial tick included: the clock the face's expression runs on. */
    float ageInTicks();
}
