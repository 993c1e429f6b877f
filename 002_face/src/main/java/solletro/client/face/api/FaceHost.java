package solletro.client.face.api;

import net.minecraft.client.player.AbstractClientPlayer;

/** What the host tells the face engine about each avatar. */
public interface FaceHost {
    /** How opaque the host draws this avatar, 0 to 1. */
    float avatarAlpha(AbstractClientPlayer player);
}
