/*
 * Tracks one player's airborne phase from per-tick calls and reports a landing contact; counters
 * build up across calls, so it must be fed every tick.
 */
package solletro.client.animation;

final class FlightLandingContact {
    private boolean armed;
    private int airborneTicks;
    private boolean glided;
    private double highestY = Double.NEGATIVE_INFINITY;

    // Returns true on the tick the player touches ground after flying or after a long enough fall.
    boolean update(
            boolean flying,
            boolean elytra,
            boolean grounded,
            boolean blocked,
            double y,
            float minimumFallDistance) {
        if (blocked) {
            reset();
            return false;
        }

        glided |= elytra;
        if (!grounded) {
            airborneTicks++;
            armed |= flying;
            highestY = Math.max(highestY, y);
            return false;
        }

        // An elytra glide since the last reset suppresses contact. For example, a peak of 70 and
        // landing at 64 with a minimum of 3 gives 6 > 3, so contact is reported. highestY then
        // restarts from the landing height.
        boolean contact = !glided
                && (armed && airborneTicks >= 2
                || airborneTicks > 0 && highestY - y > minimumFallDistance);
        reset();
        highestY = y;
        return contact;
    }

    void reset() {
        armed = false;
        airborneTicks = 0;
        glided = false;
        highestY = Double.NEGATIVE_INFINITY;
    }
}
