package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's player renderer: the wide or slim player model and its layers (armour, held items, cape). */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim));
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM_INNER_ARMOR : ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM_OUTER_ARMOR : ModelLayers.PLAYER_OUTER_ARMOR))));
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
        // Only armour, held items and cape are added; Minecraft's player renderer also adds layers
        // such as arrows, elytra, custom heads and parrots.
        addLayer(new CapeLayer(this));
    }

    @Override
    public void render(AbstractClientPlayer player, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        setModelProperties(player);
        super.render(player, yaw, partialTick, poseStack, buffers, light);
    }

    private void setModelProperties(AbstractClientPlayer player) {
        PlayerModel<AbstractClientPlayer> model = getModel();
        model.setAllVisible(!player.isSpectator());
        model.head.visible = true;
        // A spectator's hat is hidden here but shown in Minecraft, and the skin settings for hat,
        // jacket, sleeves and trouser legs are not read.
        model.hat.visible = !player.isSpectator();
        model.crouching = player.isCrouching();
        // An arm that holds something is posed to hold it.
        boolean leftMain = player.getMainArm() == HumanoidArm.LEFT;
        // Only empty and item poses are chosen; Minecraft also picks bow, crossbow, blocking and
        // other use poses.
        model.rightArmPose = (leftMain ? player.getOffhandItem() : player.getMainHandItem()).isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        model.leftArmPose = (leftMain ? player.getMainHandItem() : player.getOffhandItem()).isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
    }

    @Override
    public Vec3 getRenderOffset(AbstractClientPlayer player, float partialTick) {
        // A crouching player is drawn 2 px lower.
        return player.getPose() == Pose.CROUCHING ? new Vec3(0.0, player.getScale() * -2.0F / 16.0, 0.0) : super.getRenderOffset(player, partialTick);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.getSkin().texture();
    }

    /** Declared here, as in the game, for the project's invoker on this class. */
    @Override
    protected void setupRotations(AbstractClientPlayer player, PoseStack poseStack, float ageInTicks, float bodyRot,
                                  float partialTick, float scale) {
        super.setupRotations(player, poseStack, ageInTicks, bodyRot, partialTick, scale);
    }

    @Override
    protected void scale(AbstractClientPlayer player, PoseStack poseStack, float partialTick) {
        // Players are drawn at 15/16 of their model's size.
        poseStack.scale(0.9375F, 0.9375F, 0.9375F);
    }
}
