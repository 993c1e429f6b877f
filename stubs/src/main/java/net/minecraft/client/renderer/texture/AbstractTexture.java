package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in for Minecraft's texture: there is no GPU, so loading it only reads what it is made from. */
public abstract class AbstractTexture {
    public void load(ResourceManager resourceManager) throws IOException {}
}
