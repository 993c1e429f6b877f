/*
 * Replaces the camera position that vanilla setup computes with an over-the-shoulder placement.
 * Each call measures a clamped frame time and feeds the entity's state (fence, distance to the
 * targeted block, elytra, climbing, riding, map view, ranged and spear use) into
 * ShoulderCameraController transitions. It then eases its own horizontal, vertical and depth
 * offsets toward the controller's effective values. The camera is rotated, then moved from an
 * eye-level pivot along the look, right and up axes, and pulled in by block ray casts. The
 * smoothed offsets and last frame time are per-camera state, reset whenever the shoulder view is
 * off or the spatial camera takes over.
 */
package solletro.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import solletro.client.camera.CameraPoseTarget;
import solletro.client.camera.ShoulderCameraController;
import solletro.client.camera.ShoulderCameraSettings;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.SpearItems;
import solletro.client.compat.spatial.SpatialCameraHandoff;

@Mixin(Camera.class)
public abstract class CameraMixin implements CameraPoseTarget {
	/**
	 * Previous-tick and current-tick eye heights, interpolated by partialTick to get the rendered
	 * eye height.
	 */
	@Shadow private float eyeHeightOld;
	@Shadow private float eyeHeight;
	@Shadow protected abstract void setPosition(Vec3 position);
	@Shadow protected abstract void setRotation(float yaw, float pitch);
	/**
	 * These basis vectors follow the rotation set by setRotation, so they are read only after that
	 * call.
	 */
	@Shadow public abstract Vector3f getLookVector();
	@Shadow public abstract Vector3f getUpVector();
	@Shadow public abstract Vector3f getLeftVector();

	/**
	 * Cleared on every early return, so the next active frame snaps to the controller's offsets
	 * instead of easing from stale values.
	 */
	@Unique private boolean solletro$cameraInitialized;
	/**
	 * System.nanoTime of the previous call; zero means there is no previous frame, which gives a
	 * zero delta.
	 */
	@Unique private long solletro$lastFrameNanos;
	/**
	 * Smoothed offsets in blocks: horizontal along the camera's right axis, vertical along its up
	 * axis, and depth behind the pivot along the look axis.
	 */
	@Unique private float solletro$horizontal;
	@Unique private float solletro$vertical;
	@Unique private float solletro$depth;

	/**
	 * Runs after vanilla setup has placed the camera, so the rotation and position set here
	 * replace vanilla's.
	 */
	@Inject(method = "setup", at = @At("TAIL"))
	private void solletro$applyShoulderCamera(
		BlockGetter level,
		Entity entity,
		boolean detached,
		boolean mirrored,
		float partialTick,
		CallbackInfo callback
	) {
		solletro$solveTarget((Level) level, entity, detached, mirrored, partialTick);
	}

	/**
	 * Reachable through CameraPoseTarget as well as the setup hook; the result is left in the
	 * camera's rotation and position.
	 */
	@Override
	public void solletro$solveTarget(
		Level level,
		Entity entity,
		boolean detached,
		boolean mirrored,
		float partialTick
	) {
		// Frame time in seconds, clamped to 0..0.1, so a 0.5 s stall advances transitions by only
		// 0.1 s; the first call gives 0.
		long now = System.nanoTime();
		float delta = solletro$lastFrameNanos == 0L
			? 0.0F
			: Mth.clamp((now - solletro$lastFrameNanos) / 1_000_000_000.0F, 0.0F, 0.1F);
		solletro$lastFrameNanos = now;
		Minecraft minecraft = Minecraft.getInstance();
		// The shoulder logic stands down while the spatial camera is active, unless
		// SpatialCameraHandoff is computing a target through this method.
		if (SpatialGuiCompat.spatialCameraActive() && !SpatialCameraHandoff.computingTarget) {
			solletro$cameraInitialized = false;
			ShoulderCameraController.resetDynamicTransitions();
			return;
		}

		boolean visibleSpyglass = entity instanceof AbstractClientPlayer clientPlayer
			&& minecraft != null
			&& minecraft.player == clientPlayer
			&& clientPlayer.isUsingItem()
			&& clientPlayer.getUseItem().is(Items.SPYGLASS);
		// The spyglass and activation transitions update before the active check, so they keep
		// progressing while the shoulder view is off.
		ShoulderCameraController.updateSpyglassCameraTransition(visibleSpyglass);
		ShoulderCameraController.updateActivationTransition(delta);
		// Placement applies only to a detached, non-mirrored view of an entity while the
		// controller is active; otherwise vanilla's placement stands.
		if (!ShoulderCameraController.isActive() || !detached || mirrored || entity == null) {
			solletro$cameraInitialized = false;
			ShoulderCameraController.resetDynamicTransitions();
			return;
		}
		// While activation runs, the situational transitions below are frozen and the offsets
		// follow the controller directly.
		boolean activationRunning = ShoulderCameraController.isActivationTransitionRunning();

		if (!activationRunning) {
			ShoulderCameraController.updateFenceTransition(
				entity.onGround(),
				entity.getBlockStateOn().is(BlockTags.FENCES),
				delta,
				PlayerAnimationEngine.cameraProfile("fence")
			);
			var proximityProfile = PlayerAnimationEngine.cameraProfile("proximity_camera");
			boolean localCameraPlayer = entity instanceof AbstractClientPlayer clientPlayer
				&& minecraft != null
				&& minecraft.player == clientPlayer;
			// Mining counts only for the local player with no screen open, holding attack while
			// aiming at a block.
			boolean mining = localCameraPlayer
				&& minecraft.screen == null
				&& minecraft.options.keyAttack.isDown()
				&& minecraft.hitResult instanceof BlockHitResult mineHit
				&& mineHit.getType() == HitResult.Type.BLOCK;
			boolean sprinting = localCameraPlayer && entity.isSprinting();
			// Input is the distance from the player's box to the targeted block, infinite when no
			// block is targeted; the behaviour is tuned by proximity_camera numeric settings.
			ShoulderCameraController.updateProximityTransition(
				solletro$crosshairBlockDistance(entity, partialTick), mining, sprinting, delta,
				proximityProfile,
				PlayerAnimationEngine.numericSetting("proximity_camera", "instant_distance", 1.0F),
				PlayerAnimationEngine.numericSetting("proximity_camera", "enter_distance", 2.2F),
				PlayerAnimationEngine.numericSetting(
					"proximity_camera",
					"mining_hold_seconds",
					2.0F
				),
				PlayerAnimationEngine.numericSetting("proximity_camera", "blend_in_response", 5.0F),
				PlayerAnimationEngine.numericSetting(
					"proximity_camera",
					"blend_out_response",
					3.2F
				)
			);
			boolean gliding = entity instanceof AbstractClientPlayer clientPlayer
				&& clientPlayer.isFallFlying();
			ShoulderCameraController.updateElytraTransition(
				gliding,
				delta,
				PlayerAnimationEngine.cameraProfile("elytra")
			);
			boolean climbing = entity instanceof AbstractClientPlayer clientPlayer
				&& clientPlayer.onClimbable();
			ShoulderCameraController.updateLadderTransition(
				climbing,
				delta,
				PlayerAnimationEngine.cameraProfile("climbing")
			);
			PlayerAnimationEngine.PassengerView passengerView = entity instanceof AbstractClientPlayer clientPlayer
				? PlayerAnimationEngine.passengerView(clientPlayer)
				: null;
			ShoulderCameraController.updatePassengerTransition(passengerView, delta);
			boolean mapViewActive = entity instanceof AbstractClientPlayer clientPlayer
				&& PlayerAnimationEngine.isMapViewActive(clientPlayer);
			ShoulderCameraController.updateMapViewTransition(mapViewActive, delta);
			// Drawing a bow, or a charged crossbow in either hand, gated by the bow-and-crossbow
			// setting; the thrown-item poses use the same setting.
			boolean rangedFix = entity instanceof AbstractClientPlayer clientPlayer
				&& ShoulderCameraSettings.bowAndCrossbowCameraFix()
				&& (
					(clientPlayer.isUsingItem()
						&& clientPlayer.getUseItem().getItem() instanceof BowItem)
						|| solletro$isChargedCrossbow(clientPlayer)
				);
			boolean timedThrowablePose = entity instanceof AbstractClientPlayer clientPlayer
				&& ShoulderCameraSettings.bowAndCrossbowCameraFix()
				&& PlayerAnimationEngine.isTimedItemPoseActive(clientPlayer);
			boolean heldThrowable = entity instanceof AbstractClientPlayer clientPlayer
				&& ShoulderCameraSettings.bowAndCrossbowCameraFix()
				&& PlayerAnimationEngine.isHoldingThrowable(clientPlayer);
			boolean spearCamera = entity instanceof AbstractClientPlayer clientPlayer
				&& ShoulderCameraSettings.spearAndTridentCameraFix()
				&& (
					solletro$isChargingSpearOrTrident(clientPlayer)
						|| PlayerAnimationEngine.isSpearAttackCameraActive(clientPlayer)
				);
			// Any of the four triggers drives the single ranged transition.
			boolean rangedCamera = rangedFix
				|| timedThrowablePose
				|| heldThrowable
				|| spearCamera;
			var throwableCamera = entity instanceof AbstractClientPlayer clientPlayer
				? timedThrowablePose
					? PlayerAnimationEngine.timedItemPoseCameraProfile(clientPlayer)
					: PlayerAnimationEngine.heldThrowableCameraProfile(clientPlayer)
				: null;
			// The thrown-item profile is used only when a thrown-item pose applies without the bow
			// or crossbow case and that profile is complete. Otherwise the shared profile applies,
			// so holding a throwable while drawing a bow uses the bow profile.
			var rangedProfile = (timedThrowablePose || heldThrowable)
				&& !rangedFix
				&& throwableCamera != null
				&& throwableCamera.isComplete()
				? throwableCamera
				: PlayerAnimationEngine.cameraProfile("bow_and_crossbow_camera_fix");
			ShoulderCameraController.updateRangedCameraTransition(
				rangedCamera,
				delta,
				rangedProfile
			);
		}

		// On the first active frame, and during activation, the offsets are copied rather than
		// eased, so the controller's own curve is followed with no added lag.
		if (!solletro$cameraInitialized) {
			solletro$cameraInitialized = true;
			solletro$horizontal = ShoulderCameraController.effectiveHorizontal();
			solletro$vertical = ShoulderCameraController.effectiveVertical();
			solletro$depth = ShoulderCameraController.effectiveDepth();
		} else if (activationRunning) {
			solletro$horizontal = ShoulderCameraController.effectiveHorizontal();
			solletro$vertical = ShoulderCameraController.effectiveVertical();
			solletro$depth = ShoulderCameraController.effectiveDepth();
		} else {
			// Frame-rate-independent smoothing: at 60 fps delta is about 0.0167, so response is 1
			// - e^-0.2, about 0.18, and each frame closes 18% of the remaining gap. A zero delta
			// leaves the offsets unchanged.
			float response = 1.0F - (float) Math.exp(-12.0F * delta);
			solletro$horizontal = Mth.lerp(
				response,
				solletro$horizontal,
				ShoulderCameraController.effectiveHorizontal()
			);
			solletro$vertical = Mth.lerp(
				response,
				solletro$vertical,
				ShoulderCameraController.effectiveVertical()
			);
			solletro$depth = Mth.lerp(
				response,
				solletro$depth,
				ShoulderCameraController.effectiveDepth()
			);
		}

		// The free camera supplies its own yaw and pitch, detached from the entity's view.
		float baseYaw = ShoulderCameraController.isFreeCameraActive()
			? ShoulderCameraController.freeCameraYaw()
			: entity.getViewYRot(partialTick);
		float basePitch = ShoulderCameraController.isFreeCameraActive()
			? ShoulderCameraController.freeCameraPitch()
			: entity.getViewXRot(partialTick);
		// The user's rotation offsets are added, and the pitch is clamped to ±90 so the sum cannot
		// pass straight up or down.
		setRotation(
			baseYaw + ShoulderCameraSettings.rotationYaw(),
			Mth.clamp(
				basePitch + ShoulderCameraSettings.rotationPitch(),
				-90.0F,
				90.0F
			)
		);

		float renderedEyeHeight = Mth.lerp(partialTick, eyeHeightOld, eyeHeight);
		if (entity instanceof AbstractClientPlayer clientPlayer) {
			renderedEyeHeight = PlayerAnimationEngine.swimmingCameraEyeHeight(
				clientPlayer,
				partialTick,
				renderedEyeHeight
			);
		}
		// The pivot is the entity's interpolated render position raised to eye height, matching
		// what is drawn this frame.
		Vec3 pivot = new Vec3(
			Mth.lerp(partialTick, entity.xo, entity.getX()),
			Mth.lerp(partialTick, entity.yo, entity.getY()) + renderedEyeHeight,
			Mth.lerp(partialTick, entity.zo, entity.getZ())
		);
		Vector3fc look = getLookVector();
		Vector3fc up = getUpVector();
		Vector3fc left = getLeftVector();
		Vec3 forward = new Vec3(look.x(), look.y(), look.z());
		Vec3 upVector = new Vec3(up.x(), up.y(), up.z());
		// Right is the negated left vector.
		Vec3 rightVector = new Vec3(-left.x(), -left.y(), -left.z());

		// For example, depth 3 and horizontal 0.5 place the camera 3 blocks behind the eyes and
		// half a block to the right.
		Vec3 desired = pivot
			.add(forward.scale(-solletro$depth))
			.add(rightVector.scale(solletro$horizontal))
			.add(upVector.scale(solletro$vertical));
		Vec3 camera = solletro$clipCamera(
			level,
			entity,
			pivot,
			desired,
			rightVector,
			upVector
		);
		setPosition(camera);
		boolean localPlayerView = entity instanceof AbstractClientPlayer clientPlayer
			&& minecraft != null
			&& minecraft.player == clientPlayer;
		// Receives both the unclipped desired point and the clipped camera position.
		ShoulderCameraController.updateLocalAvatarCameraVisibility(
			localPlayerView,
			entity,
			pivot,
			desired,
			camera,
			rightVector,
			upVector
		);
		// Reached only on frames that complete the placement; every early return skips it.
		ShoulderCameraController.finishActivationFrame();
	}

	@Unique
	private static boolean solletro$isChargingSpearOrTrident(AbstractClientPlayer player) {
		// True for a non-empty used item whose use animation is SPEAR, or one that SpearItems
		// recognises as a spear.
		if (!player.isUsingItem() || player.getUseItem().isEmpty()) {
			return false;
		}
		UseAnim animation = player.getUseItem().getUseAnimation();
		return animation == UseAnim.SPEAR || SpearItems.isSpear(player.getUseItem());
	}

	/**
	 * Casts block-collider rays from the pivot to the desired point and returns the farthest point
	 * along that line short of the nearest block hit, backed off by a small margin.
	 */
	@Unique
	private static Vec3 solletro$clipCamera(
		Level level,
		Entity entity,
		Vec3 pivot,
		Vec3 desired,
		Vec3 right,
		Vec3 up
	) {
		Vec3 offset = desired.subtract(pivot);
		double distance = offset.length();
		// A zero offset leaves nothing to cast and would divide by zero below.
		if (distance < 0.0001D) {
			return pivot;
		}
		// Besides the centre ray, four rays are offset 0.12 blocks right, left, up and down, so a
		// small camera volume is tested rather than a single line.
		Vec3[] corners = {
			Vec3.ZERO,
			right.scale(0.12D),
			right.scale(-0.12D),
			up.scale(0.12D),
			up.scale(-0.12D)
		};
		double allowed = 1.0D;
		double lengthSquared = offset.lengthSqr();
		for (Vec3 corner : corners) {
			Vec3 start = pivot.add(corner);
			Vec3 end = desired.add(corner);
			HitResult hit = level.clip(new ClipContext(
				start,
				end,
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				entity
			));
			if (hit.getType() != HitResult.Type.BLOCK) {
				continue;
			}
			// The hit is projected onto the offset to give the fraction of the way reached; for
			// example, offset length 4 and a hit 2.4 blocks along it gives 0.6. The smallest
			// fraction over all rays wins.
			double fraction = hit.getLocation().subtract(start).dot(offset) / lengthSquared;
			allowed = Math.min(allowed, fraction);
		}
		if (allowed >= 1.0D) {
			return desired;
		}
		// Backs off 0.08 blocks as a fraction, capped at 0.08 for offsets under one block. For
		// example, distance 4 and allowed 0.6 give margin 0.02, so the camera sits 0.58 of the way
		// out, 2.32 blocks. The clamp keeps a hit at the start on the pivot.
		double margin = Math.min(0.08D / distance, 0.08D);
		return pivot.add(offset.scale(Mth.clamp(allowed - margin, 0.0D, 1.0D)));
	}

	/** Distance from the entity's rendered bounds to the crosshair block hit, or infinity when no block is targeted. */
	@Unique
	private static double solletro$crosshairBlockDistance(Entity entity, float partialTick) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft == null || !(minecraft.hitResult instanceof BlockHitResult blockHit)
			|| blockHit.getType() != HitResult.Type.BLOCK) {
			return Double.POSITIVE_INFINITY;
		}
		double renderedX = Mth.lerp(partialTick, entity.xo, entity.getX());
		double renderedY = Mth.lerp(partialTick, entity.yo, entity.getY());
		double renderedZ = Mth.lerp(partialTick, entity.zo, entity.getZ());
		// The tick bounding box is shifted to the interpolated render position.
		AABB localBounds = entity.getBoundingBox().move(
			renderedX - entity.getX(),
			renderedY - entity.getY(),
			renderedZ - entity.getZ()
		);
		Vec3 hitPoint = blockHit.getLocation();
		// The per-axis gap is zero when the hit lies within the box's span, otherwise the distance
		// to the nearer face; a hit at x=5 against a box spanning 1..2 gives dx=3.
		double dx = Math.max(localBounds.minX - hitPoint.x, Math.max(0.0D, hitPoint.x - localBounds.maxX));
		double dy = Math.max(localBounds.minY - hitPoint.y, Math.max(0.0D, hitPoint.y - localBounds.maxY));
		double dz = Math.max(localBounds.minZ - hitPoint.z, Math.max(0.0D, hitPoint.z - localBounds.maxZ));
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	@Unique
	private static boolean solletro$isChargedCrossbow(AbstractClientPlayer player) {
		// Checks both hands regardless of whether an item is in use.
		return (player.getMainHandItem().getItem() instanceof CrossbowItem
				&& CrossbowItem.isCharged(player.getMainHandItem()))
			|| (player.getOffhandItem().getItem() instanceof CrossbowItem
				&& CrossbowItem.isCharged(player.getOffhandItem()));
	}
}
