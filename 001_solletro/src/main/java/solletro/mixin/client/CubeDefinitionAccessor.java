/*
 * Exposes CubeDefinition's private dimensions and grow fields; grow is marked Mutable, so its
 * final field can be replaced through the setter.
 */
package solletro.mixin.client;

import net.minecraft.client.model.geom.builders.CubeDefinition;
import net.minecraft.client.model.geom.builders.CubeDeformation;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CubeDefinition.class)
public interface CubeDefinitionAccessor {
	@Accessor("dimensions")
	Vector3f solletro$dimensions();

	@Accessor("grow")
	CubeDeformation solletro$deformation();

	@Accessor("grow")
	@Mutable
	void solletro$deformation(CubeDeformation deformation);
}
