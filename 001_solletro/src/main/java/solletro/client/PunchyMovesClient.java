package solletro.client;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's start: sets going what the mod needs when the client starts. */
public final class PunchyMovesClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("punchy_moves");

    @Override
    public void onInitializeClient() {
        LOGGER.info("[Punchy Moves] loaded");
    }
}
