/*
 * Handles depth for SpatialGUI's WorldScreenRenderer.drawScreenMesh in the same way as the
 * inventory panel. A SpatialWorldDepth draw begins at the first depthFunc call and ends when the
 * method exits. While drawing is active, that call's depth function is replaced with GL_LEQUAL.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.MeshData;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.compat.spatial.SpatialWorldDepth;

@Pseudo
@Mixin(targets = "org.tastytrash.spatialGUI.render.WorldScreenRenderer", remap = false)
public abstract class SpatialWorldScreenDepthMixin {
    @WrapMethod(method = "drawScreenMesh", require = 0)
    private void solletro$panelDepth(MeshData mesh, int textureId, Operation<Void> original) {
        // endDraw in finally closes the draw state even when drawing throws.
        try {
            original.call(mesh, textureId);
        } finally {
            SpatialWorldDepth.endDraw();
        }
    }

    @WrapOperation(
            method = "drawScreenMesh",
            require = 0,
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem;depthFunc(I)V",
                    ordinal = 0
            )
    )
    private void solletro$worldDepth(int depthFunction, Operation<Void> original) {
        SpatialWorldDepth.beginDraw();
        // GL_LEQUAL lets fragments at equal depth pass. Only the first depthFunc call (ordinal 0)
        // is changed, and later calls keep their arguments.
        original.call(SpatialWorldDepth.drawing() ? GL11.GL_LEQUAL : depthFunction);
    }
}
