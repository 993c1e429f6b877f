/*
 * Reworks raft paddle animation: after RaftModel.setupAnim, a frame from BoatPaddleAnimation is
 * applied to the shadowed left and right paddle parts, replacing the poses setupAnim gave them.
 * The rowing-time lookup inside animatePaddle is also redirected so that chest boats read the
 * opposite side's rowing time, negated.
 */
package solletro.mixin.client;

import net.minecraft.client.model.RaftModel;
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

@Mixin(RaftModel.class)
public abstract class RaftModelMixin {
    @Shadow
    @Final
    private ModelPart leftPaddle;

    @Shadow
    @Final
    private ModelPart rightPaddle;

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/vehicle/Boat;FFFFF)V", at = @At("TAIL"))
    private void solletro$paddles(Boat boat, float partial, float limbSwingAmount, float ageInTicks,
                                     float netHeadYaw, float headPitch, CallbackInfo ci) {
        BoatPaddleAnimation.Frame paddles = BoatPaddleAnimation.frame(boat, partial);
        // A null frame leaves the paddle poses exactly as setupAnim left them.
        if (paddles == null) {
            return;
        }
        BoatPaddleAnimation.apply(leftPaddle, paddles.left());
        BoatPaddleAnimation.apply(rightPaddle, paddles.right());
    }

    @Redirect(
            method = "animatePaddle",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/vehicle/Boat;getRowingTime(IF)F"
            )
    )
    private static float solletro$chestStroke(Boat boat, int side, float partial) {
        // For a chest boat the side index is swapped with 1 - side and the sign flipped; e.g. when
        // side 1 is animated and side 0 has a rowing time of 0.3, the result is -0.3. Any other
        // boat keeps the original call.
        return boat instanceof ChestBoat
                ? -boat.getRowingTime(1 - side, partial)
                : boat.getRowingTime(side, partial);
    }
}
