package solletro.client.face;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import solletro.client.face.api.FaceHost;
import solletro.client.face.api.FacePose;
import solletro.client.face.api.FacePoses;
import solletro.client.face.api.Faces;

/** Per-player face lookups for the render hooks. */
public final class FaceStates {
    private FaceStates() {}

    /** The pose to draw this player's face with, or null when the host offers none. */
    public static FacePose pose(AbstractClientPlayer player, PlayerModel<?> model, float ageInTicks) {
        // Only a host that also implements FacePoses supplies poses.
        return player != null && Faces.host() instanceof FacePoses poses ? poses.pose(player, model, ageInTicks) : null;
    }

    public static boolean own(AbstractClientPlayer player) {
        // Identity with the client's local player; false while there is no local player.
        return player != null && player == Minecraft.getInstance().player;
    }

    /** Whether the face takes the hat layer: the settings allow it and the skin carries it. */
    static boolean withHat(boolean hatShown, ResourceLocation texture) {
        // Both the per-skin setting and the skin's own style must allow the hat layer.
        return FaceSettings.withHat(hatShown, FaceMarks.key(texture)) && FaceSkins.carriesHatLayer(texture);
    }

    /** The host's alpha for this avatar, or 1 without a host or player. */
    static float avatarAlpha(AbstractClientPlayer player) {
        FaceHost host = Faces.host();
        // Defaults to fully opaque without a host or player.
        return host != null && player != null ? host.avatarAlpha(player) : 1f;
    }
}
