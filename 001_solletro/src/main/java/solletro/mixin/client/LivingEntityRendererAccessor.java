/*
 * Reaches the protected addLayer of living-entity renderers, so layers can be attached once a
 * renderer is built.
 */
package solletro.mixin.client;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** The living-entity renderer's protected addLayer, for the mod's own layers. */
@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererAccessor {
    /**
     * The boolean is addLayer's own result, passed through unchanged.
     */
    @Invoker("addLayer")
    boolean solletro$addLayer(RenderLayer<?, ?> layer);
}
