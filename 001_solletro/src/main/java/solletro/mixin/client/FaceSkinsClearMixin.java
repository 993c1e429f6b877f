/*
 * Clears FaceSkins at the start of a resource-pack reload and at the start of leaving a level, so
 * face reads made before either are not reused after it.
 */
package solletro.mixin.client;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import solletro.client.face.FaceSkins;

/** The face reads of every skin are forgotten when resources reload and when the level is left. */
@Mixin(Minecraft.class)
public abstract class FaceSkinsClearMixin {
    /**
     * HEAD: the reads are cleared as the reload begins, before it completes.
     */
    @Inject(method = "reloadResourcePacks()Ljava/util/concurrent/CompletableFuture;", at = @At("HEAD"))
    private void solletro$clearOnReload(CallbackInfoReturnable<CompletableFuture<Void>> info) {
        FaceSkins.clear();
    }

    @Inject(method = "disconnect()V", at = @At("HEAD"))
    private void solletro$clearOnLeave(CallbackInfo info) {
        FaceSkins.clear();
    }
}
