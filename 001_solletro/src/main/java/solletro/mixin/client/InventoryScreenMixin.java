/*
 * Brackets the inventory screen's drawing of an entity with a flag on AvatarRenderStateTracker.
 * The flag is set at the method's head and cleared at its return, so a player render in between is
 * known to be the GUI doll.
 */
package solletro.mixin.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.AvatarRenderStateTracker;

/** Marks the inventory's player doll as it is drawn, so its render keeps a state of its own. */
@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin {
    /**
     * Static because the target method is static; none of the arguments are used.
     */
    @Inject(method = "renderEntityInInventory", at = @At("HEAD"))
    private static void solletro$beginDoll(GuiGraphics graphics, float x, float y, float scale, Vector3f translation,
            Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity, CallbackInfo callback) {
        AvatarRenderStateTracker.guiDoll(true);
    }

    /**
     * Clears the flag once the doll is drawn, so world renders later in the frame are not taken
     * for the doll.
     */
    @Inject(method = "renderEntityInInventory", at = @At("RETURN"))
    private static void solletro$endDoll(GuiGraphics graphics, float x, float y, float scale, Vector3f translation,
            Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity, CallbackInfo callback) {
        AvatarRenderStateTracker.guiDoll(false);
    }
}
