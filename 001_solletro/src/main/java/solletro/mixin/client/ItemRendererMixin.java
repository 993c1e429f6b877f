/*
 * At the start of every item model render, passes the stack, its display context, its hand, the
 * current pose and the model to FishingRodLines. FishingHookRendererMixin's line start asks the
 * same class.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.FishingRodLines;

/** Finds a held rod's tip from the pose its model is drawn with. */
@Mixin(ItemRenderer.class)
public abstract class ItemRendererMixin {
    /**
     * HEAD, so the pose stack is still as the caller left it, before the item renderer applies the
     * model's display transforms. Every item rendered passes through here, so the filtering is
     * left to capture.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void solletro$rodTip(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffers, int light, int overlay, BakedModel model, CallbackInfo callback) {
        FishingRodLines.capture(stack, context, leftHand, poseStack, model);
    }
}
