package net.minecraft.client.gui.components.events;

/** Stand-in for Minecraft's GUI input listener: a part of a screen that can take clicks, keys and focus. */
public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    void setFocused(boolean focused);

    boolean isFocused();
}
