/*
 * Asks the game renderer, through a mixin accessor, for the field of view it is applying this
 * frame, evaluated at the timer's current partial tick.
 */
package solletro.client.compat.spatial;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import solletro.mixin.client.GameRendererFovAccessor;

/** Reads the game renderer's effective camera FOV for the current frame. */
public final class LegacyCameraFov {
    private LegacyCameraFov() {
    }

    public static float current(Camera camera) {
        Minecraft client = Minecraft.getInstance();
        return (float) ((GameRendererFovAccessor) client.gameRenderer)
                .solletro$spatialEffectiveFov(camera, client.getTimer().getGameTimeDeltaPartialTick(true), true);
    }
}
