package solletro.mixin.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.PlayerAnimationEngine;
import solletro.client.PlayerPoseState;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.BoatRowingPose;
import solletro.client.render.PlayerModelRoot;

/**
 * Finishes the player pose at the end of setupAnim, with a high priority so it applies after
 * other mixins on the player model.
 */
@Mixin(value = PlayerModel.class, priority = 3000)
public abstract class PackPoseFinishMixin {

    @Inject(
            method =
                    "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL"))
    private void solletro$finishPack(
            LivingEntity livingEntity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo callback) {
        // ageInTicks minus tickCount leaves the partial tick, e.g. 120.4 - 120 = 0.4.
        if (livingEntity instanceof AbstractClientPlayer player) {
            PlayerModel<?> model = (PlayerModel) (Object) this;
            PlayerPoseState state = AvatarRenderStateTracker.stateFor(
                    player, model, ageInTicks - player.tickCount);
            // When the spatial GUI or the rowing carries a pose, only the skin is synced. The engine
            // finish and pose memory are skipped.
            if (SpatialGuiCompat.carryPose(model, state) || BoatRowingPose.carry(model, state)) {
                PlayerModelRoot.syncSkin(model);
                return;
            }
            PlayerAnimationEngine.finishExternalPose(player, model, state);
            // Remembered after finishing, so the stored pose includes the engine's changes.
            SpatialGuiCompat.rememberPose(model, state);
        }
    }
}
