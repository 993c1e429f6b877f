/*
 * Opens the mod's startup screens one at a time from the head of the client tick. Each check has
 * its own once-per-run flag, and a tick that opens a screen returns early, so the next check waits
 * until that screen has closed.
 */
package solletro.mixin.client;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.animation.AnimationLibrary;
import solletro.client.tutorial.TutorialManager;
import solletro.client.tutorial.TutorialScreen;
import solletro.client.ui.ConflictingAnimationsScreen;
import solletro.client.ui.ConflictingAnimationsState;
import solletro.client.ui.MissingFirstPersonScreen;
import solletro.client.ui.MissingMovesPackScreen;

@Mixin(Minecraft.class)
public abstract class StartupModalsMixin {
    /**
     * Set when the notice opens and never cleared, so later loads that still find no pack do not
     * show it again.
     */
    @Unique
    private boolean solletro$movesPackNoticed;
    /**
     * Set on the first free tick, whether or not the screen opens, so the mod lookup runs only
     * once.
     */
    @Unique
    private boolean solletro$firstPersonAsked;
    /**
     * Set when the conflicts screen opens, so later loads that find conflicts do not reopen it.
     */
    @Unique
    private boolean solletro$conflictsShown;
    /**
     * Set on the first in-game tick that reaches it, even when TutorialManager says not to show
     * the guide.
     */
    @Unique
    private boolean solletro$guideOffered;

    @Shadow
    public Screen screen;

    @Shadow
    public LocalPlayer player;

    @Shadow
    public abstract void setScreen(Screen screen);

    /**
     * Each modal opens once a run, on a tick with no screen open: the missing moves pack's once a
     * resource load has found no animation pack, the companion mod's when it is not loaded (its id
     * is its page's name with underscores, as the mod's own id is to its page), and the
     * conflicting animations' once a resource load has found some. Then, the first time
     * the player is in the game, the guide, until it has been dismissed.
     */
    @Inject(method = "tick()V", at = @At("HEAD"))
    private void solletro$openModals(CallbackInfo ci) {
        // Any open screen, the game's or the mod's, puts all checks off to a later tick.
        if (screen != null) return;
        // missingPack is asked again on each free tick until this notice has opened.
        if (!solletro$movesPackNoticed && AnimationLibrary.missingPack()) {
            solletro$movesPackNoticed = true;
            setScreen(new MissingMovesPackScreen());
            return;
        }
        if (!solletro$firstPersonAsked) {
            solletro$firstPersonAsked = true;
            // If the mod is loaded, the flag still stays set and nothing opens here, so the checks
            // below run on this same tick.
            if (!FabricLoader.getInstance().isModLoaded("punchy_fpa")) {
                setScreen(new MissingFirstPersonScreen());
                return;
            }
        }
        // found() is read twice; the screen takes the list as it stands on this tick.
        if (!solletro$conflictsShown && !ConflictingAnimationsState.found().isEmpty()) {
            solletro$conflictsShown = true;
            setScreen(new ConflictingAnimationsScreen(ConflictingAnimationsState.found()));
        } else if (!solletro$guideOffered && player != null) {
            solletro$guideOffered = true;
            if (TutorialManager.shouldShow()) setScreen(new TutorialScreen(null));
        }
    }
}
