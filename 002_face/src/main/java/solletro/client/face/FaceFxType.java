/*
 * Builds one additive render type per texture for the eye light effects and caches it. Its setup
 * binds the texture to the eyes shader, switches on additive blending, and turns off depth writes
 * and culling. Its teardown restores culling and depth writes, then the usual alpha blending.
 */
package solletro.client.face;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** The render type the eye effects are painted with: their texture in the eyes' shader added onto the frame, seen from both sides, writing no depth. */
final class FaceFxType extends RenderType {
    private static final Map<ResourceLocation, RenderType> ADDITIVE = new ConcurrentHashMap<>();
    /** Bytes set aside for a batch at first, about forty 36-byte entity vertices; the buffer grows when more are drawn. */
    private static final int BUFFER_BYTES = 1536;

    private FaceFxType(ResourceLocation texture) {
        // Neither crumbling nor sorted: added light looks the same in any order.
        super("punchy_moves_face_fx", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, BUFFER_BYTES, false, false,
                () -> {
                    // The shader the game's glowing eyes are drawn with: the texture in its vertex colour, whatever the light.
                    RenderSystem.setShader(GameRenderer::getRendertypeEyesShader);
                    RenderSystem.setShaderTexture(0, texture);
                    RenderSystem.enableBlend();
                    // Colour times alpha is added to what is already drawn, so black or
                    // transparent texels change nothing and overlapping lights brighten each
                    // other.
                    RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                    // Without depth writes, a glow's transparent edges cannot hide other glows or
                    // geometry drawn after it.
                    RenderSystem.depthMask(false);
                    RenderSystem.disableCull();
                },
                () -> {
                    RenderSystem.enableCull();
                    RenderSystem.depthMask(true);
                    // The teardown leaves the standard alpha blend function set before it turns
                    // blending off.
                    RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                    RenderSystem.disableBlend();
                });
    }

    /** The type for this texture, made once. */
    static RenderType additive(ResourceLocation texture) {
        return ADDITIVE.computeIfAbsent(texture, FaceFxType::new);
    }
}
