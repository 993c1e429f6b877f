package net.fabricmc.loader.api;

/** Stand-in for the Fabric Loader's mod version: as written in fabric.mod.json. */
public interface Version {
    String getFriendlyString();
}
