/*
 * Config fields are public and mutable.
 */
package dev.tr7zw.skinlayers;

/** Stand-in for skin-layers-3d's main class: its settings. */
public class SkinLayersModBase {
    public static Config config = new Config();

    /** The settings: how large a voxel of the head's layer is, in model pixels. */
    public static class Config {
        public float headVoxelSize = 1.18F;
    }
}
