/*
 * Adapts the game's Screen input callbacks to event objects. The int and double overrides are
 * final: they wrap their arguments into a KeyEvent or MouseButtonEvent and call the event
 * overloads, which subclasses override. The event overloads unpack the event back into Screen's
 * own handlers, so a subclass that overrides nothing behaves like a plain Screen.
 */
package solletro.client.ui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import solletro.client.ui.input.KeyEvent;
import solletro.client.ui.input.MouseButtonEvent;

/**
 * A screen written against input events: the game's key presses and mouse clicks are handed to
 * {@link #keyPressed(KeyEvent)} and {@link #mouseClicked(MouseButtonEvent, boolean)}, whose
 * defaults do what the game's screen does with them.
 */
public abstract class PortScreen extends Screen {
    protected PortScreen(Component title) {
        super(title);
    }

    /**
     * Final, so subclasses handle keys only through the event overload.
     */
    @Override
    public final boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return keyPressed(new KeyEvent(keyCode, scanCode, modifiers));
    }

    @Override
    public final boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The game's mouse handler of this version tells no double click.
        return mouseClicked(new MouseButtonEvent(mouseX, mouseY, button), false);
    }

    /**
     * Override point for subclasses; the result means the key was handled, as with Screen.
     */
    public boolean keyPressed(KeyEvent event) {
        return super.keyPressed(event.key(), event.scancode(), event.modifiers());
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return super.mouseClicked(event.x(), event.y(), event.button());
    }
}
