/*
 * Only toggles depth testing; it draws nothing.
 */
package org.tastytrash.spatialGUI.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;

/** Stand-in for Spatial GUI's panel renderer over the view: nothing in the world hides it; there is no GPU to draw the mesh. */
public class InventoryRenderer {
    public void drawInventory(MeshData mesh, int textureId) {
        RenderSystem.disableDepthTest();
        RenderSystem.enableDepthTest();
    }
}
