/*
 * Keeps one MotionSignals playback per client player in a weak map, creates it the first time a
 * player is ticked or triggers an action, and advances it each client tick against the current
 * AnimationLibrary. Trigger methods feed use, firework, emote and crossbow events into that
 * playback. finishExternalPose then lays each bone's sampled pose over the model vanilla has
 * posed, before the rowing and compat poses run. The query methods read arm ownership, item-bone
 * poses and camera profiles from the same playback and library. Most of them return nothing while
 * BetterFallingCompat reports the player animating, and they sample at the partial tick that
 * BoatRowingPose passes through.
 */
package solletro.client;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

import solletro.client.animation.AnimationLibrary;
import solletro.client.animation.ItemSequenceController;
import solletro.client.animation.MotionSignals;
import solletro.client.compat.BetterFallingCompat;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.SpearItems;
import solletro.client.compat.TouchMotionBridge;
import solletro.client.map.MapViewState;
import solletro.client.render.BoatRowingPose;
import solletro.client.render.PlayerModelRoot;

/**
 * Poses the players from the animation packs: the clips that use actions trigger, and what each
 * hand plays while it uses or holds an item. It keeps each player's playback, ticked with the
 * client, and answers what the camera, the held items and the compat bridges ask about it.
 */
public final class PlayerAnimationEngine {
    /**
     * Weak keys let a player who has left the level be collected without being removed here. The
     * map is private and is never cleared in this class, so a player's playback outlives library
     * reloads.
     */
    private static final Map<AbstractClientPlayer, MotionSignals> PLAYERS = new WeakHashMap<>();
    /**
     * Paired by index with the parts array built in finishExternalPose, so the two orders must
     * match or a bone's clip lands on the wrong part.
     */
    private static final String[] BONES = {"head", "body", "left_arm", "right_arm", "left_leg", "right_leg"};
    /** Sequence behaviors of tools used on blocks and entities: they swing even when the use is passed on. */
    private static final Set<String> TOOLS = Set.of("flint", "shears", "bucket");
    /**
     * Zero offset, zero rotation and unit scale, which is the identity pose. avatarItemPose
     * compares results against this very instance to tell whether anything moved the bone.
     */
    private static final AnimationLibrary.Pose REST = new AnimationLibrary.Pose(new Vector3f(), new Vector3f(), new Vector3f(1.0F));

    private PlayerAnimationEngine() {}

    /** The camera a pack gives a rider ({@code passenger_state}). */
    public record PassengerView(AnimationLibrary.CameraProfile profile) {}

    /** One client tick of every player's playback; the client's tick hook calls it. */
    public static void tick(Minecraft minecraft) {
        // With no level loaded there are no players to advance.
        if (minecraft.level == null) return;
        // Read once, so every player ticked in this pass uses the same library.
        AnimationLibrary library = AnimationLibrary.current();
        for (AbstractClientPlayer player : minecraft.level.players()) playback(player).tick(player, library);
    }

    private static MotionSignals playback(AbstractClientPlayer player) {
        // Creates the playback on first use, so a trigger can start a clip before the player's
        // first tick.
        return PLAYERS.computeIfAbsent(player, ignored -> new MotionSignals());
    }

    /** The playback that poses the player; none while Better Falling animates the player, as this mod's animation yields to it. */
    private static MotionSignals animated(AbstractClientPlayer player) {
        // Also null when the player has no playback yet, so callers treat both cases as no
        // animation.
        return BetterFallingCompat.isAnimating(player) ? null : PLAYERS.get(player);
    }

    /** The player's signals; null before the engine first saw the player. */
    public static MotionSignals signals(AbstractClientPlayer player) {
        return PLAYERS.get(player);
    }

    public static boolean hasPlayerAnimations() {
        return AnimationLibrary.current().hasPacks();
    }

    /** A main-hand tool the pack sequences (flint and steel, shears, bucket) animates a use that did not fail. */
    public static boolean isToolUseAttempt(ItemStack used, ItemStack mainHand, InteractionHand hand, InteractionResult result) {
        return result != InteractionResult.FAIL && hand == InteractionHand.MAIN_HAND && ItemStack.isSameItem(used, mainHand)
                && TOOLS.contains(ItemSequenceController.behavior(AnimationLibrary.current(), used));
    }

    /** A block or entity interaction shows as a hand gesture when its result swings the arm. */
    public static boolean isWorldInteractionGesture(InteractionResult result) {
        return result.shouldSwing();
    }

    public static void triggerUseItem(AbstractClientPlayer player, InteractionHand hand, ItemStack stack) {
        triggerUseItem(player, hand, stack, "use");
    }

    /**
     * Plays the clip the packs bind to the stack for the event, on the arm of the hand, one-handed
     * when the other hand holds something; a sequenced item's release only after its minimum charge.
     */
    public static void triggerUseItem(AbstractClientPlayer player, InteractionHand hand, ItemStack stack, String event) {
        MotionSignals signals = playback(player);
        // The reel's tick is stored before anything else; the clip then plays like any other
        // event's.
        if (event.equals("reel")) signals.reeled = player.tickCount;
        AnimationLibrary library = AnimationLibrary.current();
        // A release judged not charged by ItemSequenceController from the ticks spent using the
        // item returns here, before any clip starts.
        if (event.equals("release") && !ItemSequenceController.charged(library, stack, player.getTicksUsingItem())) return;
        // For example, MAIN_HAND gives OFF_HAND; if that hand holds anything, the last argument
        // below is true and one-handed clips are chosen.
        InteractionHand other = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        // The arm comes from arm(), so a left-handed player's main hand plays on the left arm.
        signals.play(library, stack, event, arm(player, hand) == HumanoidArm.LEFT, !player.getItemInHand(other).isEmpty());
    }

    /** A rocket accepted while gliding: the packs' {@code elytra_firework} clip. */
    public static void triggerElytraFirework(AbstractClientPlayer player) {
        playback(player).play(AnimationLibrary.current(), "elytra_firework");
    }

    /** An emote the player chose: its clip plays once, with the transition of the packs' {@code emotes} entry. */
    public static void triggerEmote(AbstractClientPlayer player, AnimationLibrary.Clip clip) {
        // Without a numeric transition_seconds in the packs' emotes entry, the transition is 0.12
        // seconds.
        playback(player).play(clip, numericSetting("emotes", "transition_seconds", 0.12F));
    }

    /** A charged crossbow fired: its {@code release} clip, as a loosed bow's. */
    public static void triggerCrossbowShoot(AbstractClientPlayer player, InteractionHand hand) {
        triggerUseItem(player, hand, player.getItemInHand(hand), "release");
    }

    /** Whether the engine animates the arm holding this spear, so another mod's spear pose steps aside. */
    public static boolean ownsSpearItemAnimation(AbstractClientPlayer player, ItemStack stack, HumanoidArm arm) {
        // Ownership above zero means some playback holds that arm in this frame.
        return SpearItems.isSpear(stack) && ownership(player, arm == HumanoidArm.LEFT ? "left_arm" : "right_arm", partialTick()) > 0.0F;
    }

    /**
     * Puts the animation on the model that vanilla has just posed, then the rowing, Spatial GUI and
     * Touch & Motion poses over it, and the skin overlays on their parts.
     */
    public static void finishExternalPose(AbstractClientPlayer player, PlayerModel<?> model, PlayerPoseState state) {
        // Captures vanilla's pose for TouchMotionBridge before anything below changes the model,
        // except while BoatRowingPose reports sampling.
        if (!BoatRowingPose.sampling()) TouchMotionBridge.capture(state, model);
        // extract set ageInTicks to tickCount plus the partial tick, so this subtraction recovers
        // it. For example, 1000.25 minus 1000 gives 0.25.
        float partialTick = state.ageInTicks - player.tickCount;
        MotionSignals signals = animated(player);
        if (signals != null) {
            // Same order as BONES.
            ModelPart[] parts = {model.head, model.body, model.leftArm, model.rightArm, model.leftLeg, model.rightLeg};
            for (int i = 0; i < parts.length; i++) pose(parts[i], signals, BONES[i], partialTick);
        }
        // The rowing reuses the paddles' solution of the frame's own partial tick, which the float sum above only nears.
        BoatRowingPose.apply(player, model, state, partialTick());
        // Each step below poses over the previous one, so this order decides which pose wins on a
        // shared part.
        SpatialGuiCompat.applyArm(player, model, state);
        TouchMotionBridge.apply(player, model, state);
        // Runs after every pose, so the overlays follow the final parts.
        PlayerModelRoot.syncSkin(model);
        // The remember calls come last, so they store the fully composed pose.
        TouchMotionBridge.remember(player, model, state);
        BoatRowingPose.remember(player, model, state);
    }

    /** Lays the bone's animation over the part: positions are offsets from the part's rest, rotations in degrees. */
    private static void pose(ModelPart part, MotionSignals signals, String bone, float partialTick) {
        // The clip works in offsets from the part's initial pose, not in absolute coordinates.
        PartPose rest = part.getInitialPose();
        // For example, a rest y of 2 and a current y of 3 give a base offset of 1. Rotations go
        // from radians to degrees for the clip.
        AnimationLibrary.Pose base = new AnimationLibrary.Pose(new Vector3f(part.x - rest.x(), part.y - rest.y(), part.z - rest.z()),
                new Vector3f(part.xRot, part.yRot, part.zRot).mul(Mth.RAD_TO_DEG), new Vector3f(part.xScale, part.yScale, part.zScale));
        AnimationLibrary.Pose posed = signals.apply(base, bone, partialTick);
        // Nothing plays on the bone: vanilla's pose stays exactly as it was.
        if (posed == base) return;
        // Adds the posed offset back onto the rest position.
        part.setPos(rest.x() + posed.position().x, rest.y() + posed.position().y, rest.z() + posed.position().z);
        // Converts degrees back to the radians that ModelPart uses.
        part.setRotation(posed.rotation().x * Mth.DEG_TO_RAD, posed.rotation().y * Mth.DEG_TO_RAD, posed.rotation().z * Mth.DEG_TO_RAD);
        part.xScale = posed.scale().x;
        part.yScale = posed.scale().y;
        part.zScale = posed.scale().z;
    }

    /** The share of the arm a use or an action holds while riding, 0..1; the rider rows with the rest. */
    public static float ridingActionWeight(AbstractClientPlayer player, String bone, float partialTick) {
        // The same ownership that the arm queries use, so it is 0 when there is no playback or
        // while BetterFallingCompat animates the player.
        return ownership(player, bone, partialTick);
    }

    /** The arms the engine animates now, which Touch & Motion leaves as they are. */
    public static int touchMotionProtectedArms(AbstractClientPlayer player) {
        float partialTick = partialTick();
        // OR of the bridge's flags: both arms give LEFT_ARM | RIGHT_ARM, and no owned arm gives 0.
        return (ownership(player, "left_arm", partialTick) > 0.0F ? TouchMotionBridge.LEFT_ARM : 0)
                | (ownership(player, "right_arm", partialTick) > 0.0F ? TouchMotionBridge.RIGHT_ARM : 0);
    }

    private static float ownership(AbstractClientPlayer player, String bone, float partialTick) {
        MotionSignals signals = animated(player);
        return signals == null ? 0.0F : signals.ownership(bone, partialTick);
    }

    /** During a hand swap, the stack the arm still shows; null otherwise. */
    public static ItemStack delayedHandSwapVisual(AbstractClientPlayer player, HumanoidArm arm) {
        MotionSignals signals = PLAYERS.get(player);
        // Reads PLAYERS directly rather than through animated(), so the delayed visual still shows
        // while BetterFallingCompat animates the player. swapVisual is told whether the arm is the
        // main arm.
        return signals == null ? null : signals.swapVisual(arm == player.getMainArm());
    }

    /** The pose of the item bone ("left_item", "right_item") this frame; null when nothing moves it. */
    public static AnimationLibrary.Pose avatarItemPose(AbstractClientPlayer player, String bone) {
        MotionSignals signals = animated(player);
        // With no playback the pose stays REST, and the check below turns that into null.
        AnimationLibrary.Pose pose = signals == null ? REST : signals.apply(REST, bone, partialTick());
        // A reference comparison: only the untouched REST instance means nothing moved the bone.
        return pose == REST ? null : pose;
    }

    public static AnimationLibrary.CameraProfile cameraProfile(String type) {
        return AnimationLibrary.current().cameraProfile(type);
    }

    public static float numericSetting(String type, String key, float fallback) {
        return AnimationLibrary.current().numericSetting(type, key, fallback);
    }

    /** A rider's camera from the packs' {@code passenger_state} entry; null when not riding or when there is none. */
    public static PassengerView passengerView(AbstractClientPlayer player) {
        // A player who is not riding skips the lookup.
        AnimationLibrary.CameraProfile profile = player.isPassenger() ? cameraProfile("passenger_state") : null;
        return profile == null ? null : new PassengerView(profile);
    }

    /** Whether the player holds a filled map up to read. */
    public static boolean isMapViewActive(AbstractClientPlayer player) {
        // Either hand counts.
        return MapViewState.isFilledMap(player.getMainHandItem()) || MapViewState.isFilledMap(player.getOffhandItem());
    }

    /** Whether a clip a use triggered (a throw, a swing) still plays. */
    public static boolean isTimedItemPoseActive(AbstractClientPlayer player) {
        MotionSignals signals = PLAYERS.get(player);
        // Like delayedHandSwapVisual, this ignores BetterFallingCompat.
        return signals != null && signals.acting();
    }

    public static AnimationLibrary.CameraProfile timedItemPoseCameraProfile(AbstractClientPlayer player) {
        // The profile comes from the camera block of the binding of the stack that triggered the
        // action. The get is non-null because the check before it found playback.
        return isTimedItemPoseActive(player) ? AnimationLibrary.current().cameraProfile(PLAYERS.get(player).actionStack()) : null;
    }

    /** Whether a hand holds an item whose sequence is "throwable". */
    public static boolean isHoldingThrowable(AbstractClientPlayer player) {
        return throwable(player) != null;
    }

    public static AnimationLibrary.CameraProfile heldThrowableCameraProfile(AbstractClientPlayer player) {
        ItemStack held = throwable(player);
        return held == null ? null : AnimationLibrary.current().cameraProfile(held);
    }

    private static ItemStack throwable(AbstractClientPlayer player) {
        // InteractionHand.values() lists MAIN_HAND first, so the main hand wins when both hands
        // hold a throwable.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (ItemSequenceController.behavior(AnimationLibrary.current(), stack).equals("throwable")) return stack;
        }
        return null;
    }

    /** Whether a clip triggered with a spear still plays. */
    public static boolean isSpearAttackCameraActive(AbstractClientPlayer player) {
        // The first check guarantees the playback exists before actionStack is read.
        return isTimedItemPoseActive(player) && SpearItems.isSpear(PLAYERS.get(player).actionStack());
    }

    /** While the player swims, the eye height of the packs' {@code swimming} entry, else the given one. */
    public static float swimmingCameraEyeHeight(AbstractClientPlayer player, float partialTick, float eyeHeight) {
        // Only the SWIMMING pose swaps in the pack's eye height, and the given height is also the
        // fallback when the entry has none.
        return player.getPose() == Pose.SWIMMING ? numericSetting("swimming", "eye_height", eyeHeight) : eyeHeight;
    }

    private static HumanoidArm arm(AbstractClientPlayer player, InteractionHand hand) {
        // For example, a left-handed player's off hand maps to the right arm.
        return hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
    }

    /** The frame's partial tick, or the one the rowing pose samples the rower at. */
    private static float partialTick() {
        // The frame's partial tick, passed through BoatRowingPose, which may substitute its own
        // sample time.
        return BoatRowingPose.partialTick(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
    }
}
