package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's bobber renderer: the bobber, and its line from the owner's rod hand. */
public class FishingHookRenderer extends EntityRenderer<FishingHook> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/fishing_hook.png");
    /** The line is drawn in 16 straight pieces. */
    private static final int SEGMENTS = 16;

    public FishingHookRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(FishingHook hook, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // A hook with no player owner throws further down in this stub; Minecraft draws nothing
        // for it.
        Player owner = hook.getPlayerOwner();
        VertexConsumer bobber = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        float[] corners = {-0.25F, 0, 0.25F, 0, 0.25F, 0.5F, -0.25F, 0.5F};
        for (int v = 0; v < 4; v++) {
            // Every corner gets UV 0,0 and the quad is not turned toward the camera, unlike
            // Minecraft, which maps the bobber texture and faces it to the camera.
            bobber.addVertex(poseStack.last().pose(), corners[v * 2], corners[v * 2 + 1], 0.0F).setColor(-1).setUv(0.0F, 0.0F)
                    .setOverlay(0).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        }
        // The line runs from the hand to the bobber, both relative to the bobber's drawn position.
        Vec3 hand = getPlayerHandPos(owner, owner.getAttackAnim(partialTick), partialTick).subtract(hook.getPosition(partialTick));
        VertexConsumer line = buffers.getBuffer(RenderType.lineStrip());
        for (int i = 0; i <= SEGMENTS; i++) {
            float t = i / (float) SEGMENTS;
            line.addVertex(poseStack.last().pose(), (float) (hand.x * (1.0F - t)), (float) (hand.y * (1.0F - t)) + 0.25F * t,
                    (float) (hand.z * (1.0F - t))).setColor(0xFF000000).setNormal(0.0F, 1.0F, 0.0F);
        }
    }

    /** Where the player's rod hand is: beside and below the eye, on the main arm's side of the body. */
    private Vec3 getPlayerHandPos(Player player, float swing, float partialTick) {
        float bodyYaw = Mth.lerp(partialTick, player.yBodyRotO, player.yBodyRot) * Mth.DEG_TO_RAD;
        double side = player.getMainArm() == HumanoidArm.RIGHT ? 1.0 : -1.0;
        Vec3 beside = new Vec3(-Math.cos(bodyYaw) * 0.35 * side, 0.0, -Math.sin(bodyYaw) * 0.35 * side);
        return player.getEyePosition(partialTick).add(beside).add(0.0, -0.45 - 0.1 * Mth.sin(swing * Mth.PI), 0.0);
    }

    @Override
    public ResourceLocation getTextureLocation(FishingHook hook) {
        return TEXTURE;
    }
}
