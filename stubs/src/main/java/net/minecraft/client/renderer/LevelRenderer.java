package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's level renderer: draws each entity relative to the camera; the camera's own entity only when the camera is detached. */
public class LevelRenderer {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
                            LightTexture lightTexture, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        Vec3 cameraPosition = camera.getPosition();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.prepare(camera);
        PoseStack poseStack = new PoseStack();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            // Every entity is drawn here, with none of the game's frustum or distance culling, and
            // no blocks at all.
            if (entity == camera.getEntity() && !camera.isDetached()) continue;
            renderEntity(entity, cameraPosition.x, cameraPosition.y, cameraPosition.z, partialTick, poseStack, bufferSource);
        }
        bufferSource.endBatch();
    }

    private void renderEntity(Entity entity, double cameraX, double cameraY, double cameraZ, float partialTick,
                              PoseStack poseStack, MultiBufferSource buffers) {
        double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        double y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        // Full bright here; the game passes the light at the entity's position.
        minecraft.getEntityRenderDispatcher().render(entity, x - cameraX, y - cameraY, z - cameraZ, yaw, partialTick,
                poseStack, buffers, LightTexture.FULL_BRIGHT);
    }
}
