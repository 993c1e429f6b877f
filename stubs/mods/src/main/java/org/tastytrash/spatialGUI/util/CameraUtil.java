/*
 * The side offset ignores the field of view.
 */
package org.tastytrash.spatialGUI.util;

/** Stand-in for Spatial GUI's camera measures: how far its camera stands from the player and how far to the side. */
public final class CameraUtil {
    private CameraUtil() {}

    /** A narrower view stands further back: 1.5 blocks at 70 degrees in third person, half that in first. */
    public static float calculateAutoFovDistance(float baseFov, boolean firstPerson) {
        return (firstPerson ? 0.525F : 1.05F) / (float) Math.tan(Math.toRadians(baseFov) / 2.0);
    }

    /** Blocks to the camera's left (a negative offset is to its right); none in first person. */
    public static float calculateAutoFovSideOffset(float baseFov, boolean firstPerson) {
        return firstPerson ? 0.0F : -0.5F;
    }
}
