package solletro.mixin.client;

import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.emote.EmoteKeybindManager;

/** The mod's key mappings join the options before they load, so their saved keys are read and saved with the game's. */
@Mixin(Options.class)
public abstract class KeyMappingsMixin {
    @Inject(method = "load", at = @At("HEAD"))
    private void solletro$addKeyMappings(CallbackInfo callback) {
        Options options = (Options) (Object) this;
        options.keyMappings = EmoteKeybindManager.register(options.keyMappings);
    }
}
