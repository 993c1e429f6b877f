/*
 * Follows one player's motion each client tick and turns it into clips. It feeds a snapshot of the
 * hands to an ItemUseController and drives its own ClipSequencePlayer for one-off actions such as
 * landings and hand swaps. tick must run once per client tick, because every timer here counts
 * down by 0.05 s. The play methods start action clips between ticks and record a use, so that the
 * next tick does not read the use's swing as an attack. apply and ownership then layer the action
 * over the hands' pose per bone while rendering.
 */
package solletro.client.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.item.ItemStack;

import solletro.client.compat.AdventurersHarnessCompat;

/**
 * One player's motion as the engine follows it tick by tick: whether a line is out and when it
 * was last reeled in, the clips that the player's hands and actions play, and the touchdown
 * after a flight or a long fall.
 */
public final class MotionSignals {
    /** The {@link #reeled} of a player who never reeled in. */
    private static final int NEVER = Integer.MIN_VALUE;
    /** One client tick, in seconds. */
    private static final float TICK = 0.05F;
    /** How long an ended action clip takes to hand the bones back to the vanilla pose, in seconds. */
    private static final float FADE_OUT = 0.12F;
    /** The fall in blocks past which touching the ground is a landing, as FlightLandingContact's example has it. */
    private static final float LANDING_FALL = 3.0F;

    public boolean fishing;
    /**
     * Stays NEVER until a reel-in is recorded; since reads it.
     */
    public int reeled = NEVER;
    private final ItemUseController hands = new ItemUseController();
    private final ClipSequencePlayer action = new ClipSequencePlayer();
    private boolean mirrored;
    /** Whether the action clip is an item's, which in the flight pose poses only the arms and held items. */
    private boolean itemAction;
    private boolean flightPose;
    /** How many times each action played, an item's by the item and the action, so its variants take turns. */
    private final Map<Object, Integer> turns = new HashMap<>();
    private final FlightLandingContact landing = new FlightLandingContact();
    /** The highest point since the player last stood on the ground, for the fall a mace's sequence reads. */
    private double top = Double.NEGATIVE_INFINITY;
    /** Whether a use came this tick: the swing that goes with it is the use's, no attack. */
    private boolean used;
    /** Seconds left of the action clip, and the stack it plays for. */
    private float actionLeft;
    private ItemStack actionStack = ItemStack.EMPTY;
    /** Last tick's hands, to see a swap. */
    private ItemStack main = ItemStack.EMPTY;
    private ItemStack off = ItemStack.EMPTY;
    /** During a hand swap, what each hand still shows, for the seconds left. */
    private ItemStack swappedMain = ItemStack.EMPTY;
    private ItemStack swappedOff = ItemStack.EMPTY;
    private float swapLeft;

    /** Ticks between the tick and now; a large number for a reel that never was. */
    public static int since(int tick, int now) {
        // A tick later than now also gives Integer.MAX_VALUE rather than a negative span.
        return tick == NEVER || now < tick ? Integer.MAX_VALUE : now - tick;
    }

    /**
     * One client tick: each hand's use or passive pose clip, the action clip's clock, and hand swaps.
     * In the flight pose (creative flight or a harness climb, off the ground and without an elytra)
     * the hands' clips pose only the arms and held items.
     */
    public void tick(AbstractClientPlayer player, AnimationLibrary library) {
        fishing = player.fishing != null;
        // Horizontal displacement over the tick; its squared length goes to the hands as movement.
        double dx = player.getX() - player.xo;
        double dz = player.getZ() - player.zo;
        boolean flying = CreativeFlightState.isFlying(player);
        flightPose = CreativeFlightState.usesFlightPose(flying,
                AdventurersHarnessCompat.climbMode(player), player.onGround(), player.isFallFlying());
        // On the ground, top follows the player's Y, so the fall passed below is 0 there and grows
        // only while airborne.
        top = player.onGround() ? player.getY() : Math.max(top, player.getY());
        // The swing began this tick: the game counts its time from 0 on the tick after the swing.
        boolean swung = player.swinging && player.swingTime == 0 && !used;
        // Read and cleared here, so a use recorded by play before this tick suppresses only this
        // tick's swing.
        used = false;
        hands.tick(new ItemSequenceController.Input(player.getUsedItemHand(), player.getMainArm(), player.isUsingItem(),
                player.getUseItem(), player.getTicksUsingItem(), player.getMainHandItem(), player.getOffhandItem(),
                fishing, swung, (float) (top - player.getY())),
                library, true, true, flightPose, (float) (dx * dx + dz * dz));
        action.tick(TICK);
        // A clip that has run its length hands the bones back.
        if (actionLeft > 0.0F && (actionLeft -= TICK) <= 0.0F) action.stop(FADE_OUT);
        // Riding, swimming and sleeping are no airtime.
        if (landing.update(flying, player.isFallFlying(), player.onGround(),
                player.isPassenger() || player.isSwimming() || player.isSleeping(), player.getY(), LANDING_FALL)) {
            play(library, "landing");
        }
        swapLeft -= TICK;
        ItemStack nowMain = player.getMainHandItem(), nowOff = player.getOffhandItem();
        // A swap is two hands trading stacks. Hands holding matching stacks never count, because
        // trading them changes nothing visible.
        if (!ItemStack.matches(main, off) && ItemStack.matches(nowMain, off) && ItemStack.matches(nowOff, main)
                && play(library, "swap_hands")) {
            // Each hand shows its old stack until the hands pass each other halfway through the clip.
            swappedMain = main;
            swappedOff = off;
            // play has just set actionLeft to the swap clip's length, so swapLeft is half of it.
            swapLeft = actionLeft / 2.0F;
        }
        // Copies keep the next tick's comparison from following changes made to the live stacks.
        main = nowMain.copy();
        off = nowOff.copy();
    }

    /**
     * Plays the clip the item binds to the event, on the given arm's side: the event's own
     * binding, else its phase of the item's sequence; with the other hand not free, its
     * one-handed entry or clip.
     */
    public void play(AnimationLibrary library, ItemStack stack, String event, boolean left, boolean oneHanded) {
        // Set before any lookup, so even an event with no clip keeps the next swing from counting
        // as an attack.
        used = true;
        // Falls back to the item sequence's phase when the item does not bind the event itself.
        String type = library.handedAction(stack, library.hasItemBinding(stack, event) ? event : "sequence_" + event, oneHanded);
        // Counting turns per item and type lets each item's variants rotate on their own.
        AnimationLibrary.Clip clip = library.handedClipFor(stack, type, left, oneHanded, turns.merge(List.of(stack.getItem(), type), 1, Integer::sum)).clip();
        if (clip == null) return;
        // The transition defaults to 0.12 s; start_at_end counts as set when it is above 0.
        start(clip, library.overlaysFor(stack, type, left, clip), library.numericSetting(stack, type, "transition_seconds", 0.12F),
                library.numericSetting(stack, type, "start_at_end", 0.0F) > 0.0F, library.basePoseRetention(stack, type), left);
        actionStack = stack;
        itemAction = true;
    }

    /** Plays the clip of the default entry of that type; false when the packs have none. */
    public boolean play(AnimationLibrary library, String type) {
        // Default clips count their turns by type string alone.
        return play(library.defaultClip(type, turns.merge(type, 1, Integer::sum)), library.numericSetting(type, "transition_seconds", 0.12F));
    }

    /** Plays a clip of no item (a default entry's, an emote's) for its length; false when there is none. */
    public boolean play(AnimationLibrary.Clip clip, float transition) {
        if (clip == null) return false;
        // No overlays, no retention and the right-hand side.
        start(clip, List.of(), transition, false, null, false);
        actionStack = ItemStack.EMPTY;
        itemAction = false;
        return true;
    }

    private void start(AnimationLibrary.Clip clip, List<AnimationLibrary.Clip> overlays, float transition,
            boolean startAtEnd, BasePoseRetention retention, boolean left) {
        boolean mirror = ItemUseController.mirrorFallback(clip, left);
        // Switching sides drops the clip rather than blending from the other arm.
        if (mirror != mirrored) action.clear();
        mirrored = mirror;
        // When mirrored, the clip is marked as authored for the other side.
        action.play(clip, overlays, false, transition, startAtEnd, retention, mirror ? !left : left);
        // Example: a 0.3 s clip runs for six ticks before tick stops it with the 0.12 s fade.
        actionLeft = clip.length();
    }

    /**
     * The bone's pose: the hands' clips over the base, then the action clip over them; in the
     * flight pose an item's action clip, as the hands' clips, poses only the arms and held items.
     */
    public AnimationLibrary.Pose apply(AnimationLibrary.Pose base, String bone, float partialTick) {
        AnimationLibrary.Pose hands = this.hands.apply(base, bone, partialTick);
        // In the flight pose with an item action, bones other than the arms and held items keep
        // the hands' pose.
        if (flightPose && itemAction && !ItemUseController.handBone(bone)) return hands;
        // Caller retain is 0, so only the clip's own base_pose_retain keeps any of the hands'
        // pose.
        return ClipSequencePlayer.compose(hands, ItemUseController.sample(action, bone, partialTick, mirrored), 0.0F);
    }

    /** How much of the bone a use or an action holds, 0..1. */
    public float ownership(String bone, float partialTick) {
        // The stronger of the two claims on the bone.
        return Math.max(hands.ownership(bone, partialTick), ItemUseController.sample(action, bone, partialTick, mirrored).weight());
    }

    /** Whether an action clip still runs. */
    public boolean acting() {
        return actionLeft > 0.0F;
    }

    public ItemStack actionStack() {
        return actionStack;
    }

    /** During a hand swap, what the main or the off hand still shows; null otherwise. */
    public ItemStack swapVisual(boolean mainHand) {
        // Null once the swap has passed its halfway point, when each hand shows its real stack.
        return swapLeft > 0.0F ? mainHand ? swappedMain : swappedOff : null;
    }
}
