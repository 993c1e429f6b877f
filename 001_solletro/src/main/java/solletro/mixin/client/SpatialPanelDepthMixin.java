/*
 * Around SpatialGUI's InventoryRenderer.drawInventory, begins a SpatialWorldDepth draw where depth
 * testing would be disabled and ends it when the method exits. While drawing is active, the depth
 * test is enabled rather than disabled, so the panel is depth-tested against what was already
 * drawn.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.compat.spatial.SpatialWorldDepth;

@Pseudo
@Mixin(targets = "org.tastytrash.spatialGUI.render.InventoryRenderer", remap = false)
public abstract class SpatialPanelDepthMixin {
    @WrapMethod(method = "drawInventory", require = 0)
    private void solletro$panelDepth(MeshData mesh, int textureId, Operation<Void> original) {
        // endDraw sits in finally so the draw state is closed even when drawing throws.
        try {
            original.call(mesh, textureId);
        } finally {
            SpatialWorldDepth.endDraw();
        }
    }

    @WrapOperation(
            method = "drawInventory",
            require = 0,
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem;disableDepthTest()V"
            )
    )
    private void solletro$keepDepthTest(Operation<Void> original) {
        SpatialWorldDepth.beginDraw();
        // If drawing is not active after beginDraw, the original disable call runs as before.
        if (SpatialWorldDepth.drawing()) {
            RenderSystem.enableDepthTest();
        } else {
            original.call();
        }
    }
}
