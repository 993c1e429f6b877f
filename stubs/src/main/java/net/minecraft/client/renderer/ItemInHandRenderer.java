package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's held-item renderer: draws an item held by an entity, and a held map's face. */
public class ItemInHandRenderer {
    private static final ResourceLocation MAP_BACKGROUND = ResourceLocation.withDefaultNamespace("textures/map/map_background.png");
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        if (!stack.isEmpty()) {
            itemRenderer.renderStatic(entity, stack, context, leftHand, poseStack, buffers, entity.level(), light,
                    OverlayTexture.NO_OVERLAY, entity.getId() + context.ordinal());
        }
    }

    /** The map's face: its background, a square of 128 map pixels drawn 1/128 block each. There are no map colours here. */
    private void renderMap(PoseStack poseStack, MultiBufferSource buffers, int light, ItemStack stack) {
        // Minecraft draws a checkerboard background when the map has no data, but this stub always
        // takes the plain background texture.
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(MAP_BACKGROUND));
        float[] corners = {-7, 135, 135, 135, 135, -7, -7, -7};
        for (int v = 0; v < 4; v++) {
            buffer.addVertex(poseStack.last().pose(), corners[v * 2] / 128.0F, corners[v * 2 + 1] / 128.0F, 0.0F).setColor(-1)
                    .setUv(v == 1 || v == 2 ? 1.0F : 0.0F, v < 2 ? 1.0F : 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                    .setNormal(0.0F, 0.0F, -1.0F);
        }
    }
}
