package net.minecraft.client.renderer;

/** Stand-in for Minecraft's shader program: one object per shader, which a render type sets; there is no GPU to compile it for. */
public class ShaderInstance {
}
