/*
 * Always returns the same config instance.
 */
package org.tastytrash.spatialGUI.config;

/** Stand-in for Spatial GUI's settings holder: its one config, at its defaults. */
public final class ConfigManager {
    private static final SpatialGUIConfig CONFIG = new SpatialGUIConfig();

    private ConfigManager() {}

    public static SpatialGUIConfig config() {
        return CONFIG;
    }
}
