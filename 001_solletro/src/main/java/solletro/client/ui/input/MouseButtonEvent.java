package solletro.client.ui.input;

/** A mouse button press as a {@link solletro.client.ui.PortScreen} receives it: where, in GUI coordinates, and which button. */
public record MouseButtonEvent(double x, double y, int button) {}
