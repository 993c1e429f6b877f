/*
 * Replaces the point the fishing-hook renderer starts its line from with the one FishingRodLines
 * gives for this player.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.renderer.entity.FishingHookRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.render.FishingRodLines;

/** Starts the fishing line at the animated rod's tip. */
@Mixin(FishingHookRenderer.class)
public abstract class FishingHookRendererMixin {
    /**
     * The vanilla hand position arrives as the return value and is passed on to lineStart together
     * with the player.
     */
    @ModifyReturnValue(method = "getPlayerHandPos", at = @At("RETURN"))
    private Vec3 solletro$rodTip(Vec3 hand, Player player, float swing, float partialTick) {
        return FishingRodLines.lineStart(player, hand);
    }
}
