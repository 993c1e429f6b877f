/*
 * State is static and changes only through screenChanged. Switching between container screens
 * keeps the open time and camera mode, and the transition checks compare the clock against the
 * config's duration.
 */
package org.tastytrash.spatialGUI.api;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.tastytrash.spatialGUI.config.ConfigManager;

/**
 * Stand-in for Spatial GUI's API: the container screen it shows as a panel in the world, whether
 * it shows it in its third-person camera (the game's view was not first person when it opened),
 * and whether the panel's open or close transition (the config's transitionDurationMs) runs. The
 * client opening a container screen shows it; another screen, or none, closes it.
 */
public final class SpatialGUIAPI {
    private static Screen screen;
    private static boolean thirdPerson;
    private static long openedAt;
    private static long closedAt;

    private SpatialGUIAPI() {}

    public static boolean isActive() {
        return screen != null;
    }

    public static boolean isThirdPersonMode() {
        return thirdPerson && (isActive() || isClosingScreen());
    }

    public static boolean isOpeningScreen() {
        return isActive() && running(openedAt);
    }

    public static boolean isClosingScreen() {
        return !isActive() && running(closedAt);
    }

    public static Screen getCurrentScreen() {
        return screen;
    }

    /** The client's screen is now this one (the stand-in's hook on setScreen says so). */
    public static void screenChanged(Screen next) {
        if (next instanceof AbstractContainerScreen<?>) {
            if (screen == null) {
                openedAt = System.nanoTime();
                thirdPerson = !Minecraft.getInstance().options.getCameraType().isFirstPerson();
            }
            screen = next;
        } else if (screen != null) {
            screen = null;
            closedAt = System.nanoTime();
        }
    }

    private static boolean running(long since) {
        return since != 0L && System.nanoTime() - since < ConfigManager.config().transitionDurationMs * 1_000_000L;
    }
}
