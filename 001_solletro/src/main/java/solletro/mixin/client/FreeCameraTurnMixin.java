/*
 * Intercepts the mouse handler's call that turns the local player, and sends the mouse delta to
 * the shoulder camera while free camera is active, or to the player otherwise.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.camera.ShoulderCameraController;

/** While free look holds, the mouse turns the shoulder camera and not the player. */
@Mixin(MouseHandler.class)
public abstract class FreeCameraTurnMixin {
    /**
     * Only the turn call is wrapped, so dx and dy arrive already computed by turnPlayer.
     */
    @WrapOperation(method = "turnPlayer", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void solletro$turnFreeCamera(LocalPlayer player, double dx, double dy, Operation<Void> original) {
        // The check runs on each call, so a free-look toggle takes effect with the next mouse
        // movement, and the player's rotation is left alone meanwhile.
        if (ShoulderCameraController.isFreeCameraActive()) ShoulderCameraController.turnFreeCamera(dx, dy);
        else original.call(player, dx, dy);
    }
}
