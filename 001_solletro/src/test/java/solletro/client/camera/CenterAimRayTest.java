/*
 * Checks that CenterAimRay.unproject gives null for an all-zero view matrix, which has no inverse,
 * paired with an ordinary perspective projection.
 */
package solletro.client.camera;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class CenterAimRayTest {
    /** A view that cannot be inverted gives no ray, so targeting falls back to the camera's look instead of casting NaN. */
    @Test
    void aViewThatCannotBeInvertedGivesNoRay() {
        assertNull(CenterAimRay.unproject(new Matrix4f().zero(), new Matrix4f().perspective(1.2F, 1.78F, 0.05F, 256.0F)));
    }
}
