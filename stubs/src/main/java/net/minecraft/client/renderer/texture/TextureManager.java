package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for Minecraft's texture manager: textures by location, loaded when registered; an
 * unknown location is loaded from the resources on first use.
 */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        AbstractTexture texture = byPath.get(location);
        if (texture == null) {
            texture = new SimpleTexture(location);
            register(location, texture);
        }
        return texture;
    }

    public void register(ResourceLocation location, AbstractTexture texture) {
        try {
            texture.load(resourceManager);
        } catch (IOException e) {
            LoggerFactory.getLogger("minecraft").warn("Failed to load texture {}: {}", location, e.toString());
        }
        // A texture that fails to load is still stored here, whereas Minecraft stores its
        // missing-texture placeholder in its place.
        byPath.put(location, texture);
    }

    public void release(ResourceLocation location) {
        byPath.remove(location);
    }
}
