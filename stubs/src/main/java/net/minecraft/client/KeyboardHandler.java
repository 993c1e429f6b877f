package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's keyboard input: a key goes to the open screen, else to the key bindings. */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            // Releases never reach the screen here; Minecraft also calls its keyReleased.
            if (action == GLFW.GLFW_PRESS) {
                boolean[] handled = {false};
                Screen.wrapScreenError(() -> handled[0] = screen.keyPressed(key, scanCode, modifiers),
                        "keyPressed event handler", screen.getClass().getCanonicalName());
            }
            return;
        }
        InputConstants.Key pressed = InputConstants.getKey(key, scanCode);
        KeyMapping.set(pressed, action != GLFW.GLFW_RELEASE);
        if (action == GLFW.GLFW_PRESS) KeyMapping.click(pressed);
    }
}
