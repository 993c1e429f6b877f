package solletro.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solletro.client.animation.AnimationLibrary;
import solletro.client.compat.SpatialGuiSettings;
import solletro.client.emote.EmoteKeybindManager;
import solletro.client.face.api.Faces;
import solletro.client.render.PlayerFaceHost;
import solletro.client.ui.ConflictingAnimationsState;
import solletro.client.update.UpdateNotification;

/** The mod's start: sets going what the mod needs when the client starts. */
public final class PunchyMovesClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("punchy_moves");

    @Override
    public void onInitializeClient() {
        Faces.register(new PlayerFaceHost());
        LOGGER.info("[Punchy Moves] loaded");
        // The animation packs, the conflicting packs and the emotes are read again on every resource
        // reload, the first one included.
        ReloadableResourceManager resources = (ReloadableResourceManager) Minecraft.getInstance().getResourceManager();
        resources.registerReloadListener(AnimationLibrary::reload);
        resources.registerReloadListener(ConflictingAnimationsState::reload);
        resources.registerReloadListener(EmoteKeybindManager::reload);
        String version = FabricLoader.getInstance().getModContainer("punchy_moves")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("");
        UpdateNotification.initialize(version, SharedConstants.getCurrentVersion().getName(), "fabric");
        SpatialGuiSettings.setJeiLoaded(FabricLoader.getInstance().isModLoaded("jei"));
    }
}
