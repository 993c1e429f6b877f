package solletro.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solletro.client.update.UpdateNotification;

/** The mod's start: sets going what the mod needs when the client starts. */
public final class PunchyMovesClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("punchy_moves");

    @Override
    public void onInitializeClient() {
        LOGGER.info("[Punchy Moves] loaded");
        String version = FabricLoader.getInstance().getModContainer("punchy_moves")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("");
        UpdateNotification.initialize(version, SharedConstants.getCurrentVersion().getName(), "fabric");
    }
}
