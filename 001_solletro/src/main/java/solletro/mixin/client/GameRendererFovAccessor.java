/*
 * Invoker for GameRenderer's private getFov, letting other code compute the field of view for a
 * camera and partial tick.
 */
package solletro.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(GameRenderer.class)
public interface GameRendererFovAccessor {
	@Invoker("getFov")
	double solletro$spatialEffectiveFov(
		Camera camera,
		float partialTickTime,
		boolean changingFov
	);
}
