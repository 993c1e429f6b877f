/*
 * A Fabric client entry point that registers PlayerFaceHost with Faces and logs the load. It then
 * gives UpdateNotification the mod's version, the game version and the loader name, and tells
 * SpatialGuiSettings whether the "jei" mod id is loaded. The mod's version is read from its own
 * mod container.
 */
package solletro.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solletro.client.compat.SpatialGuiSettings;
import solletro.client.face.api.Faces;
import solletro.client.render.PlayerFaceHost;
import solletro.client.update.UpdateNotification;

/** The mod's start: sets going what the mod needs when the client starts. */
public final class PunchyMovesClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("punchy_moves");

    @Override
    public void onInitializeClient() {
        Faces.register(new PlayerFaceHost());
        LOGGER.info("[Punchy Moves] loaded");
        // The resource manager does not exist yet: MinecraftMixin registers the mod's reload
        // listeners as the client makes it.
        String version = FabricLoader.getInstance().getModContainer("punchy_moves")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("");
        UpdateNotification.initialize(version, SharedConstants.getCurrentVersion().getName(), "fabric");
        SpatialGuiSettings.setJeiLoaded(FabricLoader.getInstance().isModLoaded("jei"));
    }
}
