/*
 * Checks two pieces of flight logic with plain inputs and no running client. FlightLandingContact
 * is fed one tick at a time, and its result is asserted on landing ticks, so each case depends on
 * the ticks fed before it into the same object. CreativeFlightState.Motion takes tick numbers and
 * heights, and usesFlightPose is checked as a function of four flags.
 */
package solletro.client.animation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FlightRulesTest {
    @Test
    void landingContactFollowsFlightOrAFallWithoutElytra() {
        // One contact serves every case. As the messages read the flags, they are flight, elytra,
        // ground contact and a blocked tick, followed by the height and the minimum fall.
        FlightLandingContact contact = new FlightLandingContact();
        contact.update(true, false, false, false, 70, 3.0F);
        assertFalse(contact.update(false, false, true, false, 70, 3.0F), "one airborne tick of flight");
        contact.update(true, false, false, false, 70, 3.0F);
        contact.update(false, false, false, false, 70, 3.0F);
        assertTrue(contact.update(false, false, true, false, 70, 3.0F), "two airborne ticks of flight");
        contact.update(false, false, false, false, 70, 3.0F);
        // A drop from 70 to 66 is a fall of 4, above the minimum of 3, so this landing counts with
        // no flight before it.
        assertTrue(contact.update(false, false, true, false, 66, 3.0F), "a fall of 4 over a minimum of 3");
        contact.update(false, true, false, false, 70, 3.0F);
        assertFalse(contact.update(false, false, true, false, 60, 3.0F), "the elytra was used");
        contact.update(true, false, false, false, 70, 3.0F);
        contact.update(true, false, false, false, 70, 3.0F);
        contact.update(false, false, false, true, 70, 3.0F);
        contact.update(false, false, false, false, 70, 3.0F);
        // Two flying ticks would count, but the blocked tick after them resets the airtime before
        // the landing.
        assertFalse(contact.update(false, false, true, false, 70, 3.0F), "a blocked tick drops the airtime");
    }

    @Test
    void remoteCreativeFlightIsSteadyVerticalMotionUntilAClearDrop() {
        CreativeFlightState.Motion motion = new CreativeFlightState.Motion();
        double y = 80;
        motion.update(0, y, true);
        // The height rises 0.1 on each consecutive tick; ticks 1 to 7 are still too few samples.
        for (int tick = 1; tick <= 7; tick++) assertFalse(motion.update(tick, y += 0.1, true));
        assertTrue(motion.update(8, y += 0.1, true), "eight steady samples");
        assertTrue(motion.update(9, y -= 0.4, true));
        // A single drop of 0.4 at tick 9 still passes; the second one, at tick 10, does not.
        assertFalse(motion.update(10, y -= 0.4, true), "the newest samples fall clearly faster");
        for (int tick = 11; tick <= 17; tick++) motion.update(tick, y, true);
        // Eight ticks at one height, 11 through 18, make the motion steady again.
        assertTrue(motion.update(18, y, true));
        assertFalse(motion.update(21, y, true), "a gap of three ticks starts over");
        // usesFlightPose is checked only on these three combinations of flags.
        assertTrue(CreativeFlightState.usesFlightPose(false, true, false, false));
        assertFalse(CreativeFlightState.usesFlightPose(true, false, false, true));
        assertFalse(CreativeFlightState.usesFlightPose(true, false, true, false));
    }
}
