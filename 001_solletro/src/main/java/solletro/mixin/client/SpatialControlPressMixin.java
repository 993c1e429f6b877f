/*
 * Wraps the Screen.mouseClicked call in MouseHandler's click handler. When a container screen
 * handles the click and SpatialGuiCompat's click sequence did not move during it,
 * SpatialGuiCompat.afterButton is called with the click coordinates.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.compat.SpatialGuiCompat;

@Mixin(MouseHandler.class)
public abstract class SpatialControlPressMixin {
    @WrapOperation(
            method = "*([ZLnet/minecraft/client/gui/screens/Screen;DDI)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/Screen;mouseClicked(DDI)Z"
            )
    )
    private static boolean solletro$control(
            Screen screen,
            double mouseX,
            double mouseY,
            int button,
            Operation<Boolean> original
    ) {
        // The sequence is sampled before the click so any change made while the screen handles it
        // can be detected.
        long before = SpatialGuiCompat.clickSequence();
        boolean handled = original.call(screen, mouseX, mouseY, button);
        // If the sequence advanced, or the click was not handled, afterButton is skipped; the
        // original result is returned either way.
        if (handled
                && before == SpatialGuiCompat.clickSequence()
                && screen instanceof AbstractContainerScreen<?> container) {
            SpatialGuiCompat.afterButton(container, mouseX, mouseY);
        }
        return handled;
    }
}
