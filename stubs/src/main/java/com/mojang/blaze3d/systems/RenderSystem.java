package com.mojang.blaze3d.systems;

import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

/**
 * Stand-in for Minecraft's render system: the model-view matrix stack, the depth test and its
 * function, set on the GL stand-in; there is no GPU to hand them to.
 */
public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);

    private RenderSystem() {}

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /** Hands the stack's top to the shaders, which the stand-in has none of. */
    public static void applyModelViewMatrix() {}

    /** Turns the depth test on; the stand-in draws nothing, so there is nothing to test. */
    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void depthFunc(int function) {
        GL11.glDepthFunc(function);
    }
}
