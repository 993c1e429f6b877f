/*
 * Hooks the boat model so that BoatPaddleAnimation can override both paddle poses after vanilla
 * setup runs. It also changes which rowing time chest boats pass to the vanilla paddle animation.
 * Other boats keep the vanilla stroke timing.
 */
package solletro.mixin.client;

import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.BoatPaddleAnimation;

/** Lets BoatPaddleAnimation pose the boat paddles. */
@Mixin(BoatModel.class)
public abstract class BoatModelMixin {
    @Shadow @Final private ModelPart leftPaddle;
    @Shadow @Final private ModelPart rightPaddle;

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/vehicle/Boat;FFFFF)V",
            at = @At("TAIL"))
    private void solletro$paddles(Boat boat, float partial, float limb, float age,
                                     float yaw, float pitch, CallbackInfo ci) {
        BoatPaddleAnimation.Frame frame = BoatPaddleAnimation.frame(boat, partial);
        if (frame == null) return; // no custom frame: keep the vanilla pose
        // Injected at TAIL, so these values replace the ones vanilla setupAnim has just set on the
        // same parts.
        BoatPaddleAnimation.apply(leftPaddle, frame.left());
        BoatPaddleAnimation.apply(rightPaddle, frame.right());
    }

    /** Chest boats use the opposite side's rowing time, negated. */
    @Redirect(method = "animatePaddle",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/vehicle/Boat;getRowingTime(IF)F"))
    private static float solletro$chestStroke(Boat boat, int side, float partial) {
        // 1 - side maps 0 to 1 and 1 to 0; every other boat type calls through with its original
        // arguments.
        return boat instanceof ChestBoat
                ? -boat.getRowingTime(1 - side, partial)
                : boat.getRowingTime(side, partial);
    }
}
