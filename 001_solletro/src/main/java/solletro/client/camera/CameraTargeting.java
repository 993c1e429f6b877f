/*
 * Sets the client's hover target from a ray traced along the shoulder camera's view instead of
 * from the player's eye. capture turns the view and projection matrices into a ray through
 * CenterAimRay, stores it with the current level and player in a static frame, and then calls
 * pick. pick can also run on its own, and it reuses that frame only while the level and player are
 * unchanged. Hits along the ray are still limited by the player's reach measured from the eye and
 * must be unobstructed from the eye. The result is written into the client's hitResult and
 * crosshairPickEntity.
 */
package solletro.client.camera;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;

/**
 * Makes vanilla client interactions consume the shoulder-camera ray instead of solving a
 * target from the player's eye.
 */
public final class CameraTargeting {
    /**
     * Ray captured for one level and player; origin is in world space, formed by adding the camera
     * position to the camera-relative unprojected origin.
     */
    private record Frame(ClientLevel level, LocalPlayer player, Vec3 origin, Vec3 direction) {
    }

    /**
     * Last captured ray, shared by capture and pick; null when targeting is disabled or
     * unprojection failed, in which case pick uses the caller's origin and direction.
     */
    private static Frame frame;

    private CameraTargeting() {
    }

    public static void capture(Minecraft client, Vec3 camera, Vector3fc forward,
                               Matrix4fc view, Matrix4fc projection, float partialTick) {
        if (!enabled(client)) {
            frame = null;
            return;
        }
        // A null ray clears the frame, so any later pick falls back to the origin and direction it
        // is given.
        CenterAimRay.Ray ray = CenterAimRay.unproject(view, projection);
        if (ray == null) {
            frame = null;
            return;
        }
        frame = new Frame(client.level, client.player,
                camera.add(vector(ray.origin())), vector(ray.direction()));
        // The forward vector passed here goes unused, because the frame just stored matches the
        // current level and player.
        pick(client, partialTick, camera, forward);
    }

    /**
     * Re-casts the interaction ray from the captured frame, or from the given camera origin and
     * direction when no frame matches the current level and player.
     */
    public static void pick(Minecraft client, float partialTick, Vec3 cameraOrigin,
                            Vector3fc fallbackDirection) {
        if (!enabled(client)) {
            frame = null;
            return;
        }
        Frame captured = frame;
        // A frame left over from an earlier level or player object is ignored, and the caller's
        // origin and normalized direction are used instead.
        boolean sameFrame = captured != null && captured.level == client.level
                && captured.player == client.player;
        Vec3 origin = sameFrame ? captured.origin : cameraOrigin;
        Vec3 direction = sameFrame ? captured.direction
                : vector(fallbackDirection).normalize();
        LocalPlayer player = client.player;
        Vec3 eye = player.getEyePosition(partialTick);
        double blockReach = player.blockInteractionRange();
        double entityReach = player.entityInteractionRange();
        // The ray covers the larger reach, plus the camera's distance from the eye, plus one block
        // of margin, so targets within the eye's reach are not cut off when the ray starts behind
        // the eye; e.g. reaches 4.5 and 3 with the camera 4 blocks from the eye give 4.5 + 4 + 1 =
        // 9.5.
        double rayLength = Math.max(blockReach, entityReach) + origin.distanceTo(eye) + 1.0;
        Vec3 interactionEnd = origin.add(direction.scale(rayLength));

        BlockHitResult block = client.level.clip(new ClipContext(origin, interactionEnd,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // A block counts only if it is within block reach of the eye, not of the camera, and is
        // the first block the eye itself sees along that line.
        boolean validBlock = block.getType() == HitResult.Type.BLOCK
                && block.getLocation().distanceToSqr(eye) <= blockReach * blockReach
                && visible(client, eye, block, player);
        // Any block hit, even one out of reach, bounds the entity search, so entities behind it
        // are never picked; with no block hit the bound is unlimited.
        double blockDistanceSqr = block.getType() == HitResult.Type.BLOCK
                ? origin.distanceToSqr(block.getLocation())
                : Double.MAX_VALUE;
        HitResult result = validBlock ? block : miss(interactionEnd, direction);

        // Searches the ray's bounding box grown by one block, skipping spectators and unpickable
        // entities, within the smaller of the squared ray length and the squared block distance.
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(player, origin, interactionEnd,
                new AABB(origin, interactionEnd).inflate(1.0),
                candidate -> !candidate.isSpectator() && candidate.isPickable(),
                Math.min(rayLength * rayLength, blockDistanceSqr));
        // An entity replaces the block result only if it is within entity reach of the eye,
        // strictly nearer the origin than the block hit, and visible from the eye.
        if (entity != null && entity.getLocation().distanceToSqr(eye) <= entityReach * entityReach
                && origin.distanceToSqr(entity.getLocation()) < blockDistanceSqr
                && visible(client, eye, entity.getLocation(), player)) {
            result = entity;
        }
        // crosshairPickEntity is cleared unless an entity was chosen, so it never points at a
        // stale entity.
        client.hitResult = result;
        client.crosshairPickEntity = result instanceof EntityHitResult hit ? hit.getEntity() : null;
    }

    /**
     * Requires the shoulder camera, a loaded level and player, and the player as camera entity;
     * otherwise capture and pick drop the frame and leave hitResult untouched.
     */
    private static boolean enabled(Minecraft client) {
        return ShoulderCameraController.isActive() && client.level != null
                && client.player != null && client.getCameraEntity() == client.player;
    }

    private static Vec3 vector(Vector3fc source) {
        return new Vec3(source.x(), source.y(), source.z());
    }

    private static boolean visible(Minecraft client, Vec3 eye, BlockHitResult target,
                                   LocalPlayer player) {
        // Tracing to 0.01 past the hit point lets the eye's trace reach the block's outline
        // instead of stopping just short of it; the check passes only if the first outline hit is
        // that same block position.
        Vec3 slightlyPast = target.getLocation().add(target.getLocation().subtract(eye)
                .normalize().scale(0.01));
        BlockHitResult occlusion = client.level.clip(new ClipContext(eye, slightlyPast,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        return occlusion.getType() == HitResult.Type.BLOCK
                && occlusion.getBlockPos().equals(target.getBlockPos());
    }

    /**
     * Entity line of sight uses collision shapes; it passes when nothing is hit or the first hit
     * is no nearer than the target, and the 1e-4 tolerance absorbs rounding when the trace stops
     * at the target itself.
     */
    private static boolean visible(Minecraft client, Vec3 eye, Vec3 target, LocalPlayer player) {
        BlockHitResult occlusion = client.level.clip(new ClipContext(eye, target,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return occlusion.getType() == HitResult.Type.MISS
                || eye.distanceToSqr(occlusion.getLocation()) + 1.0e-4
                >= eye.distanceToSqr(target);
    }

    /**
     * Builds a miss whose face points back against the ray, scaling the direction by 1000 and
     * rounding to integers for getNearest; e.g. direction (0, -1, 0) becomes (0, 1000, 0) and face
     * UP.
     */
    private static BlockHitResult miss(Vec3 interactionEnd, Vec3 direction) {
        Direction face = Direction.getNearest(
                (int) Math.round(-direction.x * 1000.0),
                (int) Math.round(-direction.y * 1000.0),
                (int) Math.round(-direction.z * 1000.0));
        return BlockHitResult.miss(interactionEnd, face, BlockPos.containing(interactionEnd));
    }
}
