/*
 * Exposes two protected steps of the player renderer, its body rotations and its scaling, so the
 * model's transform can be rebuilt outside a render call.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** The player renderer's own steps toward the model's space, to rebuild its transform. */
@Mixin(PlayerRenderer.class)
public interface AvatarRendererAccessor {
    /**
     * Reached by casting a PlayerRenderer to this interface; the mixin adds the method to that
     * class.
     */
    @Invoker("setupRotations")
    void solletro$setupRotations(AbstractClientPlayer player, PoseStack poseStack, float bob, float bodyRot,
            float partialTick, float scale);

    @Invoker("scale")
    void solletro$scale(AbstractClientPlayer player, PoseStack poseStack, float partialTick);
}
