package net.fabricmc.api;

/** Stand-in for the Fabric Loader's client entrypoint type; the stand-in client calls it when it starts. */
public interface ClientModInitializer {
    void onInitializeClient();
}
