package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.RaftModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's boat renderer: each wood's boat model (a raft for bamboo), with chests on chest boats, turned to the boat's yaw. */
public class BoatRenderer extends EntityRenderer<Boat> {
    private final boolean chestBoat;
    private final Map<Boat.Type, EntityModel<Boat>> models = new EnumMap<>(Boat.Type.class);

    public BoatRenderer(EntityRendererProvider.Context context, boolean chestBoat) {
        super(context);
        this.chestBoat = chestBoat;
        for (Boat.Type type : Boat.Type.values()) {
            ModelPart root = context.bakeLayer(ModelLayers.createBoatModelName(type, chestBoat));
            models.put(type, type == Boat.Type.BAMBOO ? new RaftModel(root) : new BoatModel(root));
        }
    }

    @Override
    public void render(Boat boat, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        // The model's origin is 6 px above the boat's feet; model space has y down, x mirrored and
        // runs along the boat, a quarter turn from the entity's facing.
        poseStack.translate(0.0F, 0.375F, 0.0F);
        poseStack.mulPose(new Quaternionf().rotationY((180.0F - yaw) * Mth.DEG_TO_RAD));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.mulPose(new Quaternionf().rotationY(Mth.HALF_PI));
        EntityModel<Boat> model = models.get(boat.getVariant());
        // The paddles read the partial tick from the first float.
        model.setupAnim(boat, partialTick, 0.0F, -0.1F, 0.0F, 0.0F);
        // Unlike the game, no hurt wobble, bubble tilt or water mask inside the hull is drawn.
        model.renderToBuffer(poseStack, buffers.getBuffer(model.renderType(getTextureLocation(boat))), light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(Boat boat) {
        return ResourceLocation.withDefaultNamespace("textures/entity/" + (chestBoat ? "chest_boat/" : "boat/") + boat.getVariant().getName() + ".png");
    }
}
