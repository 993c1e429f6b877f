package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;

/** Stand-in for Minecraft's boat model: the hull and the two paddles, which swing with their rowing time. */
public class BoatModel extends EntityModel<Boat> {
    private final ModelPart root;
    private final ModelPart leftPaddle;
    private final ModelPart rightPaddle;

    public BoatModel(ModelPart root) {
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
        posePaddle(side, paddle, boat.getRowingTime(side, partialTick));
    }

    /** The paddle at its phase of the stroke: raised and swept between its limits, mirrored on the right side. */
    public static void posePaddle(int side, ModelPart paddle, float phase) {
        paddle.xRot = Mth.lerp((Mth.sin(-phase) + 1.0F) / 2.0F, -Mth.PI / 3.0F, -Mth.PI / 12.0F);
        paddle.yRot = Mth.lerp((Mth.sin(-phase + 1.0F) + 1.0F) / 2.0F, -Mth.PI / 4.0F, Mth.PI / 4.0F);
        if (side == 1) paddle.yRot = Mth.PI - paddle.yRot;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        root.render(poseStack, buffer, light, overlay, color);
    }
}
