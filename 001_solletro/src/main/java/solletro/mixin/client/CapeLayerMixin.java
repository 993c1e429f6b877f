/*
 * Wraps the cape layer's render so the cape can follow an animated body. First, the player's
 * render state for the frame is handed to the compat bridge together with the parent model. If
 * legacy torso attachments are not active for the player, the original render then runs unchanged.
 * Otherwise LegacyTorsoAttachments.cape receives the body, the cloak, the crouching flag, whether
 * the chest slot holds anything, and the original render to run.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;

import org.spongepowered.asm.mixin.Mixin;

import solletro.client.compat.TouchMotionBridge;
import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.LegacyTorsoAttachments;

/**
 * Hangs the cape from the posed body while animations pose the player, on a model that carries
 * Touch & Motion's pose.
 */
@Mixin(CapeLayer.class)
public abstract class CapeLayerMixin extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Mixin classes are never instantiated; this constructor only satisfies RenderLayer's.
     */
    private CapeLayerMixin() {
        super(null);
    }

    @WrapMethod(method = "render")
    private void solletro$followBody(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch,
            Operation<Void> original) {
        // The original call is packed as a Runnable so that, on the legacy path,
        // LegacyTorsoAttachments.cape decides when it runs.
        Runnable render = () -> original.call(poseStack, buffers, light, player, limbSwing, limbSwingAmount, partialTick,
                ageInTicks, netHeadYaw, headPitch);
        // Runs on both paths. stateFor reuses this frame's read when the same parent model was
        // already read, so the cape sees the body's pose.
        TouchMotionBridge.carryCape(getParentModel(), AvatarRenderStateTracker.stateFor(player, getParentModel(), partialTick));
        if (!LegacyTorsoAttachments.active(player)) {
            render.run();
            return;
        }
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        // The cloak is reached through the accessor mixin on the player model.
        LegacyTorsoAttachments.cape(poseStack, model.body, ((PlayerModelAccessor) model).solletro$cloak(),
                player.isCrouching(), !player.getItemBySlot(EquipmentSlot.CHEST).isEmpty(), render);
    }
}
