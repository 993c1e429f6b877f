package solletro.client.compat.spatial;

import solletro.client.animation.PanelReach;

/** Tracks the latest GUI click and the raise of the arm toward the panel. */
public final class GuiInteractionGesture {
    private long lastFrame;
    private long clicked;
    private float raised;

    public void reset() {
        clicked = 0L;
        lastFrame = 0L;
        raised = 0.0F;
    }

    /** Advances the raise fraction once per rendered frame. */
    public void update(boolean open, long nanos) {
        // The first frame after reset gives dt 0, and dt is capped at 0.1 s so a hitch cannot jump
        // the raise. 0.25 s takes the raise fully from 0 to 1.
        float dt = lastFrame == 0L ? 0.0F : Math.max(0.0F, Math.min(0.1F, (nanos - lastFrame) * 1.0e-9F));
        lastFrame = nanos;
        raised = open ? Math.min(1.0F, raised + dt / 0.25F)
                : Math.max(0.0F, raised - dt / 0.25F);
        if (!open) {
            // Closing cancels the click, so contactAt() reads 0 until the next click.
            clicked = 0L;
        }
    }

    /** Starts a new reach unless the previous one is still running. */
    public void click(long nanos) {
        if (clicked == 0L || PanelReach.done((nanos - clicked) * 1.0e-9F)) {
            clicked = nanos;
        }
    }

    /** Presses immediately while retaining any short reach already visible this frame. */
    public void press(long nanos) {
        float current = reach(nanos);
        // Back-dates the click by the seconds PanelReach.rising gives for the current reach,
        // instead of restarting the reach from nanos.
        clicked = nanos - (long) (PanelReach.rising(current) * 1_000_000_000L);
    }

    public long contactAt() {
        // Contact is placed 0.16 s after the click, and 0 means there is no pending click.
        return clicked == 0L ? 0L : clicked + 160_000_000L;
    }

    public float weight(long nanos) {
        return PanelReach.weight(raised, clicked == 0L ? 0.0F : PanelReach.reach((nanos - clicked) * 1.0e-9F));
    }

    public float reach(long nanos) {
        return clicked == 0L ? 0.0F : PanelReach.reach((nanos - clicked) * 1.0e-9F);
    }
}
