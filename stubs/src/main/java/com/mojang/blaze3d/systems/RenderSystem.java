package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

/**
 * Stand-in for Minecraft's render system: the model-view matrix stack, the depth test and its
 * function, set on the GL stand-in, and the shader, its texture, blend, depth write and face culling,
 * kept here; there is no GPU to hand them to.
 */
public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    /** The textures bound for the shaders, by slot; the game has 12. */
    private static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];
    private static ShaderInstance shader;
    /** The game draws with depth writes and back-face culling on, and blends only where a render type turns it on. */
    private static boolean blend, depthMask = true, cull = true;
    private static GlStateManager.SourceFactor sourceFactor = GlStateManager.SourceFactor.SRC_ALPHA;
    private static GlStateManager.DestFactor destFactor = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;

    /** The state a batch is drawn under, as the stand-in keeps it: the shader, the texture in slot 0, blend, depth write and culling. */
    public record State(ShaderInstance shader, ResourceLocation texture, boolean blend, GlStateManager.SourceFactor sourceFactor,
                        GlStateManager.DestFactor destFactor, boolean depthMask, boolean cull) {}

    private RenderSystem() {}

    /** The state as it is now. */
    public static State state() {
        return new State(shader, SHADER_TEXTURES[0], blend, sourceFactor, destFactor, depthMask, cull);
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
        RenderSystem.shader = shader.get();
    }

    public static void setShaderTexture(int slot, ResourceLocation texture) {
        // A slot outside 0 to 11 throws in this stub, while Minecraft ignores it; Minecraft also
        // stores the texture's GL id where this keeps the location.
        SHADER_TEXTURES[slot] = texture;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
        sourceFactor = source;
        destFactor = dest;
    }

    public static void depthMask(boolean write) {
        depthMask = write;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /** Hands the stack's top to the shaders, which the stand-in has none of. */
    public static void applyModelViewMatrix() {}

    /** Turns the depth test on; the stand-in draws nothing, so there is nothing to test. */
    public static void enableDepthTest() {}

    /**
     * Does nothing in this stub, unlike Minecraft, which turns the GL depth test off.
     */
    public static void disableDepthTest() {}

    public static void depthFunc(int function) {
        GL11.glDepthFunc(function);
    }
}
