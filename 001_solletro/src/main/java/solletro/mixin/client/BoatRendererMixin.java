/*
 * Changes the yaw a boat is rendered with, so chest boats face the way the rowing pose expects.
 */
package solletro.mixin.client;

import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import solletro.client.render.BoatRowingPose;

/** Draws chest hulls turned 180°, the way the rowing pose fits the rower to them. */
@Mixin(BoatRenderer.class)
public abstract class BoatRendererMixin {
    /**
     * ordinal 0 with argsOnly picks render's first float argument, the yaw, and replaces it at
     * HEAD, before anything reads it. hullRenderYaw is told whether the boat is a chest boat.
     */
    @ModifyVariable(method = "render(Lnet/minecraft/world/entity/vehicle/Boat;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private float solletro$hullYaw(float yaw, Boat boat) {
        return BoatRowingPose.hullRenderYaw(yaw, boat instanceof ChestBoat);
    }
}
