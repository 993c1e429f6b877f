package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's player skin: the skin texture, the cape texture (null without a cape) and the arm model it is drawn on. */
public record PlayerSkin(ResourceLocation texture, ResourceLocation capeTexture, Model model) {
    public PlayerSkin(ResourceLocation texture, Model model) {
        this(texture, null, model);
    }

    public enum Model { SLIM, WIDE }
}
