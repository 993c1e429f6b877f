package dev.tr7zw.skinlayers.accessor;

/** Stand-in for skin-layers-3d's view of a model part that may carry the mod's voxel mesh. */
public interface ModelPartInjector {
    /** The voxel mesh drawn in place of the part's flat layer, or null for none. */
    Object getInjectedMesh();
}
