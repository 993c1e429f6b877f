/*
 * Wraps every model layer bake and tells PlayerArmorBakeScope whether the layer is one of the two
 * player armor layers; the scope runs the original bake.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;

import solletro.client.render.PlayerArmorBakeScope;

@Mixin(EntityModelSet.class)
public abstract class PlayerArmorBakeMixin {

	@WrapMethod(method = "bakeLayer")
	private ModelPart solletro$playerArmor(ModelLayerLocation layerLocation, Operation<ModelPart> original) {
		boolean armor = layerLocation.equals(ModelLayers.PLAYER_INNER_ARMOR)
				|| layerLocation.equals(ModelLayers.PLAYER_OUTER_ARMOR);
		// The original bake is passed as a supplier, so the scope decides when to run it.
		return PlayerArmorBakeScope.bake(armor, () -> original.call(layerLocation));
	}
}
