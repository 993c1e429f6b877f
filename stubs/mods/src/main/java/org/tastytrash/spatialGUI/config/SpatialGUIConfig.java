/*
 * Public fields hold the defaults; the GUI scale is read live from the window.
 */
package org.tastytrash.spatialGUI.config;

import net.minecraft.client.Minecraft;

/**
 * Stand-in for Spatial GUI's settings: the panel's transition time, its side mirrored in third
 * person, its scale and the field of view that scale is meant for, and the third-person camera's
 * height above the player's feet (blocks) and downward pitch (degrees).
 */
public class SpatialGUIConfig {
    public int transitionDurationMs = 400;
    public boolean mirrorThirdPerson;
    public float screenScale = 1.0F;
    public float autoScaleBaselineFov = 70.0F;
    public double cameraHeightOffset = 1.8;
    public double cameraTargetPitch = 20.0;

    /** The game's GUI scale. */
    public double getEffectiveGuiScale() {
        return Minecraft.getInstance().getWindow().getGuiScale();
    }
}
