package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Stand-in for Minecraft's matrix stack: a position matrix and a normal matrix per entry. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    /**
     * A uniform scale scales normals too in this stub, while Minecraft keeps their length then and
     * only flips their sign.
     */
    public void scale(float x, float y, float z) {
        Pose pose = last();
        pose.pose.scale(x, y, z);
        // Normals take the inverse scale, so a non-uniform scale keeps them at right angles.
        if (x != 0.0F && y != 0.0F && z != 0.0F) pose.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
    }

    public void mulPose(Quaternionf rotation) {
        Pose pose = last();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    public void pushPose() {
        Pose pose = last();
        poses.addLast(new Pose(new Matrix4f(pose.pose), new Matrix3f(pose.normal)));
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    /**
     * The normal matrix stays as it is in this stub, while Minecraft updates it unless the matrix
     * only translates.
     */
    public void mulPose(Matrix4f matrix) {
        last().pose.mul(matrix);
    }

    /** One entry: the position matrix and the normal matrix. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }
    }
}
