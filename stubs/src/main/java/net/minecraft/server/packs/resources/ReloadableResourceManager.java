package net.minecraft.server.packs.resources;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's reloadable resource manager: a reload serves the newly selected packs
 * and then lets every registered listener reload from them, in the order they were registered.
 */
public class ReloadableResourceManager extends ResourceManager {
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }

    /** Serves the given folder packs (bottom first) over the built-in source, then reloads the listeners. */
    public void reload(List<Path> packs) {
        this.packs = List.copyOf(packs);
        // Listeners run on the caller's thread before this returns, whereas Minecraft's resource
        // reload is asynchronous.
        for (ResourceManagerReloadListener listener : listeners) listener.onResourceManagerReload(this);
    }
}
