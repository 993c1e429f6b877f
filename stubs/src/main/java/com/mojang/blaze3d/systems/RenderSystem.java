package com.mojang.blaze3d.systems;

import org.joml.Matrix4fStack;

/** Stand-in for Minecraft's render system: the model-view matrix stack; there is no GPU to hand it to. */
public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);

    private RenderSystem() {}

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /** Hands the stack's top to the shaders, which the stand-in has none of. */
    public static void applyModelViewMatrix() {}
}
