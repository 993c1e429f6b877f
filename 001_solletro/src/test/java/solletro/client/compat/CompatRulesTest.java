/*
 * Exercises the compat layer's pure decision helpers with no client. They decide when a rod counts
 * as fishing and which use-animation names count as spear animations. They also decide how the
 * spatial GUI mode cycles, how it is capped, and how it is decoded from JSON.
 */
package solletro.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import solletro.client.compat.SpatialGuiSettings.Mode;

class CompatRulesTest {
    @Test
    void touchMotionTakesARodForFishingWhileTheLineIsOutTheArmSwingsOrFifteenTicksAfterAReel() {
        // Per the method name, the arguments are: holding a rod, line out, arm swinging, and ticks
        // since a reel. Integer.MAX_VALUE is a reel long past.
        assertTrue(TouchMotionBridge.fishing(true, true, false, Integer.MAX_VALUE));
        assertTrue(TouchMotionBridge.fishing(true, false, true, Integer.MAX_VALUE));
        // The reel window is inclusive: 15 ticks still counts, and 16 does not.
        assertTrue(TouchMotionBridge.fishing(true, false, false, 15));
        assertFalse(TouchMotionBridge.fishing(true, false, false, 16));
        // Without a rod nothing counts, even with every other flag set and a reel this tick.
        assertFalse(TouchMotionBridge.fishing(false, true, true, 0));
    }

    @Test
    void spearUseAnimationsGoByName() {
        assertTrue(SpearItems.isSpearAnimation("SPEAR") && SpearItems.isSpearAnimation("REAL_SPEAR"));
        assertFalse(SpearItems.isSpearAnimation("BOW"));
    }

    @Test
    void withJeiTheSpatialModeCyclesOffAndPartialAndTheFileFallsBackFieldByField() {
        // With the second argument true, the cycle never lands on FULL, and a stored FULL is used
        // as PARTIAL.
        assertEquals(Mode.PARTIAL, SpatialGuiSettings.nextMode(Mode.OFF, true));
        assertEquals(Mode.OFF, SpatialGuiSettings.nextMode(Mode.FULL, true));
        assertEquals(Mode.PARTIAL, SpatialGuiSettings.effectiveMode(Mode.FULL, true));
        assertEquals(Mode.FULL, SpatialGuiSettings.nextMode(Mode.PARTIAL, false));
        // The mode BASIC and the number given for followCursor are not of the expected kind, yet
        // the result still has PARTIAL and FOLLOW_CURSOR. The valid false for torsoFollow is kept.
        SpatialGuiSettings.Preferences read = SpatialGuiSettings.decode(
                JsonParser.parseString("{\"mode\": \"BASIC\", \"followCursor\": 1, \"torsoFollow\": false}").getAsJsonObject());
        assertEquals(Mode.PARTIAL, read.mode());
        assertTrue(read.enabled().contains(SpatialGuiSettings.Option.FOLLOW_CURSOR));
        assertFalse(read.enabled().contains(SpatialGuiSettings.Option.TORSO_FOLLOW));
    }
}
