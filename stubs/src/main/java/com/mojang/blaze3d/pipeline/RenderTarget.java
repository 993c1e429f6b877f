package com.mojang.blaze3d.pipeline;

import java.util.concurrent.atomic.AtomicInteger;

import org.lwjgl.opengl.GL30;

/** Stand-in for Minecraft's framebuffer: its size and the ids of it and its colour texture; there is no GPU behind them. */
public abstract class RenderTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public int width;
    public int height;
    private final int frameBufferId = NEXT_ID.getAndIncrement();
    private final int colorTextureId = NEXT_ID.getAndIncrement();

    /**
     * Ignores setViewport in this stub, unlike Minecraft, which then also sets the viewport.
     */
    public void bindWrite(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
    }

    /** Takes the other target's depth; there are no pixels to copy here. */
    public void copyDepthFrom(RenderTarget other) {}

    public int getColorTextureId() {
        return colorTextureId;
    }

    public void destroyBuffers() {}
}
