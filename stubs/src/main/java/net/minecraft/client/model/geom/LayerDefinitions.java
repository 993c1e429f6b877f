/*
 * Builds only the player, armour and boat layers, far fewer than Minecraft's table; slim and wide
 * armour share one definition per thickness.
 */
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.vehicle.Boat;

/** Stand-in for Minecraft's table of layer definitions: the layers the client's renderers bake. */
public class LayerDefinitions {
    private static final CubeDeformation OUTER_ARMOR = new CubeDeformation(1.0F);
    private static final CubeDeformation INNER_ARMOR = new CubeDeformation(0.5F);

    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        roots.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        roots.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        LayerDefinition inner = LayerDefinition.create(HumanoidArmorModel.createBodyLayer(INNER_ARMOR), 64, 32);
        LayerDefinition outer = LayerDefinition.create(HumanoidArmorModel.createBodyLayer(OUTER_ARMOR), 64, 32);
        roots.put(ModelLayers.PLAYER_INNER_ARMOR, inner);
        roots.put(ModelLayers.PLAYER_OUTER_ARMOR, outer);
        roots.put(ModelLayers.PLAYER_SLIM_INNER_ARMOR, inner);
        roots.put(ModelLayers.PLAYER_SLIM_OUTER_ARMOR, outer);
        for (Boat.Type type : Boat.Type.values()) {
            for (boolean chest : new boolean[] {false, true}) {
                roots.put(ModelLayers.createBoatModelName(type, chest), BoatModel.createBodyModel(type == Boat.Type.BAMBOO, chest));
            }
        }
        return Map.copyOf(roots);
    }
}
