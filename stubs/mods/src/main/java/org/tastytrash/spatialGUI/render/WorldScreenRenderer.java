/*
 * `place` stores the panel's centre and axes in world space; `getQuadBasis` measures that centre
 * from the current camera on each call, so it follows the camera without re-placing. The half
 * width follows the screen's aspect: scale 1 at 1600x900 gives 0.5 by about 0.89. `drawScreenMesh`
 * only changes the depth function.
 */
package org.tastytrash.spatialGUI.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.tastytrash.spatialGUI.util.RenderUtil;

/**
 * Stand-in for Spatial GUI's panel in the world: a flat quad laid out in front of its camera as
 * the screen transform config says (its distance, its offsets to the camera's right and up, its
 * yaw, where 180 faces the camera, and its scale, 1 being a block high), drawn depth-tested
 * against the world; there is no GPU to draw the mesh.
 */
public class WorldScreenRenderer {
    private Vec3 center;
    private Vector3f right;
    private Vector3f up;
    private float halfWidth;
    private float halfHeight;

    /** The panel's basis: its centre from the camera's position, its unit axes and half extents, in blocks. */
    public record QuadBasis(Vector3f centerOffset, Vector3f right, Vector3f up, float halfWidth, float halfHeight) {}

    /** Lays the screen's panel out in front of a camera at this place and rotation. */
    public void place(Vec3 camera, Quaternionfc rotation, Screen screen) {
        RenderUtil.ScreenTransformConfig layout = RenderUtil.getScreenTransformConfig(false);
        Vector3f offset = rotation.transform(new Vector3f(layout.xOffset(), layout.yOffset(), -layout.distance()), new Vector3f());
        center = camera.add(offset.x, offset.y, offset.z);
        Quaternionf facing = new Quaternionf(rotation).rotateY((180.0F - layout.yaw()) * Mth.DEG_TO_RAD)
                .rotateX(layout.pitch() * Mth.DEG_TO_RAD);
        right = facing.transform(new Vector3f(1.0F, 0.0F, 0.0F));
        up = facing.transform(new Vector3f(0.0F, 1.0F, 0.0F));
        halfHeight = 0.5F * layout.scale();
        halfWidth = halfHeight * screen.width / screen.height;
    }

    /** Measured from the game camera's position now; null before a panel is laid out. */
    public QuadBasis getQuadBasis() {
        if (center == null) return null;
        Vec3 offset = center.subtract(Minecraft.getInstance().gameRenderer.getMainCamera().getPosition());
        return new QuadBasis(new Vector3f((float) offset.x, (float) offset.y, (float) offset.z), right, up, halfWidth, halfHeight);
    }

    /** The panel is always flat here. */
    public Object getCylinderBasis() {
        return null;
    }

    public void drawScreenMesh(MeshData mesh, int textureId) {
        RenderSystem.depthFunc(GL11.GL_LESS);
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
    }
}
