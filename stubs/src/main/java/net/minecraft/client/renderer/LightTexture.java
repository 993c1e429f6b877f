package net.minecraft.client.renderer;

/** Stand-in for Minecraft's light map: only the packed full-bright value; there is no lighting here. */
public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
}
