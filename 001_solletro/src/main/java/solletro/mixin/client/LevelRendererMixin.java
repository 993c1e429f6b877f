/*
 * Hooks the start and end of each level render so that camera data is recorded before the world is
 * drawn and the world depth after it. The HEAD hook hands the frame's camera position, look
 * vector, matrices and partial tick to the camera targeting code. It then resets the boat paddle
 * frame and lets the spatial GUI hooks capture the camera. The TAIL hook runs once the level draw
 * has finished.
 */
package solletro.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.camera.CameraTargeting;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.spatial.SpatialCameraEntry;
import solletro.client.compat.spatial.SpatialCameraHandoff;
import solletro.client.compat.spatial.SpatialWorldDepth;
import solletro.client.render.BoatPaddleAnimation;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {

    @Inject(
            method =
                    "renderLevel(Lnet/minecraft/client/DeltaTracker;ZLnet/minecraft/client/Camera;Lnet/minecraft/client/renderer/GameRenderer;Lnet/minecraft/client/renderer/LightTexture;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V",
            at = @At("HEAD"))
    private void solletro$begin(
            DeltaTracker deltaTracker,
            boolean renderBlockOutline,
            Camera camera,
            GameRenderer gameRenderer,
            LightTexture lightTexture,
            Matrix4f frustumMatrix,
            Matrix4f projectionMatrix,
            CallbackInfo callback) {
        // Every value comes from the camera and matrices passed into this render call, so
        // targeting matches the view being drawn.
        CameraTargeting.capture(
                Minecraft.getInstance(),
                camera.getPosition(),
                camera.getLookVector(),
                frustumMatrix,
                projectionMatrix,
                deltaTracker.getGameTimeDeltaPartialTick(true));
        // Runs once per level render, ahead of everything renderLevel draws.
        BoatPaddleAnimation.beginFrame();
        SpatialCameraHandoff.capture(camera);
        SpatialCameraEntry.capture(camera);
        SpatialGuiCompat.captureInteraction(camera.getPosition());
    }

    @Inject(
            method =
                    "renderLevel(Lnet/minecraft/client/DeltaTracker;ZLnet/minecraft/client/Camera;Lnet/minecraft/client/renderer/GameRenderer;Lnet/minecraft/client/renderer/LightTexture;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V",
            at = @At("TAIL"))
    private void solletro$view(
            DeltaTracker deltaTracker,
            boolean renderBlockOutline,
            Camera camera,
            GameRenderer gameRenderer,
            LightTexture lightTexture,
            Matrix4f frustumMatrix,
            Matrix4f projectionMatrix,
            CallbackInfo callback) {
        // Capture the world depth once the level has been drawn.
        SpatialWorldDepth.capture();
    }
}
