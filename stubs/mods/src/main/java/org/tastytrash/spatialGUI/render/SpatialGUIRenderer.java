/*
 * The transition starts at the eye position and the yaw last passed to anchor, which stays 0 until
 * anchor is called; render passes an empty mesh and texture 0.
 */
package org.tastytrash.spatialGUI.render;

import com.mojang.blaze3d.vertex.MeshData;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.tastytrash.spatialGUI.api.SpatialGUIAPI;

/**
 * Stand-in for Spatial GUI's renderer: counts the frames, draws the shown panel after the level
 * (in the world in third person, over the view in first person), holds the yaw the panel is
 * anchored to (the player's when its camera transition starts) and where that transition starts:
 * the player's eye, looking the anchored way.
 */
public class SpatialGUIRenderer {
    private long frames;
    private final WorldScreenRenderer worldScreenRenderer = new WorldScreenRenderer();
    private final InventoryRenderer inventoryRenderer = new InventoryRenderer();
    private float anchoredYaw;

    public long frameCounter() {
        return frames;
    }

    public WorldScreenRenderer getWorldScreenRenderer() {
        return worldScreenRenderer;
    }

    public float anchoredYaw() {
        return anchoredYaw;
    }

    public void anchor(float yaw) {
        anchoredYaw = yaw;
    }

    public boolean isClosingWithCameraTransition() {
        return SpatialGUIAPI.isClosingScreen() && SpatialGUIAPI.isThirdPersonMode();
    }

    public Vec3 getCameraStartPos(Entity entity, float partialTick) {
        return entity.getEyePosition(partialTick);
    }

    public float getCameraStartYRot() {
        return anchoredYaw;
    }

    /** Once the level is drawn; the panel's texture is the screen's, which the stand-in has none of. */
    public void render() {
        frames++;
        if (!SpatialGUIAPI.isActive() && !SpatialGUIAPI.isClosingScreen()) return;
        if (SpatialGUIAPI.isThirdPersonMode()) worldScreenRenderer.drawScreenMesh(new MeshData(), 0);
        else inventoryRenderer.drawInventory(new MeshData(), 0);
    }
}
