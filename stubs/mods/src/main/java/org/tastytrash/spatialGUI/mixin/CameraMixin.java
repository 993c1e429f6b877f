/*
 * Each setup leaves the game's camera alone unless the local player's detached camera is in panel
 * third-person mode. There it records a start when a panel appears and a close time when it goes,
 * and recomputes the target spot every frame. It then blends by smoothstep of elapsed time, from
 * the recorded start while opening or from the game's pose while closing. That pose must be read
 * before calculateCameraTransform turns the camera. Leaving the mode clears `shown`, so a later
 * opening starts fresh.
 */
package org.tastytrash.spatialGUI.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.tastytrash.spatialGUI.api.SpatialGUIAPI;
import org.tastytrash.spatialGUI.client.SpatialGUIClient;
import org.tastytrash.spatialGUI.config.ConfigManager;
import org.tastytrash.spatialGUI.config.SpatialGUIConfig;
import org.tastytrash.spatialGUI.render.SpatialGUIRenderer;
import org.tastytrash.spatialGUI.util.CameraUtil;

/**
 * Stand-in for Spatial GUI's third-person camera, merged into the game's camera as the mod merges
 * its own: once the game has placed the camera, while a panel shows, the camera moves from where
 * its transition starts to its spot behind and beside the player (calculateCameraTransform) over
 * the config's transition time, with the panel laid out in front of that spot; once the panel
 * closes, it moves back to the game's camera the same way. Eased by smoothstep.
 */
@Mixin(value = Camera.class, priority = 900)
public abstract class CameraMixin {
    @Shadow
    protected abstract void setPosition(Vec3 position);

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Shadow
    public abstract Vec3 getPosition();

    @Shadow
    public abstract float getYRot();

    @Shadow
    public abstract float getXRot();

    @Shadow
    public abstract Quaternionf rotation();

    @Shadow
    public abstract Vector3f getLookVector();

    @Shadow
    public abstract Vector3f getLeftVector();

    @Unique
    private boolean spatialGUI$shown;
    @Unique
    private long spatialGUI$startedAt;
    @Unique
    private Vec3 spatialGUI$from;
    @Unique
    private float spatialGUI$fromYaw;
    @Unique
    private float spatialGUI$fromPitch;
    @Unique
    private Vec3 spatialGUI$to;
    @Unique
    private float spatialGUI$toYaw;
    @Unique
    private float spatialGUI$toPitch;

    @Inject(method = "setup", at = @At("TAIL"))
    private void spatialGUI$place(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick,
            CallbackInfo callback) {
        if (!detached || entity != Minecraft.getInstance().player || !SpatialGUIAPI.isThirdPersonMode()) {
            spatialGUI$shown = false;
            return;
        }
        boolean active = SpatialGUIAPI.isActive();
        if (active && !spatialGUI$shown) startTransition(entity, partialTick);
        if (!active && spatialGUI$shown) {
            spatialGUI$shown = false;
            spatialGUI$startedAt = System.nanoTime();
        }
        // Closing moves from the spot back to where the game has put the camera this frame.
        Vec3 from = active ? spatialGUI$from : getPosition();
        float fromYaw = active ? spatialGUI$fromYaw : getYRot();
        float fromPitch = active ? spatialGUI$fromPitch : getXRot();
        calculateCameraTransform(entity, partialTick);
        if (active) SpatialGUIClient.renderer().getWorldScreenRenderer().place(spatialGUI$to, rotation(), SpatialGUIAPI.getCurrentScreen());
        float t = Mth.clamp((System.nanoTime() - spatialGUI$startedAt) / (ConfigManager.config().transitionDurationMs * 1.0E6F), 0.0F, 1.0F);
        float toward = t * t * (3.0F - 2.0F * t);
        if (!active) toward = 1.0F - toward;
        setPosition(from.lerp(spatialGUI$to, toward));
        setRotation(fromYaw + Mth.wrapDegrees(spatialGUI$toYaw - fromYaw) * toward, Mth.lerp(toward, fromPitch, spatialGUI$toPitch));
    }

    /** The panel anchors to the player's yaw, and the camera starts where the renderer says, at its pitch now. */
    public void startTransition(Entity entity, float partialTick) {
        SpatialGUIRenderer renderer = SpatialGUIClient.renderer();
        renderer.anchor(entity.getViewYRot(partialTick));
        spatialGUI$from = renderer.getCameraStartPos(entity, partialTick);
        spatialGUI$fromYaw = renderer.getCameraStartYRot();
        spatialGUI$fromPitch = getXRot();
        spatialGUI$startedAt = System.nanoTime();
        spatialGUI$shown = true;
    }

    /**
     * The spot: the config's height above the player's feet, the auto distance back along the
     * anchored yaw at the config's pitch, and the auto side offset; the camera is turned that way.
     */
    public void calculateCameraTransform(Entity entity, float partialTick) {
        SpatialGUIConfig config = ConfigManager.config();
        float fov = Minecraft.getInstance().options.fov().get();
        spatialGUI$toYaw = SpatialGUIClient.renderer().anchoredYaw();
        spatialGUI$toPitch = (float) config.cameraTargetPitch;
        setRotation(spatialGUI$toYaw, spatialGUI$toPitch);
        Vector3f back = new Vector3f(getLookVector()).mul(-CameraUtil.calculateAutoFovDistance(fov, false))
                .add(new Vector3f(getLeftVector()).mul(CameraUtil.calculateAutoFovSideOffset(fov, false)));
        spatialGUI$to = entity.getPosition(partialTick).add(back.x, back.y + config.cameraHeightOffset, back.z);
    }
}
