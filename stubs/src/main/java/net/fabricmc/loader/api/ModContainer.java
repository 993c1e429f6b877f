package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** Stand-in for the Fabric Loader's loaded mod: its metadata. */
public interface ModContainer {
    ModMetadata getMetadata();
}
