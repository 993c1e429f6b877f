package solletro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;

import solletro.client.PlayerAnimationEngine;
import solletro.client.StudioPreview;
import solletro.client.animation.ModelPose;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.SpatialGuiSettings;

/** Renders torso attachments relative to the posed body. */
public final class LegacyTorsoAttachments {
    private LegacyTorsoAttachments() {}

    /** Whether torso attachments of this player should follow the posed body. */
    public static boolean active(AbstractClientPlayer player) {
        Minecraft client = Minecraft.getInstance();
        // && binds tighter than ||, so FULL mode with posesAvatar is enough by itself. The
        // first-person exclusion applies only to the animation branch. Spectators and GUI dolls
        // are always excluded.
        return player != null && !player.isSpectator()
                && !AvatarRenderStateTracker.inGuiDoll() && (
                SpatialGuiSettings.mode() == SpatialGuiSettings.Mode.FULL
                        && SpatialGuiCompat.posesAvatar(player)
                // Animations are playing, except for the local player in first person.
                || (PlayerAnimationEngine.hasPlayerAnimations() || StudioPreview.active())
                        && (player != client.player
                                || !client.options.getCameraType().isFirstPerson()));
    }

    /** Runs {@code render} inside the body part's transform. */
    public static void body(PoseStack stack, ModelPart body, Runnable render) {
        stack.pushPose();
        // Popping in finally keeps the stack balanced even if render throws.
        try {
            body.translateAndRotate(stack);
            render.run();
        } finally {
            stack.popPose();
        }
    }

    /** Renders the cape in the body's transform, adjusted while crouching, and restores its pose afterward. */
    public static void cape(PoseStack stack, ModelPart body, ModelPart cape,
                            boolean crouching, boolean chestOccupied, Runnable render) {
        // The pose is captured before the crouch nudge so the offsets do not build up from frame
        // to frame.
        ModelPose restore = ModelPose.capture(cape);
        try {
            if (crouching) {
                // An occupied chest slot lifts the cape less, by 1.65 instead of 1.85.
                cape.y -= chestOccupied ? 1.65F : 1.85F;
                cape.z -= 1.4F;
            }
            body(stack, body, render);
        } finally {
            restore.apply(cape);
        }
    }
}
