package solletro.client;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solletro.client.face.api.Faces;
import solletro.client.render.PlayerFaceHost;

/** The mod's start: sets going what the mod needs when the client starts. */
public final class PunchyMovesClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("punchy_moves");

    @Override
    public void onInitializeClient() {
        Faces.register(new PlayerFaceHost());
        LOGGER.info("[Punchy Moves] loaded");
    }
}
