package com.mojang.blaze3d.systems;

import org.lwjgl.opengl.GL11;

/** Stand-in for Minecraft's render system: the depth test and its function, set on the GL stand-in; there is no GPU to hand them to. */
public final class RenderSystem {
    private static boolean depthTest;

    private RenderSystem() {}

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthFunc(int function) {
        GL11.glDepthFunc(function);
    }
}
