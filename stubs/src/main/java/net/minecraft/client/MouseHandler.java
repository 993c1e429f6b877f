package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's mouse input: the cursor in window pixels; a button or the wheel goes to
 * the open screen at GUI coordinates, a button with no screen open to the key bindings. With no
 * screen open, moving the mouse turns the player.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onMove(long window, double x, double y) {
        if (minecraft.screen == null && minecraft.player != null) turnPlayer(x - xpos, y - ypos);
        xpos = x;
        ypos = y;
    }

    /** The cursor's move in pixels turns the player. */
    private void turnPlayer(double dx, double dy) {
        // Pixels go straight to the turn here; Minecraft first scales them by the mouse
        // sensitivity and may invert them.
        minecraft.player.turn(dx, dy);
    }

    public void onPress(long windowHandle, int button, int action, int modifiers) {
        boolean press = action == GLFW.GLFW_PRESS;
        minecraft.setLastInputType(InputType.MOUSE);
        Screen screen = minecraft.screen;
        if (screen != null) {
            Window window = minecraft.getWindow();
            double x = xpos * window.getGuiScaledWidth() / window.getScreenWidth();
            double y = ypos * window.getGuiScaledHeight() / window.getScreenHeight();
            boolean[] handled = {false};
            if (press) {
                Screen.wrapScreenError(() -> handled[0] = screen.mouseClicked(x, y, button),
                        "mouseClicked event handler", screen.getClass().getCanonicalName());
            } else {
                Screen.wrapScreenError(() -> handled[0] = screen.mouseReleased(x, y, button),
                        "mouseReleased event handler", screen.getClass().getCanonicalName());
            }
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, press);
        if (press) KeyMapping.click(key);
    }

    /** The wheel, in notches (positive up), goes to the open screen at the cursor, at the default wheel sensitivity of 1. */
    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.screen;
        // With no screen open Minecraft scrolls the hotbar selection; here the wheel does nothing.
        if (screen == null) return;
        Window gameWindow = minecraft.getWindow();
        double x = xpos * gameWindow.getGuiScaledWidth() / gameWindow.getScreenWidth();
        double y = ypos * gameWindow.getGuiScaledHeight() / gameWindow.getScreenHeight();
        screen.mouseScrolled(x, y, xOffset, yOffset);
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
