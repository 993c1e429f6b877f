package solletro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import solletro.client.PlayerAnimationEngine;
import solletro.client.PlayerPoseState;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.TouchMotionBridge;
import solletro.mixin.client.AvatarRendererAccessor;

/** Poses the controlling rider's arms for rowing a vanilla boat. */
public final class BoatRowingPose {
    private BoatRowingPose() {}

    /** One model pixel in blocks. */
    private static final float PIXEL = 0.0625f;

    /** One cached sampling model per renderer. */
    private static final Map<PlayerRenderer, Sampler> SAMPLERS = new WeakHashMap<>();
    /** Partial tick being sampled; non-null while a sample is in progress. */
    private static final ThreadLocal<Float> SAMPLING = new ThreadLocal<>();

    /** This frame's posed model per rider render state; cleared every frame. */
    private static final Map<PlayerPoseState, Drawn> DRAWN = new IdentityHashMap<>();

    private record Drawn(PlayerModel source, HumanoidPose pose) {}

    /** Whether the rower pose is currently being sampled. */
    public static boolean sampling() {
        return SAMPLING.get() != null;
    }

    /** The sampled partial tick while sampling, else the given one. */
    public static float partialTick(float live) {
        Float sampled = SAMPLING.get();
        return sampled != null ? sampled : live;
    }

    public static void reset() {
        SAMPLERS.clear();
        DRAWN.clear();
        BoatPaddleAnimation.reset();
    }

    /** Called once per frame so {@link #remember} only holds this frame's riders. */
    static void beginFrame() {
        DRAWN.clear();
    }

    /** Remembers this frame's posed model for the given render state. */
    public static void remember(AbstractClientPlayer player, PlayerModel model, PlayerPoseState state) {
        // Sampling is excluded so the scratch sampler model is never remembered as a rider's pose
        // for this frame.
        if (!sampling() && isRower(player) && !AvatarRenderStateTracker.isGuiDoll(state)) {
            DRAWN.put(state, new Drawn(model, HumanoidPose.capture(model)));
        }
    }

    /** Copies a remembered rower pose onto another model rendered for the same state. */
    public static boolean carry(PlayerModel model, PlayerPoseState state) {
        Drawn drawn = DRAWN.get(state);
        // When the model asking is the one that was posed, nothing is copied and false tells the
        // caller no pose was carried.
        if (sampling() || AvatarRenderStateTracker.isGuiDoll(state) || drawn == null || drawn.source() == model) {
            return false;
        }
        drawn.pose().apply(model);
        return true;
    }

    /** Whether this player is controlling a vanilla boat and should be drawn rowing. */
    public static boolean isRower(AbstractClientPlayer player) {
        return player != null && player.isAlive() && !player.isSpectator()
                && player.getVehicle() instanceof Boat boat
                && boat.getControllingPassenger() == player
                // Only boats registered under the vanilla namespace.
                && "minecraft".equals(BuiltInRegistries.ENTITY_TYPE
                        .getKey(boat.getType()).getNamespace())
                // Not the local player in first person.
                && !(player == Minecraft.getInstance().player
                        && Minecraft.getInstance().options.getCameraType().isFirstPerson())
                && !SpatialGuiCompat.posesAvatar(player)
                && !TouchMotionBridge.ridesBoats();
    }

    /** Offset that moves a rowing player's model onto the seat, scaled by the paddle animation weight. */
    public static Vec3 riderRenderOffset(AbstractClientPlayer player, float partialTick) {
        // A GUI doll gets no seat offset, so it stays at its own origin.
        if (!isRower(player) || AvatarRenderStateTracker.inGuiDoll()) {
            return Vec3.ZERO;
        }
        // The cast holds because isRower has just required the vehicle to be a Boat.
        Boat boat = (Boat) player.getVehicle();
        Vec3 seat = seatOffset(boat.getViewYRot(partialTick),
                boat instanceof ChestBoat, boat.getPassengers().size());
        float weight = BoatPaddleAnimation.weight(boat, partialTick);
        return seat.scale(weight);
    }

    /** The origin-to-seat offset for a boat yaw: 0.8 blocks back for chest boats, else four or five pixels. */
    public static Vec3 seatOffset(float boatViewYaw, boolean chestBoat, int passengers) {
        // Yaw is negated and turned to radians so the backward offset turns with the hull.
        if (chestBoat) return new Vec3(0.0, 0.0, -0.8).yRot(-boatViewYaw * Mth.DEG_TO_RAD);
        // With another passenger the rider sits 4 px = 0.25 blocks back, and alone 5 px = 0.3125
        // blocks back.
        float reach = passengers > 1 ? 4 * PIXEL : 5 * PIXEL;
        return new Vec3(0.0, 0.0, -reach).yRot(-boatViewYaw * Mth.DEG_TO_RAD);
    }

    /** Hull yaw used for rendering; chest boats are turned by 180°. */
    public static float hullRenderYaw(float boatYaw, boolean chestBoat) {
        // Wrapping keeps the turned yaw in [-180, 180), for example 170 + 180 wraps to -10.
        return chestBoat ? Mth.wrapDegrees(boatYaw + 180.0f) : boatYaw;
    }

    /** Applies the rowing arm pose to the freshly set-up model. */
    public static void apply(AbstractClientPlayer player, PlayerModel model, PlayerPoseState state, float partialTick) {
        // Does nothing while solve is sampling, so a sample never has the rowing pose already on
        // it.
        if (sampling() || !isRower(player) || AvatarRenderStateTracker.isGuiDoll(state)) return;
        BoatPaddleAnimation.Frame frame = BoatPaddleAnimation.frame((Boat) player.getVehicle(), partialTick,
                model, state);
        // A null frame or a zero weight leaves the model exactly as setupAnim left it.
        if (frame == null || frame.weight() <= 0) return;
        BoatRowingGeometry.apply(model, frame, player.getSkin().model() == PlayerSkin.Model.SLIM,
                PlayerAnimationEngine.ridingActionWeight(player, "left_arm", partialTick),
                PlayerAnimationEngine.ridingActionWeight(player, "right_arm", partialTick));
    }

    /**
     * Solves the arm pose for the boat's controlling player. When no model and state are supplied, a
     * cached model is sampled for the player instead. Returns null if the player's transform is degenerate.
     */
    static BoatPaddleAnimation.Frame solve(Boat boat, BoatPaddleAnimation.Pose left,
            BoatPaddleAnimation.Pose right, float weight, float partialTick,
            PlayerModel renderModel, PlayerPoseState renderState,
            BoatPaddleAnimation.RiderMotion rider) {
        // Only a client player in control can be solved for, so any other passenger yields null.
        if (!(boat.getControllingPassenger() instanceof AbstractClientPlayer player)) return null;
        Minecraft client = Minecraft.getInstance();
        PlayerRenderer renderer = (PlayerRenderer) client.getEntityRenderDispatcher().getRenderer(player);
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        PlayerModel model = renderModel;
        PlayerPoseState state = renderState;
        if (model == null || state == null) {
            // The slim flag is fixed when the sampler is created, so the first player sampled
            // through a renderer decides its arm width.
            Sampler sample = SAMPLERS.computeIfAbsent(renderer, r -> new Sampler(slim));
            // While this is set, partialTick() returns the sampled tick and the other hooks see
            // sampling(). It is removed in finally so an exception cannot leave this thread stuck
            // in sampling.
            SAMPLING.set(partialTick);
            try {
                sample.state.extract(player, sample.model, partialTick);
                sample.model.setupAnim(player, sample.state.walkAnimationPos, sample.state.walkAnimationSpeed,
                        sample.state.ageInTicks, sample.state.yRot, sample.state.xRot);
            } finally {
                SAMPLING.remove();
            }
            model = sample.model;
            state = sample.state;
        }
        // Written as a negated comparison so a NaN scale is rejected as well as a near-zero one.
        if (!(state.scale > 0.0001f)) return null;
        // Boat position relative to the rendered player.
        Vec3 boatOffset = new Vec3(
                Mth.lerp(partialTick, boat.xOld, boat.getX()) - state.x,
                Mth.lerp(partialTick, boat.yOld, boat.getY()) - state.y,
                Mth.lerp(partialTick, boat.zOld, boat.getZ()) - state.z);
        // The hurt countdown runs down with the partial tick, and sway is zero once it reaches 0.
        // The damage factor is clamped so it never goes negative.
        float hurt = boat.getHurtTime() - partialTick;
        float sway = hurt > 0.0f
            ? Mth.sin(hurt) * hurt * Math.max(0.0f, boat.getDamage() - partialTick) / 10.0f * boat.getHurtDir()
            : 0.0f;
        // There is no bubble tilt under water.
        float bubble = boat.isUnderWater() ? 0.0f : boat.getBubbleAngle(partialTick);
        Matrix4f boatTransform = BoatRowingGeometry.boatTransform(boatOffset,
            hullRenderYaw(boat.getViewYRot(partialTick), boat instanceof ChestBoat), sway, bubble);

        // Rebuild the player renderer's transform up to the model root.
        PoseStack stack = new PoseStack();
        Vec3 renderOffset = renderer.getRenderOffset(player, partialTick);
        stack.translate(renderOffset.x, renderOffset.y, renderOffset.z);
        stack.scale(state.scale, state.scale, state.scale);
        AvatarRendererAccessor access = (AvatarRendererAccessor) renderer;
        access.solletro$setupRotations(player, stack, state.ageInTicks,
                state.bodyRot, partialTick, state.scale);
        // This mirrors the player renderer's steps in the same order. A change in order or values
        // moves the inverse and misplaces the hands.
        stack.scale(-1.0f, -1.0f, 1.0f);
        access.solletro$scale(player, stack, partialTick);
        stack.translate(0.0f, -1.501f, 0.0f);
        PlayerModelRoot.root(model).translateAndRotate(stack);
        // A near-zero determinant means the stack cannot be inverted, so no pose is solved.
        if (Math.abs(stack.last().pose().determinant()) < 1.0e-9f) return null;
        // JOML's invert works in place, so the matrix is copied first to leave the stack
        // untouched.
        Matrix4f toModel = new Matrix4f(stack.last().pose()).invert();
        // Boat-local points are taken to player-relative space and then into model space.
        Matrix4f modelToBoat = toModel.mul(boatTransform);
        // Boat age is converted to seconds at 20 ticks per second.
        return BoatRowingGeometry.solve(model, modelToBoat, boat.getVariant() == Boat.Type.BAMBOO,
            boat instanceof ChestBoat, slim, left, right, weight,
            PlayerAnimationEngine.ridingActionWeight(player, "left_arm", partialTick),
            PlayerAnimationEngine.ridingActionWeight(player, "right_arm", partialTick),
                rider, ((double) boat.tickCount + partialTick) / 20.0);
    }

    /** A cached player model and render state used for sampling. */
    private static final class Sampler {
        final PlayerPoseState state = new PlayerPoseState();
        final PlayerModel model;

        Sampler(boolean slim) {
            this.model = new PlayerModel(Minecraft.getInstance().getEntityModels()
                    .bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim);
        }
    }
}
