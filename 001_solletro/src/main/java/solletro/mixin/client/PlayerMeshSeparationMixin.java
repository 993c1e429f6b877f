/*
 * Hooks the end of PlayerModel.createMesh and passes the finished MeshDefinition to
 * VanillaPartSeparation.apply before the caller receives it.
 */
package solletro.mixin.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import solletro.client.render.VanillaPartSeparation;

@Mixin(PlayerModel.class)
public abstract class PlayerMeshSeparationMixin {
    @Inject(method = "createMesh", at = @At("RETURN"))
    private static void solletro$separateSkin(
            CubeDeformation cube,
            boolean slim,
            CallbackInfoReturnable<MeshDefinition> value
    ) {
        // Injecting at RETURN means the mesh is fully built, for both the slim and the regular
        // variant, when it reaches apply.
        VanillaPartSeparation.apply(value.getReturnValue());
    }
}
