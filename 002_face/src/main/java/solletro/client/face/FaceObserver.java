/*
 * Keeps one FaceReactions per player in a weak map. Each frame it feeds that FaceReactions the
 * pose's clock, the head's angles and the player's hurt, swing and walking state.
 */
package solletro.client.face;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

import solletro.client.face.api.FacePose;

/** Watches each drawn player and keeps its expression going, one {@link FaceReactions} per player. */
final class FaceObserver {
    /** Let go with the player. */
    private static final Map<AbstractClientPlayer, FaceReactions> FACES = new WeakHashMap<>();

    private FaceObserver() {}

    /** This frame's expression of the player: its clock from the pose, its head as the model is posed, and what it does. */
    static FaceReactions.Frame frame(FacePose state, AbstractClientPlayer player, PlayerModel<AbstractClientPlayer> model) {
        // The seed comes from the player's UUID, so a player's blinks and spells follow the same
        // random sequence whenever its FaceReactions is made afresh.
        FaceReactions face = FACES.computeIfAbsent(player, key -> new FaceReactions(key.getUUID().getLeastSignificantBits()));
        // The head's turn and tilt as the model is posed, in degrees; a whole turn looks the same as none.
        float yaw = Mth.wrapDegrees(model.head.yRot * Mth.RAD_TO_DEG), pitch = Mth.wrapDegrees(model.head.xRot * Mth.RAD_TO_DEG);
        // hurtTime above zero counts as hurt for as long as it runs; FaceReactions reacts only to
        // its start.
        return face.frame(state.ageInTicks(), yaw, pitch, player.hurtTime > 0, player.swinging, player.walkAnimation.speed());
    }
}
