package org.tastytrash.spatialGUI.util;

import net.minecraft.client.Minecraft;

/** Stand-in for Spatial GUI's cursor source: the game's cursor, in the window's pixels. */
public final class MouseHandlerUtil {
    private MouseHandlerUtil() {}

    public static double getSourceX() {
        return Minecraft.getInstance().mouseHandler.xpos();
    }

    public static double getSourceY() {
        return Minecraft.getInstance().mouseHandler.ypos();
    }
}
