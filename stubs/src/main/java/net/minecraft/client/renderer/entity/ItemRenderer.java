package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's item renderer. Every item has the same flat model, one quad in its
 * 0..1 box facing south, held in the hand as vanilla's handheld items are; it is drawn with the
 * item's own texture, so a run can tell the items apart.
 */
public class ItemRenderer {
    /** Vanilla's handheld item held in a third-person hand. */
    private static final ItemTransform HANDHELD = new ItemTransform(new Vector3f(0.0F, -90.0F, 55.0F),
            new Vector3f(0.0F, 4.0F / 16.0F, 0.5F / 16.0F), new Vector3f(0.85F));
    private static final BakedModel FLAT = new BakedModel() {
        private final List<BakedQuad> quads = List.of(new BakedQuad(corners()));
        private final ItemTransforms transforms = new ItemTransforms(Map.of(
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, HANDHELD, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, HANDHELD));

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
            return side == null ? quads : List.of();
        }

        @Override
        public ItemTransforms getTransforms() {
            return transforms;
        }
    };

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Every stack, level, entity and seed gets the same flat model; Minecraft looks up the
        // item's own model and resolves its overrides.
        return FLAT;
    }

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        if (!stack.isEmpty()) render(stack, context, leftHand, poseStack, buffers, light, overlay, getModel(stack, level, entity, seed));
    }

    /** The model's quads through the display transform, its box centred on the origin. */
    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource buffers,
            int light, int overlay, BakedModel model) {
        poseStack.pushPose();
        model.getTransforms().getTransform(context).apply(leftHand, poseStack);
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The texture is named from the item's registry id, not taken from the model's sprite on
        // the block atlas as Minecraft does.
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/item/" + id.getPath() + ".png")));
        for (BakedQuad quad : model.getQuads(null, null, RandomSource.create(42L))) {
            int[] data = quad.getVertices();
            for (int v = 0; v < data.length; v += 3) {
                // Every vertex gets UV 0,0 and a fixed normal, and enchanted stacks get no glint;
                // Minecraft takes UVs and normals from the quad data and adds the glint.
                buffer.addVertex(poseStack.last().pose(), Float.intBitsToFloat(data[v]), Float.intBitsToFloat(data[v + 1]),
                        Float.intBitsToFloat(data[v + 2])).setColor(-1).setUv(0.0F, 0.0F).setOverlay(overlay).setLight(light)
                        .setNormal(0.0F, 0.0F, 1.0F);
            }
        }
        poseStack.popPose();
    }

    /** The quad's corners, three position floats each, as a baked quad's vertex data holds them. */
    private static int[] corners() {
        float[] xy = {0, 0, 1, 0, 1, 1, 0, 1};
        int[] data = new int[12];
        for (int v = 0; v < 4; v++) {
            data[v * 3] = Float.floatToIntBits(xy[v * 2]);
            data[v * 3 + 1] = Float.floatToIntBits(xy[v * 2 + 1]);
            data[v * 3 + 2] = Float.floatToIntBits(0.5F);
        }
        return data;
    }
}
