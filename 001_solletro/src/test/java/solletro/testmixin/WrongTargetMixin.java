/*
 * Injects at the head of a method name that PlayerModel does not have, so the injection can never
 * apply. Loading this mixin is expected to make the client's start fail; the handler body is
 * empty.
 */
package solletro.testmixin;

import net.minecraft.client.model.PlayerModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A mixin whose target method does not exist, for the test that a wrong target fails the start. */
@Mixin(PlayerModel.class)
abstract class WrongTargetMixin {
    @Inject(method = "noSuchMethod", at = @At("HEAD"))
    private void solletro$never(CallbackInfo callback) {}
}
