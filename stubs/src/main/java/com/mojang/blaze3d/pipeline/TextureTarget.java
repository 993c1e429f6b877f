package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's off-screen framebuffer of a given size. */
public class TextureTarget extends RenderTarget {
    /**
     * In this stub useDepth is ignored and no buffers are made, unlike Minecraft.
     */
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        this.width = width;
        this.height = height;
    }
}
