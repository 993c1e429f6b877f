package net.fabricmc.loader.api;

import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.impl.ModList;

/** Stand-in for the Fabric Loader's API: the mods found on the class path, by id. */
public interface FabricLoader {
    static FabricLoader getInstance() {
        // A new loader on each call in this stub, while Fabric always returns the same one.
        return id -> ModList.mods().stream().filter(mod -> mod.id().equals(id)).findFirst()
                .map(mod -> {
                    Version version = mod::version;
                    ModMetadata metadata = () -> version;
                    return (ModContainer) () -> metadata;
                });
    }

    Optional<ModContainer> getModContainer(String id);

    default boolean isModLoaded(String id) {
        return getModContainer(id).isPresent();
    }
}
