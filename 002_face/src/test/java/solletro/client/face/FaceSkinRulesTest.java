/*
 * Round-trips a marker and its style through a blank 64x64 skin with FaceMarker, and checks
 * FaceFinder on a plain face before and after eyes are drawn in.
 */
package solletro.client.face;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FaceSkinRulesTest {
    @Test
    void aMarkerAndItsStyleReadBackAsWrittenAndADamagedChecksumGivesNoVerdict() {
        int[] skin = new int[64 * 64];
        int[] marks = FaceMarker.marksOf(FaceRig.DEFAULT_SKINS);
        FaceStyle style = new FaceStyle(new FaceStyle.Light(9, 5, 1.5f, 0.5f, 1f, 2f, 0x40C0FF, FaceStyle.AUTO),
                FaceStyle.Light.PLAIN, 0.75f, true, false, "dot", 0xFFEE00, FaceStyle.AUTO, true, false, true,
                0x806040, FaceStyle.AUTO);
        // `write` reports success; `read` and `style` must then give back exactly what went in,
        // compared with equals.
        assertTrue(FaceMarker.write(skin, 64, 64, marks, style));
        assertArrayEquals(marks, FaceMarker.read(skin, 64, 64));
        assertEquals(style, FaceMarker.style(skin, 64, 64));
        // The checksum pixel sits below the table.
        skin[(FaceMarker.Y + 9) * 64 + FaceMarker.X] ^= 0x010101;
        assertNull(FaceMarker.read(skin, 64, 64));
        assertNull(FaceMarker.style(skin, 64, 64));
    }

    @Test
    void lopsidedEyesAreFoundButNotSureAndABlankFaceHasNone() {
        int[] skin = new int[64 * 64];
        // Fills the head's front face, the 8x8 block from (8, 8), with one opaque colour.
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) skin[(8 + r) * 64 + 8 + c] = 0xFFC8966E;
        }
        // A uniform face still gives a Found, whose rig is null.
        assertNull(FaceFinder.read(skin, 64, 64, true).rig());
        // A two-wide left eye and a one-wide right eye.
        skin[13 * 64 + 9] = skin[13 * 64 + 10] = skin[13 * 64 + 13] = 0xFF202020;
        FaceFinder.Found found = FaceFinder.read(skin, 64, 64, true);
        assertEquals(2, found.rig().eyes().size());
        assertFalse(found.sure());
    }
}
