/*
 * render pushes the pose, applies the part's transform, draws its cubes unless skipDraw, recurses
 * into the children, then pops.
 */
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's model part: a transform (position in model pixels, rotation in
 * radians applied Z, Y, X, and scale), boxes, and named children. Drawing emits each box's faces
 * as quads through the pose stack.
 */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;

    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void copyFrom(ModelPart part) {
        xScale = part.xScale;
        yScale = part.yScale;
        zScale = part.zScale;
        xRot = part.xRot;
        yRot = part.yRot;
        zRot = part.zRot;
        x = part.x;
        y = part.y;
        z = part.z;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public List<Cube> cubes() {
        return cubes;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        render(poseStack, buffer, light, overlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            for (Cube cube : cubes) cube.compile(poseStack.last(), buffer, light, overlay, color);
        }
        for (ModelPart child : children.values()) child.render(poseStack, buffer, light, overlay, color);
        poseStack.popPose();
    }

    /** One box, in model pixels, already grown by its deformation. */
    public static class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;
        private final Set<Direction> visibleFaces;

        /**
         * Texture offset, mirror and texture size are ignored in this stub, unlike Minecraft,
         * which gives each face its own rectangle of the texture.
         */
        public Cube(int texCoordU, int texCoordV, float originX, float originY, float originZ,
                    float dimensionX, float dimensionY, float dimensionZ,
                    float growX, float growY, float growZ, boolean mirror,
                    float texScaleU, float texScaleV, Set<Direction> visibleFaces) {
            minX = originX - growX;
            minY = originY - growY;
            minZ = originZ - growZ;
            maxX = originX + dimensionX + growX;
            maxY = originY + dimensionY + growY;
            maxZ = originZ + dimensionZ + growZ;
            this.visibleFaces = visibleFaces;
        }

        /** Emits one quad per visible face, its corners in blocks through the pose. */
        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            Matrix4f matrix = pose.pose();
            Matrix3f normalMatrix = pose.normal();
            float[] xs = {minX / 16.0F, maxX / 16.0F};
            float[] ys = {minY / 16.0F, maxY / 16.0F};
            float[] zs = {minZ / 16.0F, maxZ / 16.0F};
            for (Direction face : visibleFaces) {
                Vector3f normal = normalMatrix.transform(face.getStepX(), face.getStepY(), face.getStepZ(), new Vector3f());
                for (int corner = 0; corner < 4; corner++) {
                    int a = corner == 1 || corner == 2 ? 1 : 0;
                    int b = corner >= 2 ? 1 : 0;
                    float px, py, pz;
                    switch (face) {
                        case DOWN, UP -> { px = xs[a]; pz = zs[b]; py = ys[face == Direction.UP ? 0 : 1]; }
                        case NORTH, SOUTH -> { px = xs[a]; py = ys[b]; pz = zs[face == Direction.SOUTH ? 1 : 0]; }
                        default -> { pz = zs[a]; py = ys[b]; px = xs[face == Direction.EAST ? 1 : 0]; }
                    }
                    Vector3f at = matrix.transformPosition(px, py, pz, new Vector3f());
                    // u and v are the corner's 0 or 1, so each face spans the whole texture here.
                    buffer.addVertex(at.x(), at.y(), at.z(), color, a, b, overlay, light, normal.x(), normal.y(), normal.z());
                }
            }
        }
    }
}
