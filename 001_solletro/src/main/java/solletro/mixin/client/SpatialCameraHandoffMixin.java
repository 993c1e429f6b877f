/*
 * After Camera.setup finishes for the local player, blends the camera pose toward the handoff pose
 * from SpatialCameraHandoff. In direct mode it first has the camera, cast to CameraPoseTarget,
 * solve a target pose while computingTarget is raised. Otherwise it continues only while the
 * shoulder camera is active. The remaining handoff amount then drives the position, yaw and pitch
 * blending.
 */
package solletro.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.camera.CameraPoseTarget;
import solletro.client.camera.ShoulderCameraController;
import solletro.client.compat.spatial.SpatialCameraHandoff;

@Mixin(value = Camera.class, priority = 1200)
public abstract class SpatialCameraHandoffMixin {
    @Shadow
    protected abstract void setPosition(Vec3 position);

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Inject(
            method = "setup",
            at = @At("RETURN")
    )
    private void solletro$release(
            BlockGetter blocks,
            Entity entity,
            boolean firstPerson,
            boolean inverseView,
            float partialTick,
            CallbackInfo ci
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft.level;
        // Only a camera following the local player is touched; any other entity keeps the vanilla
        // result.
        if (entity != minecraft.player) {
            return;
        }
        if (SpatialCameraHandoff.direct()) {
            // The flag is cleared in finally, so an exception during solving cannot leave it set
            // for later frames.
            SpatialCameraHandoff.computingTarget = true;
            try {
                ((CameraPoseTarget) this).solletro$solveTarget(
                        level,
                        entity,
                        firstPerson,
                        inverseView,
                        partialTick
                );
            } finally {
                SpatialCameraHandoff.computingTarget = false;
            }
        } else if (!ShoulderCameraController.isActive()) {
            return;
        }
        float amount = SpatialCameraHandoff.remaining();
        // A zero or negative remaining amount leaves the pose that setup produced unchanged.
        if (amount <= 0.0f) {
            return;
        }
        Camera camera = (Camera) (Object) this;
        // Position and rotation are blended from the pose the camera already holds, which is why
        // this runs at RETURN.
        setPosition(SpatialCameraHandoff.position(camera.getPosition(), amount));
        setRotation(
                SpatialCameraHandoff.yaw(camera.getYRot(), amount),
                SpatialCameraHandoff.pitch(camera.getXRot(), amount)
        );
    }
}
