/*
 * Snapshots every transform field of a model part into an immutable record and writes them back
 * later, position and rotation through the part's setters and scale directly.
 */
package solletro.client.animation;

import net.minecraft.client.model.geom.ModelPart;

/** A model part's position, rotation (radians) and scale, captured to be put back or compared. */
public record ModelPose(float x, float y, float z, float xRot, float yRot, float zRot, float xScale, float yScale, float zScale) {
    public static ModelPose capture(ModelPart part) {
        return new ModelPose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot, part.xScale, part.yScale, part.zScale);
    }

    public void apply(ModelPart part) {
        part.setPos(x, y, z);
        part.setRotation(xRot, yRot, zRot);
        part.xScale = xScale;
        part.yScale = yScale;
        part.zScale = zScale;
    }
}
