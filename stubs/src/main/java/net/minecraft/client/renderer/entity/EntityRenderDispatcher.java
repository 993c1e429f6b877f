package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's entity render dispatcher: picks each entity's renderer and draws it at its place. */
public class EntityRenderDispatcher {
    private final EntityModelSet entityModels;
    private Map<String, PlayerRenderer> playerRenderers = Map.of();
    private FishingHookRenderer fishingHookRenderer;
    private BoatRenderer boatRenderer;
    private BoatRenderer chestBoatRenderer;
    private ItemInHandRenderer itemInHandRenderer;
    public Camera camera;

    public EntityRenderDispatcher(EntityModelSet entityModels) {
        this.entityModels = entityModels;
    }

    /** Builds the renderers again from the model set, as the game does when resources load. */
    public void onResourceManagerReload() {
        // Only the player, bobber and boat renderers are built, where Minecraft builds one for
        // every entity type, so any other entity gets no renderer here.
        itemInHandRenderer = new ItemInHandRenderer(Minecraft.getInstance().getItemRenderer());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, entityModels);
        playerRenderers = Map.of("default", new PlayerRenderer(context, false), "slim", new PlayerRenderer(context, true));
        fishingHookRenderer = new FishingHookRenderer(context);
        boatRenderer = new BoatRenderer(context, false);
        chestBoatRenderer = new BoatRenderer(context, true);
    }

    public void prepare(Camera camera) {
        this.camera = camera;
    }

    /** The squared distance from the camera to the entity. */
    public double distanceToSqr(Entity entity) {
        return camera.getPosition().distanceToSqr(entity.position());
    }

    public Map<String, PlayerRenderer> getSkinMap() {
        return playerRenderers;
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model() == PlayerSkin.Model.SLIM ? "slim" : "default");
        }
        if (entity instanceof FishingHook) return (EntityRenderer<? super T>) fishingHookRenderer;
        if (entity instanceof Boat) return (EntityRenderer<? super T>) (entity instanceof ChestBoat ? chestBoatRenderer : boatRenderer);
        return null;
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        poseStack.pushPose();
        poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
        // Only the model is drawn; Minecraft's dispatcher also draws shadows, flames on burning
        // entities and, when enabled, hitboxes.
        renderer.render(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.popPose();
    }
}
