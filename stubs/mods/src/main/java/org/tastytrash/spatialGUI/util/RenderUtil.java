package org.tastytrash.spatialGUI.util;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

import org.joml.Vector2d;
import org.tastytrash.spatialGUI.config.ConfigManager;
import org.tastytrash.spatialGUI.render.WorldScreenRenderer;

/** Stand-in for Spatial GUI's panel helpers: where the cursor is on the panel's screen, and where the panel goes. */
public final class RenderUtil {
    /** The panel's place from its camera: distance ahead, offsets to the right and up (blocks), yaw and pitch (degrees), scale. */
    public record ScreenTransformConfig(float distance, float xOffset, float yOffset, float yaw, float pitch, float scale) {}

    private RenderUtil() {}

    /**
     * The stand-in's cursor moves over the panel's screen as it would over the window (clicks reach
     * the screen at the same place), so it is at the same pixel; null off the window or with no panel.
     */
    public static Vector2d getQuadScreenPosition(double x, double y, WorldScreenRenderer.QuadBasis basis) {
        Window window = Minecraft.getInstance().getWindow();
        return basis == null || x < 0.0 || y < 0.0 || x > window.getScreenWidth() || y > window.getScreenHeight()
                ? null : new Vector2d(x, y);
    }

    /** Straight ahead, as far as the camera stands from the player, at the config's scale. */
    public static ScreenTransformConfig getScreenTransformConfig(boolean firstPerson) {
        float fov = Minecraft.getInstance().options.fov().get();
        return new ScreenTransformConfig(CameraUtil.calculateAutoFovDistance(fov, firstPerson), 0.0F, 0.0F, 180.0F, 0.0F,
                ConfigManager.config().screenScale);
    }
}
