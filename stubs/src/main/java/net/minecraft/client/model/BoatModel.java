package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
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

    /**
     * A boat's or a raft's parts, in pixels with y down and x along the boat: the hull (a flat deck
     * on a raft), the paddles at their oarlocks 3 px forward, 9 px to each side and 5 px up (4 on a
     * raft), tilted π/16, each with its grip at the handle's end 5 px behind the oarlock, and
     * the chest at the other end.
     */
    public static LayerDefinition createBodyModel(boolean raft, boolean chest) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // A single box stands in for the hull, which Minecraft builds from bottom, back, front and
        // side planks.
        root.addOrReplaceChild("hull", CubeListBuilder.create().addBox(-14.0F, raft ? -2.0F : -3.0F, -8.0F, 28.0F, raft ? 4.0F : 9.0F, 16.0F),
                PartPose.ZERO);
        for (int side = 0; side < 2; side++) {
            root.addOrReplaceChild(side == 0 ? "left_paddle" : "right_paddle", CubeListBuilder.create().texOffs(62, side * 20)
                    .addBox(-1.0F, 0.0F, -5.0F, 2.0F, 2.0F, 18.0F).addBox(-1.01F, -3.0F, 8.0F, 1.0F, 6.0F, 7.0F),
                    PartPose.offsetAndRotation(3.0F, raft ? -4.0F : -5.0F, side == 0 ? 9.0F : -9.0F, 0.0F, 0.0F, Mth.PI / 16.0F));
        }
        // One box stands in for the chest, which Minecraft builds from a bottom, a lid and a lock.
        if (chest) root.addOrReplaceChild("chest", CubeListBuilder.create().addBox(-12.0F, -8.0F, -6.0F, 10.0F, 6.0F, 12.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 64);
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
