package solletro.client.ui.input;

/** A key press as a {@link solletro.client.ui.PortScreen} receives it: the key, its scancode and the modifiers held. */
public record KeyEvent(int key, int scancode, int modifiers) {}
