/*
 * Ties the mod into the client's lifecycle in three places. Reload listeners are registered as
 * soon as the resource manager exists, animation playback and emote keys are advanced at the end
 * of each tick, and boat rowing state is cleared when the level changes or the client disconnects.
 */
package solletro.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import solletro.client.emote.EmoteKeybindManager;
import solletro.client.render.BoatRowingPose;
import solletro.client.ui.ConflictingAnimationsState;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    /**
     * As the client makes its resource manager, before its first load: the animation packs, the
     * conflicting packs and the emotes are read again on every resource load, the first one included.
     */
    @Inject(method = "<init>", at = @At(value = "FIELD", opcode = Opcodes.PUTFIELD, shift = At.Shift.AFTER,
            target = "Lnet/minecraft/client/Minecraft;resourceManager:Lnet/minecraft/server/packs/resources/ReloadableResourceManager;"))
    private void solletro$registerReloadListeners(CallbackInfo callback) {
        // The field was set just before, so the getter returns the new manager; the cast matches
        // the type that field is declared with.
        ReloadableResourceManager resources = (ReloadableResourceManager) ((Minecraft) (Object) this).getResourceManager();
        resources.registerReloadListener(AnimationLibrary::reload);
        resources.registerReloadListener(ConflictingAnimationsState::reload);
        // EmoteKeybindManager also reloads with resources, apart from adding its key mappings
        // through KeyMappingsMixin.
        resources.registerReloadListener(EmoteKeybindManager::reload);
    }

    /** Once per client tick, after the level has ticked, the players' playback advances and then the mod's keys act. */
    @Inject(method = "tick", at = @At("TAIL"))
    private void solletro$tick(CallbackInfo callback) {
        // The tick runs playback before the key handling, so the keys act on the playback state
        // this tick has already advanced.
        PlayerAnimationEngine.tick((Minecraft) (Object) this);
        EmoteKeybindManager.tick((Minecraft) (Object) this);
    }

    /** Entering or leaving a level forgets every boat's rowing and every remembered rower. */
    @Inject(method = {"setLevel", "disconnect"}, at = @At("HEAD"))
    private void solletro$resetRowing(CallbackInfo callback) {
        // HEAD of both methods, so the reset runs before the old level is swapped out or dropped.
        BoatRowingPose.reset();
    }
}
