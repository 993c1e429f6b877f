/*
 * Reports every setScreen call, null included, after the game has set the screen.
 */
package org.tastytrash.spatialGUI.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.tastytrash.spatialGUI.api.SpatialGUIAPI;

/** Stand-in for Spatial GUI's hook on the client's screen: a container screen opened shows as its panel. */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @Inject(method = "setScreen", at = @At("TAIL"))
    private void spatialGUI$screen(Screen screen, CallbackInfo callback) {
        SpatialGUIAPI.screenChanged(screen);
    }
}
