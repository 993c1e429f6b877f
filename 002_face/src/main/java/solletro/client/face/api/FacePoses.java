package solletro.client.face.api;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;

/** A host that hands the face engine each player's pose. */
public interface FacePoses {
    /** This player's pose in the frame being drawn, or null for no face. */
    FacePose pose(AbstractClientPlayer player, PlayerModel<?> model, float ageInTicks);
}
