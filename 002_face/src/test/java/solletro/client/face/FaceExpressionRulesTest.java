/*
 * Runs FaceReactions frame by frame to check how deep blinks go and how they are spaced, and
 * checks FaceFx.night at fixed times of day, several days either side of zero.
 */
package solletro.client.face;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FaceExpressionRulesTest {
    @Test
    void blinksShutFullyThenComeSpacedAndAtMostTwiceInARow() {
        FaceReactions face = new FaceReactions(7);
        List<Float> starts = new ArrayList<>();
        float most = 0f;
        boolean closing = false;
        // Ten frames a tick for a still head, with the idle spells' lowered lids staying under the half.
        for (int frame = 0; frame < 40_000; frame++) {
            float lid = face.frame(frame / 10f, 0f, 0f, false, false, 0f).lid(0);
            // A blink starts on the frame where lid 0 first reaches 0.5; `closing` holds the
            // previous frame's state, so one blink counts only once.
            if (lid >= .5f && !closing) starts.add(frame / 10f);
            closing = lid >= .5f;
            most = Math.max(most, lid);
        }
        assertEquals(1f, most);
        int doubles = 0;
        for (int i = 1; i < starts.size(); i++) {
            float gap = starts.get(i) - starts.get(i - 1);
            boolean twice = gap < 10f;
            // A second blink follows 7.5 ticks after the first; others 48 to 112 ticks plus the blink.
            assertTrue(twice ? Math.abs(gap - 7.5f) < .2f : gap > 52f && gap < 118f, "gap " + gap);
            // A double must not follow another double: starts at 0, 7.5 and 15 fail here on the
            // third.
            if (twice) assertTrue(i == 1 || starts.get(i - 1) - starts.get(i - 2) >= 10f, "three in a row");
            if (twice) doubles++;
        }
        // Doubles must happen, yet in fewer than a quarter of all blinks.
        assertTrue(doubles > 0 && doubles < starts.size() / 4, doubles + " of " + starts.size());
    }

    @Test
    void nightIsFullFromDuskToDawnAndNoneByDayOnEveryDay() {
        assertEquals(0f, FaceFx.night(6000));
        assertEquals(1f, FaceFx.night(18000));
        assertEquals(1f, FaceFx.night(18000 + 24000 * 5));
        // Negative times count too: 6000 minus one 24000-tick day must still read as day.
        assertEquals(0f, FaceFx.night(6000 - 24000));
        float dusk = FaceFx.night(12500);
        assertTrue(dusk > 0f && dusk < 1f);
    }
}
