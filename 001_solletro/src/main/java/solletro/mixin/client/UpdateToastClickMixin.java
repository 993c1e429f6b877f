/*
 * Wraps the mouse handler's hand-off of a button press to the open screen so that the update toast
 * sees the press first.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.update.UpdateNotification;

/**
 * The wildcard name with this descriptor matches whichever handler method carries the press to the
 * screen with that signature, which is static.
 */
@Mixin(MouseHandler.class)
public abstract class UpdateToastClickMixin {
    /** The toast lies over the screen, so it sees a press (in GUI coordinates) first; a press it takes never reaches the screen. */
    @WrapOperation(
            method = "*([ZLnet/minecraft/client/gui/screens/Screen;DDI)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/Screen;mouseClicked(DDI)Z"
            )
    )
    private static boolean solletro$toastFirst(Screen screen, double mouseX, double mouseY, int button,
            Operation<Boolean> original) {
        // When click returns true, the screen's mouseClicked is never called and the press counts
        // as handled; otherwise the screen decides. The button is not passed to click.
        return UpdateNotification.click(Minecraft.getInstance(), mouseX, mouseY)
                || original.call(screen, mouseX, mouseY, button);
    }
}
