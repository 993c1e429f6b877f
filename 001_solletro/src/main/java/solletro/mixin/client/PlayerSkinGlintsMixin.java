/*
 * For a player drawn with a PlayerModel, replaces the skin location the living-entity renderer
 * builds its render type from with the texture FaceGlints picks for the player's current face
 * pose.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.face.FaceGlints;
import solletro.client.face.FaceStates;
import solletro.client.face.api.FacePose;

/** The player model binds the face engine's copy of the skin, whose glints the face draws instead, whatever render type takes it. */
@Mixin(LivingEntityRenderer.class)
public abstract class PlayerSkinGlintsMixin {
    /**
     * The renderer's model, checked so that only player models get the face texture.
     */
    @Shadow
    protected EntityModel<?> model;

    @ModifyExpressionValue(method = "getRenderType", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;getTextureLocation(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/resources/ResourceLocation;"))
    private ResourceLocation solletro$glintedSkin(ResourceLocation skin, LivingEntity entity) {
        // Other entities and other models keep the vanilla skin; the pattern casts bind player and
        // playerModel for the rest of the method.
        if (!(entity instanceof AbstractClientPlayer player) || !(model instanceof PlayerModel<?> playerModel)) return skin;
        // The same age the renderer poses the model with: the partial tick of a frame whose entities are not frozen.
        float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        // Age in ticks with a fraction: tickCount 100 and partial tick 0.25 give 100.25.
        FacePose pose = FaceStates.pose(player, playerModel, player.tickCount + partialTick);
        // With no face pose the vanilla skin stays. Otherwise FaceGlints is told whether the hat
        // layer is visible and what FaceStates.own says of this player.
        return pose == null ? skin : FaceGlints.texture(pose, skin, playerModel.hat.visible, FaceStates.own(player));
    }
}
