/*
 * Empty until reloaded; each bakeLayer call bakes a fresh part tree.
 */
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Stand-in for Minecraft's model set: the layer definitions, baked into parts on request. */
public class EntityModelSet {
    private Map<ModelLayerLocation, LayerDefinition> roots = Map.of();

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.bakeRoot();
    }

    /** Builds the layer definitions again, as the game does when resources load. */
    public void onResourceManagerReload() {
        roots = LayerDefinitions.createRoots();
    }
}
