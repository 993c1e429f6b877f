/*
 * Exposes the first-person renderer's map drawing, which is not public, so a filled map stack can
 * be drawn into the given buffers with the given packed light.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** The vanilla map drawing of a held filled map. */
@Mixin(ItemInHandRenderer.class)
public interface ItemInHandRendererAccessor {
    /**
     * Callers cast an ItemInHandRenderer to this interface to reach it.
     */
    @Invoker("renderMap")
    void solletro$map(PoseStack poseStack, MultiBufferSource buffers, int light, ItemStack stack);
}
