/*
 * Poses each paddle from the boat's rowing time, with limbSwing as the partial tick, then draws
 * the whole root.
 */
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.vehicle.Boat;

/** Stand-in for Minecraft's bamboo raft model: the raft and its two paddles, posed as a boat's. */
public class RaftModel extends EntityModel<Boat> {
    private final ModelPart root;
    private final ModelPart leftPaddle;
    private final ModelPart rightPaddle;

    public RaftModel(ModelPart root) {
        super(RenderType::entityCutoutNoCull);
        this.root = root;
        leftPaddle = root.getChild("left_paddle");
        rightPaddle = root.getChild("right_paddle");
    }

    @Override
    public void setupAnim(Boat boat, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        animatePaddle(boat, 0, leftPaddle, limbSwing);
        animatePaddle(boat, 1, rightPaddle, limbSwing);
    }

    private static void animatePaddle(Boat boat, int side, ModelPart paddle, float partialTick) {
        BoatModel.posePaddle(side, paddle, boat.getRowingTime(side, partialTick));
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        root.render(poseStack, buffer, light, overlay, color);
    }
}
