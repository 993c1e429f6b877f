package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Stand-in for Minecraft's downloaded skin texture: loads the PNG from its file, else from its URL,
 * and uploads it; with no GPU the upload lets the image go, so the texture keeps no pixels.
 */
public class HttpTexture extends AbstractTexture {
    private final File file;
    private final String urlString;

    public HttpTexture(File file, String urlString) {
        this.file = file;
        this.urlString = urlString;
    }

    @Override
    public void load(ResourceManager resourceManager) throws IOException {
        // Read at once; Minecraft downloads in the background, saves the download to the file and
        // converts legacy skins.
        try (InputStream in = file != null && file.isFile() ? new FileInputStream(file) : URI.create(urlString).toURL().openStream()) {
            upload(NativeImage.read(in));
        }
    }

    private void upload(NativeImage image) {
        image.close();
    }
}
