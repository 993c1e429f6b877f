/*
 * Returns the part itself, never null.
 */
package dev.tr7zw.skinlayers.mixin;

import dev.tr7zw.skinlayers.accessor.ModelPartInjector;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Stand-in for skin-layers-3d's model part hook. The mod builds a voxel mesh from each player's
 * skin layers; this stand-in builds none and lets every part count as carrying one, itself.
 */
@Mixin(ModelPart.class)
public abstract class ModelPartMixin implements ModelPartInjector {
    @Override
    public Object getInjectedMesh() {
        return this;
    }
}
