package solletro.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import solletro.client.face.api.FaceHost;
import solletro.client.face.api.FacePose;
import solletro.client.face.api.FacePoses;

/** The mod as the face engine's host: each player's pose is read from the player as it is drawn. */
public final class PlayerFaceHost implements FaceHost, FacePoses {
    record Pose(boolean isSpectator, ResourceLocation skinTexture, boolean isInvisibleToPlayer, boolean isInvisible,
                float ageInTicks) implements FacePose {}

    @Override
    public float avatarAlpha(AbstractClientPlayer player) {
        return 1f;
    }

    @Override
    public FacePose pose(AbstractClientPlayer player, PlayerModel<?> model, float ageInTicks) {
        return new Pose(player.isSpectator(), player.getSkin().texture(),
                player.isInvisibleTo(Minecraft.getInstance().player), player.isInvisible(), ageInTicks);
    }
}
