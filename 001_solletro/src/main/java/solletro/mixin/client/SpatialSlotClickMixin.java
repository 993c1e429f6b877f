/*
 * After a container screen's slotClicked completes, passes the screen, the slot and the click type
 * to SpatialGuiCompat.
 */
package solletro.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.compat.SpatialGuiCompat;

/** A click on a container screen's slot, once the screen has handled it, is a click the avatar reaches for. */
@Mixin(AbstractContainerScreen.class)
public abstract class SpatialSlotClickMixin {
    /**
     * TAIL, so the vanilla click handling comes first. The slot id and the mouse button are not
     * passed on, and the slot goes through exactly as slotClicked received it.
     */
    @Inject(method = "slotClicked", at = @At("TAIL"))
    private void solletro$afterClick(Slot slot, int slotId, int mouseButton, ClickType type, CallbackInfo callback) {
        SpatialGuiCompat.afterClick((AbstractContainerScreen<?>) (Object) this, slot, type);
    }
}
