/*
 * Exposes a part definition's private cube list and its named child parts, so that other code can
 * walk a model definition tree.
 */
package solletro.mixin.client;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.CubeDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PartDefinition.class)
public interface PartDefinitionAccessor {

    @Accessor("cubes")
    List<CubeDefinition> solletro$cubes();

    @Accessor("children")
    Map<String, PartDefinition> solletro$children();
}
