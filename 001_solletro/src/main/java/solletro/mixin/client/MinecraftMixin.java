package solletro.mixin.client;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import solletro.client.PlayerAnimationEngine;
import solletro.client.emote.EmoteKeybindManager;
import solletro.client.render.BoatRowingPose;
import solletro.client.ui.MissingMovesPackScreen;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    /** The missing-pack notice shows at most once a session. */
    @Unique
    private static boolean solletro$missingPackShown;

    /** Once per client tick, after the level has ticked, the players' playback advances and then the mod's keys act. */
    @Inject(method = "tick", at = @At("TAIL"))
    private void solletro$tick(CallbackInfo callback) {
        PlayerAnimationEngine.tick((Minecraft) (Object) this);
        EmoteKeybindManager.tick((Minecraft) (Object) this);
    }

    /** Once resources have loaded with no pack that animates players, the notice opens. */
    @Inject(method = "reloadResourcePacks", at = @At("RETURN"))
    private void solletro$missingPack(CallbackInfoReturnable<CompletableFuture<Void>> callback) {
        if (!solletro$missingPackShown && !PlayerAnimationEngine.hasPlayerAnimations()) {
            solletro$missingPackShown = true;
            ((Minecraft) (Object) this).setScreen(new MissingMovesPackScreen());
        }
    }

    /** Entering or leaving a level forgets every boat's rowing and every remembered rower. */
    @Inject(method = {"setLevel", "disconnect"}, at = @At("HEAD"))
    private void solletro$resetRowing(CallbackInfo callback) {
        BoatRowingPose.reset();
    }
}
