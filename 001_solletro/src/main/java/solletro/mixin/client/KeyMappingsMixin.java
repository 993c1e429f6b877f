/*
 * Adds the mod's key mappings to the options' array at the start of load.
 */
package solletro.mixin.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.emote.EmoteKeybindManager;

/** The mod's key mappings join the options before they load, so their saved keys are read and saved with the game's. */
@Mixin(Options.class)
public abstract class KeyMappingsMixin {
    /**
     * Mutable lifts final so that the array can be replaced by a longer one.
     */
    @Shadow
    @Final
    @Mutable
    public KeyMapping[] keyMappings;

    @Inject(method = "load", at = @At("HEAD"))
    private void solletro$addKeyMappings(CallbackInfo callback) {
        // register returns the array to use. Each later load runs this again with the array this
        // call has already extended.
        keyMappings = EmoteKeybindManager.register(keyMappings);
    }
}
