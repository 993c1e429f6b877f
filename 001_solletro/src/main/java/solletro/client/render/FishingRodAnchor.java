/*
 * Repeats the item renderer's display step on a pose stack, so that a point in a held model's 0..1
 * box can be carried into the space the item is drawn in.
 */
package solletro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.block.model.ItemTransform;

/** Where a held item's model sits in the hand: the item renderer's display step, done again to find a point of the model. */
public final class FishingRodAnchor {
    private FishingRodAnchor() {}

    /** The display transform of the hand, then the model's 0..1 box centred on the origin, as the item renderer does. */
    public static void applyBakedItemTransform(PoseStack poseStack, ItemTransform transform, boolean leftHand) {
        transform.apply(leftHand, poseStack);
        // Moves the box's centre (0.5, 0.5, 0.5) to the origin, so the corner (1, 1, 0.5) lands at
        // (0.5, 0.5, 0).
        poseStack.translate(-0.5F, -0.5F, -0.5F);
    }
}
