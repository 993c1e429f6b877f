package net.minecraft.client.model.geom.builders;

/** Stand-in for Minecraft's texture coordinate pair. */
public record UVPair(float u, float v) {}
