package solletro.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to the top-left corner Mojang already positions for an inventory. */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    /**
     * leftPos and topPos are not public in AbstractContainerScreen, so these accessors read the
     * values vanilla already computed.
     */
    @Accessor("leftPos")
    int solletro$leftPos();

    @Accessor("topPos")
    int solletro$topPos();
}
