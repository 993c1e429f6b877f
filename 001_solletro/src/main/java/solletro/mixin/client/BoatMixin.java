/*
 * Steps the rowing animation at the end of each boat tick.
 */
package solletro.mixin.client;

import net.minecraft.world.entity.vehicle.Boat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.BoatPaddleAnimation;

/** Advances the rowing animation once per boat tick, after the paddles have moved. */
@Mixin(Boat.class)
public abstract class BoatMixin {
    /**
     * TAIL places the call after the boat's own tick has run, paddle movement included.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void solletro$tickPaddles(CallbackInfo callback) {
        BoatPaddleAnimation.tick((Boat) (Object) this);
    }
}
