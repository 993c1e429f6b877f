package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's player skin: the skin texture and the arm model it is drawn on. */
public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model { SLIM, WIDE }
}
