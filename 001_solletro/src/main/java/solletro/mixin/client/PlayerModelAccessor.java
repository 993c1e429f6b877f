/*
 * Reads two private ModelPart fields of PlayerModel, cloak and ear, so that mod code can reach
 * them.
 */
package solletro.mixin.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The player model's cloak and ears, which it keeps to itself. */
@Mixin(PlayerModel.class)
public interface PlayerModelAccessor {
    /**
     * The accessor returns the field's own part object, so posing it poses the model.
     */
    @Accessor("cloak")
    ModelPart solletro$cloak();

    @Accessor("ear")
    ModelPart solletro$ear();
}
