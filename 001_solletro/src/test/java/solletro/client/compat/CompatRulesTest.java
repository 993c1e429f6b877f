package solletro.client.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CompatRulesTest {
    @Test
    void touchMotionTakesARodForFishingWhileTheLineIsOutTheArmSwingsOrFifteenTicksAfterAReel() {
        assertTrue(TouchMotionBridge.fishing(true, true, false, Integer.MAX_VALUE));
        assertTrue(TouchMotionBridge.fishing(true, false, true, Integer.MAX_VALUE));
        assertTrue(TouchMotionBridge.fishing(true, false, false, 15));
        assertFalse(TouchMotionBridge.fishing(true, false, false, 16));
        assertFalse(TouchMotionBridge.fishing(false, true, true, 0));
    }

    @Test
    void spearUseAnimationsGoByName() {
        assertTrue(SpearItems.isSpearAnimation("SPEAR") && SpearItems.isSpearAnimation("REAL_SPEAR"));
        assertFalse(SpearItems.isSpearAnimation("BOW"));
    }
}
