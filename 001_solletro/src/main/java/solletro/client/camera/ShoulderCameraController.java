/*
 * Keeps all camera state in static fields. Each frame, callers feed context flags through the
 * update methods and then read the three effective offsets. Every context is a Transition whose
 * weight eases toward 1 or 0, and offset() passes the base value through each Transition in array
 * order before easing it in from the vanilla spot. Activation needs updateActivationTransition
 * before the offsets are read and finishActivationFrame after them, every frame. Free look and the
 * avatar fade are separate pieces of state that other code reads.
 */
package solletro.client.camera;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;

/**
 * The over-the-shoulder camera's offsets for each frame: the settings' base offsets, blended
 * toward the camera of each context that holds (standing on a fence, a block near the crosshair,
 * gliding, climbing, riding, reading a map, aiming), eased in from the vanilla third-person spot
 * when it turns on, and pulled to the eye while a spyglass is up.
 */
public final class ShoulderCameraController {
    /** Seconds the camera takes to move from the vanilla third-person spot onto the shoulder. */
    private static final float ACTIVATION_SECONDS = 0.35F;
    /** The vanilla third-person camera sits 4 blocks straight behind the eye. */
    private static final float VANILLA_DEPTH = 4.0F;
    /** How fast a context's camera blends in and out, per second. */
    private static final float RESPONSE = 6.0F;
    /** A held map is read over the shoulder, closer in. */
    private static final AnimationLibrary.CameraProfile MAP_VIEW = new AnimationLibrary.CameraProfile(0.45F, 0.0F, 1.2F);
    /** Below this distance from the eye the camera is inside the avatar's head. */
    private static final double AVATAR_CLEARANCE = 0.8;

    private static final Transition FENCE = new Transition();
    private static final Transition PROXIMITY = new Transition();
    private static final Transition ELYTRA = new Transition();
    private static final Transition LADDER = new Transition();
    private static final Transition PASSENGER = new Transition();
    private static final Transition MAP = new Transition();
    private static final Transition RANGED = new Transition();
    /**
     * Order matters: blend lerps each context onto the previous result, so a later context at full
     * weight overrides earlier ones on every axis its profile sets. RANGED wins over all the
     * others.
     */
    private static final Transition[] TRANSITIONS = {FENCE, PROXIMITY, ELYTRA, LADDER, PASSENGER, MAP, RANGED};

    /**
     * Progress from the vanilla spot (0) to the shoulder (1). At 60 frames a second each frame
     * adds about 0.0167 / 0.35 ≈ 0.048, so the move takes about 21 frames.
     */
    private static float activation;
    /** Whether the last frame was an active one, so an activation eases in from its start. */
    private static boolean activeFrame;
    /**
     * While true, every effective offset is 0, which puts the camera on the eye.
     */
    private static boolean spyglass;
    /** Seconds the proximity camera stays after mining stops. */
    private static float miningHold;
    /**
     * Free look's own yaw and pitch in degrees, kept apart from the player's rotation so the
     * player does not turn.
     */
    private static boolean freeCamera;
    private static float freeYaw;
    private static float freePitch;
    /**
     * The local avatar's opacity from the last camera update; it starts at 1, fully drawn.
     */
    private static float localAvatarAlpha = 1.0F;

    private ShoulderCameraController() {}

    /** On in the settings and in the back third-person view. */
    public static boolean isActive() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft != null && ShoulderCameraSettings.enabled()
                && minecraft.options.getCameraType() == CameraType.THIRD_PERSON_BACK;
    }

    /** Whether the shoulder camera, not the vanilla one, places the camera. */
    public static boolean hasCustomCamera() {
        return isActive();
    }

    /** The field of view the shoulder camera draws with: the option's, as it changes none. */
    public static float effectiveFov() {
        return Minecraft.getInstance().options.fov().get();
    }

    /**
     * Only the weights and the mining hold are cleared. The last profiles stay, but at weight 0
     * blend returns its input unchanged, so they have no effect.
     */
    public static void resetDynamicTransitions() {
        for (Transition transition : TRANSITIONS) transition.weight = 0.0F;
        miningHold = 0.0F;
    }

    /** A spyglass at the local player's eye pulls the camera onto the eye, so the scope lines up. */
    public static void updateSpyglassCameraTransition(boolean visibleSpyglass) {
        spyglass = visibleSpyglass;
    }

    public static void updateActivationTransition(float deltaSeconds) {
        // Activation climbs only when the previous frame was marked by finishActivationFrame. A
        // frame without the mark drops it to 0, so the next activation eases in again from the
        // vanilla spot. Clearing the flag here means the mark has to be renewed every frame.
        activation = activeFrame ? Math.min(1.0F, activation + deltaSeconds / ACTIVATION_SECONDS) : 0.0F;
        activeFrame = false;
    }

    /** Marks the frame as active, so the next one goes on with the activation. */
    public static void finishActivationFrame() {
        activeFrame = true;
    }

    public static boolean isActivationTransitionRunning() {
        // Math.min in the update clamps activation to exactly 1, so this turns false once the ease
        // has finished.
        return activation < 1.0F;
    }

    public static void updateFenceTransition(boolean onGround, boolean onFence, float deltaSeconds,
            AnimationLibrary.CameraProfile fenceProfile) {
        // The fence camera needs both conditions at once; being on a fence while airborne does not
        // count.
        FENCE.update(onGround && onFence, deltaSeconds, RESPONSE, RESPONSE, fenceProfile);
    }

    /**
     * The proximity camera comes in while a targeted block is within the enter distance of the
     * player (at once within the instant distance), and while mining and the hold after it;
     * sprinting keeps it out. An infinite distance means no block is targeted.
     */
    public static void updateProximityTransition(double crosshairBlockDistance, boolean mining, boolean sprinting,
            float deltaSeconds, AnimationLibrary.CameraProfile profile, float instantDistance, float enterDistance,
            float miningHoldSeconds, float blendInResponse, float blendOutResponse) {
        // Mining refills the hold to its full length on every call. Once mining stops, the hold
        // counts down by frame time. For example, a 0.5 s hold keeps the camera near for about 30
        // frames at 60 fps.
        miningHold = mining ? miningHoldSeconds : Math.max(0.0F, miningHold - deltaSeconds);
        boolean near = !sprinting && (crosshairBlockDistance <= enterDistance || miningHold > 0.0F);
        PROXIMITY.update(near, deltaSeconds, blendInResponse, blendOutResponse, profile);
        // Snapping after the eased update skips the blend-in when a block is very close. It
        // requires a profile so that the weight never reaches 1 with no offsets to blend toward.
        // An infinite distance never passes either threshold.
        if (near && crosshairBlockDistance <= instantDistance && PROXIMITY.profile != null) PROXIMITY.weight = 1.0F;
    }

    public static void updateElytraTransition(boolean gliding, float deltaSeconds, AnimationLibrary.CameraProfile profile) {
        ELYTRA.update(gliding, deltaSeconds, RESPONSE, RESPONSE, profile);
    }

    public static void updateLadderTransition(boolean climbing, float deltaSeconds, AnimationLibrary.CameraProfile profile) {
        LADDER.update(climbing, deltaSeconds, RESPONSE, RESPONSE, profile);
    }

    /** Null while not riding. */
    public static void updatePassengerTransition(PlayerAnimationEngine.PassengerView view, float deltaSeconds) {
        // A null view keeps the previous profile inside the Transition, so the camera blends back
        // out from the ride's offsets.
        PASSENGER.update(view != null, deltaSeconds, RESPONSE, RESPONSE, view == null ? null : view.profile());
    }

    public static void updateMapViewTransition(boolean mapViewActive, float deltaSeconds) {
        MAP.update(mapViewActive, deltaSeconds, RESPONSE, RESPONSE, MAP_VIEW);
    }

    public static void updateRangedCameraTransition(boolean ranged, float deltaSeconds, AnimationLibrary.CameraProfile profile) {
        RANGED.update(ranged, deltaSeconds, RESPONSE, RESPONSE, profile);
    }

    /** Blocks to the right of the eye. */
    public static float effectiveHorizontal() {
        // Axis 0 is horizontal in Transition.blend. The vanilla camera sits straight behind the
        // eye, so the sideways and vertical ease starts from 0.
        return offset(ShoulderCameraSettings.horizontal(), 0, 0.0F);
    }

    /** Blocks above the eye. */
    public static float effectiveVertical() {
        return offset(ShoulderCameraSettings.vertical(), 1, 0.0F);
    }

    /** Blocks behind the eye. */
    public static float effectiveDepth() {
        // Axis 2 is depth; the ease starts 4 blocks back, where the vanilla camera sits.
        return offset(ShoulderCameraSettings.depth(), 2, VANILLA_DEPTH);
    }

    /** The base offset through every context's blend, eased in from the vanilla spot; none while a spyglass is up. */
    private static float offset(float base, int axis, float vanilla) {
        if (spyglass) return 0.0F;
        float value = base;
        for (Transition transition : TRANSITIONS) value = transition.blend(value, axis);
        // Smoothstep, so the move starts and ends gently.
        float t = activation * activation * (3.0F - 2.0F * activation);
        // Example: activation 0.5 gives t = 0.5, so a depth of 2.6 reads lerp(0.5, 4, 2.6) = 3.3
        // blocks.
        return Mth.lerp(t, vanilla, value);
    }

    public static boolean isFreeCameraActive() {
        return freeCamera;
    }

    public static float freeCameraYaw() {
        return freeYaw;
    }

    public static float freeCameraPitch() {
        return freePitch;
    }

    /**
     * Free look holds while its key is held in the shoulder view; it starts from the viewer's
     * rotation, so the view does not jump.
     */
    public static void updateFreeCamera(boolean held, Entity viewer) {
        boolean active = held && viewer != null && isActive();
        // The viewer's rotation is captured only on the frame free look turns on; after that,
        // turnFreeCamera moves it. Releasing the key, opening a screen or leaving the shoulder
        // view turns it off.
        if (active && !freeCamera) {
            freeYaw = viewer.getYRot();
            freePitch = viewer.getXRot();
        }
        freeCamera = active;
    }

    /** A mouse move in pixels turns the free camera as it would turn the player: 0.15 degrees a pixel. */
    public static void turnFreeCamera(double dx, double dy) {
        // Yaw is left unbounded, while pitch is clamped to straight up or straight down. For
        // example, moving 100 pixels right adds 15 degrees of yaw.
        freeYaw += (float) dx * 0.15F;
        freePitch = Mth.clamp(freePitch + (float) dy * 0.15F, -90.0F, 90.0F);
    }

    /** Fades out the local avatar when the camera, once clipped, comes within its head. */
    public static void updateLocalAvatarCameraVisibility(boolean localPlayerView, Entity entity, Vec3 pivot, Vec3 desired,
            Vec3 camera, Vec3 right, Vec3 up) {
        // Opacity rises linearly with the distance from the pivot. A camera 0.4 blocks away draws
        // the avatar at 0.5, and at 0.8 or more it is fully opaque. Views that are not the local
        // player's reset it to 1.
        localAvatarAlpha = localPlayerView ? (float) Mth.clamp(camera.distanceTo(pivot) / AVATAR_CLEARANCE, 0.0, 1.0) : 1.0F;
    }

    /** The opacity the entity is drawn with, 0..1: the local avatar's from the last frame while the shoulder camera is in use, else 1. */
    public static float avatarAlpha(Entity entity) {
        // isActive is checked at draw time, so turning the shoulder camera off restores full
        // opacity even though the stored alpha keeps its last value.
        return entity == Minecraft.getInstance().player && isActive() ? localAvatarAlpha : 1.0F;
    }

    /** A context's camera: its weight, eased toward 1 while the context holds and back to 0 after, and the offsets it blends toward. */
    private static final class Transition {
        float weight;
        /** The last profile given, kept so that the camera blends back out from it. */
        AnimationLibrary.CameraProfile profile;

        void update(boolean holds, float deltaSeconds, float responseIn, float responseOut, AnimationLibrary.CameraProfile given) {
            if (given != null) profile = given;
            // A context that has never been given a profile keeps its target at 0 even while it
            // holds.
            float target = holds && profile != null ? 1.0F : 0.0F;
            float response = target > weight ? responseIn : responseOut;
            // Exponential smoothing that does not depend on the frame rate: each update closes 1 −
            // e^(−response·dt) of the gap. With a response of 6 at 60 fps that is about 9.5% per
            // frame, and about 95% of the way after half a second.
            weight += (target - weight) * (1.0F - (float) Math.exp(-response * deltaSeconds));
        }

        /** The value blended toward the profile's offset on that axis; a profile without it leaves the value. */
        float blend(float value, int axis) {
            if (profile == null) return value;
            // The offsets are boxed Floats, so a profile can leave an axis null and not affect it.
            Float offset = axis == 0 ? profile.horizontal() : axis == 1 ? profile.vertical() : profile.depth();
            return offset == null ? value : Mth.lerp(weight, value, offset);
        }
    }
}
