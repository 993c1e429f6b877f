/*
 * Wraps each cube construction inside CubeDefinition.bake and, while PlayerArmorBakeScope reports
 * an active scope, enlarges the cube's grow values by a tiny amount chosen from the cube's size
 * and position. Cubes baked outside that scope pass through with their original grow values.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDefinition;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.render.PlayerArmorBakeScope;

@Mixin(CubeDefinition.class)
public abstract class PlayerArmorCubeSeparationMixin {
    @WrapOperation(
            method = "bake",
            at = @At(
                    value = "NEW",
                    target = "(IIFFFFFFFFFZFFLjava/util/Set;)Lnet/minecraft/client/model/geom/ModelPart$Cube;"
            )
    )
    private ModelPart.Cube solletro$separateArmorCube(
            int u,
            int v,
            float xMin, float yMin, float zMin,
            float width, float height, float depth,
            float growX, float growY, float growZ,
            boolean mirror,
            float textureWidth, float textureHeight,
            Set<Direction> visibleFaces,
            Operation<ModelPart.Cube> original
    ) {
        // The same offset is added to all three grow axes, so the cube swells evenly; e.g. an
        // 8x12x4 cube with grow 0.5 is built with 0.502 on each axis.
        float offset = PlayerArmorBakeScope.active()
                ? armorOffset(xMin, width, height, depth, mirror)
                : 0.0f;
        return original.call(
                u,
                v,
                xMin,
                yMin,
                zMin,
                width,
                height,
                depth,
                growX + offset,
                growY + offset,
                growZ + offset,
                mirror,
                textureWidth,
                textureHeight,
                visibleFaces
        );
    }

    /**
     * Cube sizes are matched with exact float equality, so only the listed shapes get an offset,
     * and each gets a distinct value. The 4x12x4 cubes are told apart first by xMin and then, at
     * -2, by mirror.
     */
    private static float armorOffset(float xMin, float width, float height, float depth, boolean mirror) {
        if (width == 8.0f && height == 8.0f && depth == 8.0f) {
            return 0.001f;
        }
        if (width == 8.0f && height == 12.0f && depth == 4.0f) {
            return 0.002f;
        }
        if (width == 4.0f && height == 12.0f && depth == 4.0f) {
            if (xMin == -3.0f) {
                return 0.003f;
            }
            if (xMin == -1.0f) {
                return 0.004f;
            }
            if (xMin == -2.0f) {
                return mirror ? 0.006f : 0.005f;
            }
        }
        // Any other size, or a 4x12x4 cube at another xMin, gets zero and keeps its grow values.
        return 0.0f;
    }
}
