/*
 * Draws the update toast with the same GuiGraphics just after the open screen renders itself and
 * its tooltips.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.update.UpdateNotification;

@Mixin(GameRenderer.class)
public abstract class UpdateToastRenderMixin {
    /** The update toast is drawn each frame right after the open screen, so it lies over it. */
    @WrapOperation(
            method = "render(Lnet/minecraft/client/DeltaTracker;Z)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/Screen;renderWithTooltip(Lnet/minecraft/client/gui/GuiGraphics;IIF)V"
            )
    )
    private void solletro$toast(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick,
            Operation<Void> original) {
        // The screen goes first so that the toast is painted over it, tooltips included.
        original.call(screen, graphics, mouseX, mouseY, partialTick);
        // Runs only when the renderer draws a screen, since only then is the wrapped call reached.
        UpdateNotification.render(Minecraft.getInstance(), graphics);
    }
}
