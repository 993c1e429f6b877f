package net.minecraft.server.packs.resources;

/** Stand-in for Minecraft's listener that reloads its data from the resources on each resource reload. */
@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
