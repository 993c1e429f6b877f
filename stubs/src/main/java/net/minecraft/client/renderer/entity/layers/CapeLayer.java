package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's cape layer: a player's cape, hung from the shoulders and turned to hang down the back. It does not flutter here. */
public class CapeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public CapeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Minecraft also hides the cape when an elytra is worn or the cape part is off in the skin
        // settings; those checks are absent.
        if (player.isInvisible() || player.getSkin().capeTexture() == null) return;
        poseStack.pushPose();
        poseStack.translate(0.0F, 0.0F, 0.125F);
        // Tilted 6 degrees off the back, and turned to face backward.
        poseStack.mulPose(new Quaternionf().rotationX(6.0F * Mth.DEG_TO_RAD).rotateY(Mth.PI));
        getParentModel().renderCloak(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(player.getSkin().capeTexture())),
                light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
