package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's render type: a name and a texture, compared by value, or one made with the game's
 * constructor, whose setup and clear its buffer source runs around each batch it draws.
 */
public class RenderType {
    private static final Runnable NOTHING = () -> {};

    private final String name;
    private final ResourceLocation texture;
    private final Runnable setupState, clearState;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
        // Types from the factories set up and clear no state here; the game's bind a texture and
        // shader, set blending and more.
        setupState = clearState = NOTHING;
    }

    /** The stand-in records every vertex as it comes, so the format, mode, buffer size and flags shape nothing here. */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this.name = name;
        texture = null;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    /**
     * The outline flag is ignored here.
     */
    public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    /** Lines, each vertex joined to the one before; they have no texture. */
    public static RenderType lineStrip() {
        return new RenderType("line_strip", null);
    }

    public String name() {
        return name;
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object other) {
        // Types made with their own setup are equal only to themselves.
        return other instanceof RenderType type && type.name.equals(name) && Objects.equals(type.texture, texture)
                && type.setupState == setupState;
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
