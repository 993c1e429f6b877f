/*
 * Connects the face engine to the mod. The avatar's transparency comes from the shoulder camera. A
 * player's face pose is the same render state that the body and held items read, fetched through
 * AvatarRenderStateTracker, so a model already read this frame is not read again.
 */
package solletro.client.render;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;

import solletro.client.camera.ShoulderCameraController;
import solletro.client.face.api.FaceHost;
import solletro.client.face.api.FacePose;
import solletro.client.face.api.FacePoses;

/** The mod as the face engine's host: each player's pose is its render state for the frame. */
public final class PlayerFaceHost implements FaceHost, FacePoses {
    @Override
    public float avatarAlpha(AbstractClientPlayer player) {
        // The local avatar fades when the shoulder camera crowds it, and its face with it.
        return ShoulderCameraController.avatarAlpha(player);
    }

    @Override
    public FacePose pose(AbstractClientPlayer player, PlayerModel<?> model, float ageInTicks) {
        // ageInTicks minus tickCount leaves the partial tick of the frame.
        return AvatarRenderStateTracker.stateFor(player, model, ageInTicks - player.tickCount);
    }
}
