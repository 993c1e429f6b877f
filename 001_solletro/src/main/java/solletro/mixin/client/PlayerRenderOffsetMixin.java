/*
 * Adds BoatRowingPose's rider offset to the player renderer's render offset, moving the drawn
 * model while the entity itself stays put.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.render.BoatRowingPose;

/** Moves a rowing player's model onto the boat's seat. */
@Mixin(PlayerRenderer.class)
public abstract class PlayerRenderOffsetMixin {
    @ModifyReturnValue(method = "getRenderOffset(Lnet/minecraft/client/player/AbstractClientPlayer;F)Lnet/minecraft/world/phys/Vec3;",
            at = @At("RETURN"))
    private Vec3 solletro$seat(Vec3 offset, AbstractClientPlayer player, float partialTick) {
        // The vanilla offset, such as the crouch offset, is kept and the rowing offset is added to
        // it; a zero vector from riderRenderOffset leaves the vanilla offset unchanged.
        return offset.add(BoatRowingPose.riderRenderOffset(player, partialTick));
    }
}
