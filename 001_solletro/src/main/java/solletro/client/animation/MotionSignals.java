package solletro.client.animation;

import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.item.ItemStack;

import solletro.client.compat.AdventurersHarnessCompat;

/**
 * One player's motion as the engine follows it tick by tick: whether a line is out and when it
 * was last reeled in, and the clips that the player's hands and actions play.
 */
public final class MotionSignals {
    /** The {@link #reeled} of a player who never reeled in. */
    private static final int NEVER = Integer.MIN_VALUE;
    /** One client tick, in seconds. */
    private static final float TICK = 0.05F;
    /** How long an ended action clip takes to hand the bones back to the vanilla pose, in seconds. */
    private static final float FADE_OUT = 0.12F;

    public boolean fishing;
    public int reeled = NEVER;
    private final ItemUseController hands = new ItemUseController();
    private final ClipSequencePlayer action = new ClipSequencePlayer();
    private boolean mirrored;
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
        return tick == NEVER || now < tick ? Integer.MAX_VALUE : now - tick;
    }

    /**
     * One client tick: each hand's use or passive pose clip, the action clip's clock, and hand swaps.
     * In the flight pose (creative flight or a harness climb, off the ground and without an elytra)
     * the hands' clips pose only the arms and held items.
     */
    public void tick(AbstractClientPlayer player, AnimationLibrary library) {
        fishing = player.fishing != null;
        double dx = player.getX() - player.xo;
        double dz = player.getZ() - player.zo;
        boolean flightPose = CreativeFlightState.usesFlightPose(CreativeFlightState.isFlying(player),
                AdventurersHarnessCompat.climbMode(player), player.onGround(), player.isFallFlying());
        hands.tick(new ItemSequenceController.Input(player.getUsedItemHand(), player.getMainArm(), player.isUsingItem(),
                player.getUseItem(), player.getMainHandItem(), player.getOffhandItem()),
                library, true, true, flightPose, (float) (dx * dx + dz * dz));
        action.tick(TICK);
        // A clip that has run its length hands the bones back.
        if (actionLeft > 0.0F && (actionLeft -= TICK) <= 0.0F) action.stop(FADE_OUT);
        swapLeft -= TICK;
        ItemStack nowMain = player.getMainHandItem(), nowOff = player.getOffhandItem();
        if (!ItemStack.matches(main, off) && ItemStack.matches(nowMain, off) && ItemStack.matches(nowOff, main)
                && play(library, "swap_hands")) {
            // Each hand shows its old stack until the hands pass each other halfway through the clip.
            swappedMain = main;
            swappedOff = off;
            swapLeft = actionLeft / 2.0F;
        }
        main = nowMain.copy();
        off = nowOff.copy();
    }

    /**
     * Plays the clip the item binds to the event, on the given arm's side: the event's own
     * binding, else its phase of the item's sequence.
     */
    public void play(AnimationLibrary library, ItemStack stack, String event, boolean left) {
        String type = library.hasItemBinding(stack, event) ? event : "sequence_" + event;
        AnimationLibrary.Clip clip = library.handedClipFor(stack, type, left).clip();
        if (clip == null) return;
        start(clip, library.overlaysFor(stack, type, left, clip), library.numericSetting(stack, type, "transition_seconds", 0.12F),
                library.basePoseRetention(stack, type), left);
        actionStack = stack;
    }

    /** Plays the clip of the default entry of that type; false when the packs have none. */
    public boolean play(AnimationLibrary library, String type) {
        return play(library.defaultClip(type), library.numericSetting(type, "transition_seconds", 0.12F));
    }

    /** Plays a clip of no item (a default entry's, an emote's) for its length; false when there is none. */
    public boolean play(AnimationLibrary.Clip clip, float transition) {
        if (clip == null) return false;
        start(clip, List.of(), transition, null, false);
        actionStack = ItemStack.EMPTY;
        return true;
    }

    private void start(AnimationLibrary.Clip clip, List<AnimationLibrary.Clip> overlays, float transition,
            BasePoseRetention retention, boolean left) {
        boolean mirror = ItemUseController.mirrorFallback(clip, left);
        // Switching sides drops the clip rather than blending from the other arm.
        if (mirror != mirrored) action.clear();
        mirrored = mirror;
        action.play(clip, overlays, false, transition, false, retention, mirror ? !left : left);
        actionLeft = clip.length();
    }

    /** The bone's pose: the hands' clips over the base, then the action clip over them. */
    public AnimationLibrary.Pose apply(AnimationLibrary.Pose base, String bone, float partialTick) {
        return ClipSequencePlayer.compose(hands.apply(base, bone, partialTick),
                ItemUseController.sample(action, bone, partialTick, mirrored), 0.0F);
    }

    /** How much of the bone a use or an action holds, 0..1. */
    public float ownership(String bone, float partialTick) {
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
        return swapLeft > 0.0F ? mainHand ? swappedMain : swappedOff : null;
    }
}
