/*
 * Stores a box until bake, which passes the texture size times texScale on to ModelPart.Cube.
 */
package net.minecraft.client.model.geom.builders;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.joml.Vector3f;

/** Stand-in for Minecraft's box definition: origin, size, growth, mirror and texture offset. */
public class CubeDefinition {
    private final Vector3f origin;
    private final Vector3f dimensions;
    private final CubeDeformation grow;
    private final boolean mirror;
    private final UVPair texCoord;
    private final UVPair texScale;
    private final Set<Direction> visibleFaces;

    CubeDefinition(int texU, int texV, float originX, float originY, float originZ,
                   float dimensionX, float dimensionY, float dimensionZ,
                   CubeDeformation grow, boolean mirror, float texScaleU, float texScaleV, Set<Direction> visibleFaces) {
        this.texCoord = new UVPair(texU, texV);
        this.origin = new Vector3f(originX, originY, originZ);
        this.dimensions = new Vector3f(dimensionX, dimensionY, dimensionZ);
        this.grow = grow;
        this.mirror = mirror;
        this.texScale = new UVPair(texScaleU, texScaleV);
        this.visibleFaces = visibleFaces;
    }

    CubeDefinition(int texU, int texV, float originX, float originY, float originZ,
                   float dimensionX, float dimensionY, float dimensionZ, CubeDeformation grow, boolean mirror) {
        this(texU, texV, originX, originY, originZ, dimensionX, dimensionY, dimensionZ, grow, mirror, 1.0F, 1.0F,
                EnumSet.allOf(Direction.class));
    }

    public ModelPart.Cube bake(int textureWidth, int textureHeight) {
        return new ModelPart.Cube((int) texCoord.u(), (int) texCoord.v(), origin.x(), origin.y(), origin.z(),
                dimensions.x(), dimensions.y(), dimensions.z(), grow.growX, grow.growY, grow.growZ, mirror,
                textureWidth * texScale.u(), textureHeight * texScale.v(), visibleFaces);
    }
}
