/*
 * One renderer shared by all callers.
 */
package org.tastytrash.spatialGUI.client;

import org.tastytrash.spatialGUI.render.SpatialGUIRenderer;

/** Stand-in for Spatial GUI's client: its one renderer. */
public final class SpatialGUIClient {
    private static final SpatialGUIRenderer RENDERER = new SpatialGUIRenderer();

    private SpatialGUIClient() {}

    public static SpatialGUIRenderer renderer() {
        return RENDERER;
    }
}
