/*
 * Adds a tiny extra inflation to the player's head, body, arm and leg cubes and to their overlay
 * layers, editing the mesh definition in place. Apply names six part and overlay pairs, separate
 * finds each part and its overlay, and inflate changes a cube's deformation only when its size
 * matches the expected one.
 */
package solletro.client.render;

import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import org.joml.Vector3f;

import solletro.mixin.client.CubeDefinitionAccessor;
import solletro.mixin.client.PartDefinitionAccessor;

/** Gives each vanilla player part and its overlay its own tiny inflation. */
public final class VanillaPartSeparation {
    private VanillaPartSeparation() {}

    /**
     * Returns the same mesh it was given; each pair gets its own amount, 0.001 to 0.006, e.g. body
     * and jacket both get 0.002.
     */
    public static MeshDefinition apply(MeshDefinition mesh) {
        separate(mesh.getRoot(), "head", "hat", 0.001F, 8.0F, 8.0F, 8.0F);
        separate(mesh.getRoot(), "body", "jacket", 0.002F, 8.0F, 12.0F, 4.0F);
        separate(mesh.getRoot(), "right_arm", "right_sleeve", 0.003F, 4.0F, 12.0F, 4.0F);
        separate(mesh.getRoot(), "left_arm", "left_sleeve", 0.004F, 4.0F, 12.0F, 4.0F);
        separate(mesh.getRoot(), "right_leg", "right_pants", 0.005F, 4.0F, 12.0F, 4.0F);
        separate(mesh.getRoot(), "left_leg", "left_pants", 0.006F, 4.0F, 12.0F, 4.0F);
        return mesh;
    }

    private static void separate(PartDefinition root, String name, String overlay,
                                 float amount, float width, float height, float depth) {
        PartDefinition part = ((PartDefinitionAccessor) root).solletro$children().get(name);
        // A missing base part skips its overlay too.
        if (part == null) return;
        inflate(part, amount, width, height, depth);
        // Looks for the overlay under the part first, then under the root.
        PartDefinition outer = ((PartDefinitionAccessor) part).solletro$children().get(overlay);
        if (outer == null) {
            outer = ((PartDefinitionAccessor) root).solletro$children().get(overlay);
        }
        if (outer != null) inflate(outer, amount, width, height, depth);
    }

    private static void inflate(PartDefinition part, float amount, float width, float height, float depth) {
        var cubes = ((PartDefinitionAccessor) part).solletro$cubes();
        // Parts with no cubes or several cubes stay unchanged.
        if (cubes.size() != 1) return;
        CubeDefinitionAccessor cube = (CubeDefinitionAccessor) cubes.get(0);
        Vector3f dimensions = cube.solletro$dimensions();
        // Slim arms are 3 px wide instead of 4.
        boolean standardWidth = dimensions.x() == width
                || width == 4.0F && dimensions.x() == 3.0F;
        if (!standardWidth || dimensions.y() != height || dimensions.z() != depth) return;
        // The amount is added on top of any inflation the cube already has.
        cube.solletro$deformation(cube.solletro$deformation().extend(amount));
    }
}
