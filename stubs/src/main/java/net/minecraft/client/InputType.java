package net.minecraft.client;

/** Stand-in for Minecraft's kind of the last input: the mouse, or the keyboard moving the focus. */
public enum InputType {
    NONE, MOUSE, KEYBOARD_TAB;

    public boolean isKeyboard() {
        return this == KEYBOARD_TAB;
    }
}
