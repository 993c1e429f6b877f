package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in for Minecraft's texture read from a resource; the image is read and let go, as an upload would. */
public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public void load(ResourceManager resourceManager) throws IOException {
        try (InputStream in = resourceManager.getResource(location).orElseThrow(() -> new IOException("Missing " + location)).open();
             NativeImage image = NativeImage.read(in)) {
            // Nothing to upload to: the image is only read.
        }
    }
}
