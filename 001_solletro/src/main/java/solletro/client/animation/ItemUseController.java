/*
 * Poses both hands from their held items, one Channel per hand: tick runs once per game tick and
 * picks each hand's action and clip, and apply then composes the sampled poses onto a bone during
 * rendering. For an item that handles() accepts, a channel plays its "use_item" clip while that
 * hand is in use and its "pose" clip otherwise. For any other item, the channel's
 * ItemSequenceController picks the phase. tick also smooths a movement factor that apply
 * interpolates by partial tick. Both apply and ownership read only what the last tick stored, so
 * tick must run before them.
 */
package solletro.client.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * What each hand plays while it uses or holds an item: an item's {@code use_item} and
 * {@code pose} clips, and a sequenced item's phases as its {@link ItemSequenceController} picks them.
 */
final class ItemUseController {
    private final Channel main = new Channel(), off = new Channel();
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private boolean handsOnly;
    private float movement, previousMovement;

    /**
     * True only for a non-empty stack with no sequence behavior whose "use_item" binding resolves
     * to a clip for this arm; such items bypass the sequence controller entirely.
     */
    static boolean handles(AnimationLibrary library, ItemStack stack, boolean left) {
        return !stack.isEmpty() && ItemSequenceController.behavior(library, stack).isBlank()
                && library.hasItemBinding(stack, "use_item")
                && library.handedClipFor(stack, "use_item", left, false, 1).clip() != null;
    }

    void tick(ItemSequenceController.Input state, AnimationLibrary library,
            boolean passiveAllowed, boolean useAllowed, boolean handPose) {
        tick(state, library, passiveAllowed, useAllowed, handPose, 0.0F);
    }

    void tick(ItemSequenceController.Input state, AnimationLibrary library,
            boolean passiveAllowed, boolean useAllowed, boolean handPose, float movementSpeed) {
        previousMovement = movement;
        // Maps speed 0.001..0.008 onto 0..1 and eases it with smoothstep; for example, speed
        // 0.0045 gives (0.0035 / 0.007) = 0.5, which stays 0.5 after easing, and movement then
        // closes 40% of the gap each tick.
        float target = Math.max(0.0F, Math.min(1.0F, (movementSpeed - 0.001F) / 0.007F));
        target = target * target * (3.0F - 2.0F * target);
        movement += (target - movement) * 0.4F;
        usedHand = state.usedHand();
        handsOnly = handPose;
        boolean mainLeft = state.mainArm() == HumanoidArm.LEFT;
        // A hand counts as in use only while the stack being used still matches the item in the
        // used hand, so a swapped item plays its passive clip instead.
        boolean using = state.using() && ItemStack.isSameItem(state.usingStack(), state.item(usedHand));
        main.tick(state, InteractionHand.MAIN_HAND, mainLeft, using && usedHand == InteractionHand.MAIN_HAND,
                library, passiveAllowed, useAllowed);
        off.tick(state, InteractionHand.OFF_HAND, !mainLeft, using && usedHand == InteractionHand.OFF_HAND,
                library, passiveAllowed, useAllowed);
    }

    AnimationLibrary.Pose apply(AnimationLibrary.Pose base, String bone, float partialTick) {
        if (handsOnly && !handBone(bone)) return base;
        // The used hand is composed last, so its pose lands on top of the other hand's where both
        // touch a bone.
        Channel first = usedHand == InteractionHand.MAIN_HAND ? off : main;
        Channel last = usedHand == InteractionHand.MAIN_HAND ? main : off;
        float moving = previousMovement + (movement - previousMovement) * partialTick;
        return last.apply(first.apply(base, bone, partialTick, moving), bone, partialTick, moving);
    }

    float ownership(String bone, float partialTick) {
        return Math.max(main.ownership(bone, partialTick), off.ownership(bone, partialTick));
    }

    /**
     * Resets the movement history too, so the next tick eases up from a standstill.
     */
    void clear() {
        main.clear();
        off.clear();
        previousMovement = 0.0F;
        movement = 0.0F;
    }

    /** The arms and held items, which alone the clips pose in the flight pose. */
    static boolean handBone(String bone) {
        return bone.endsWith("_arm") || bone.endsWith("_item");
    }

    /**
     * A left arm whose resolved clip is not a "_left" variant plays the right-handed clip
     * mirrored.
     */
    static boolean mirrorFallback(AnimationLibrary.Clip clip, boolean left) {
        return clip != null && left && !clip.name().endsWith("_left");
    }

    /**
     * Swaps the side prefix so a mirrored clip is read from the opposite bone, e.g. "left_arm"
     * samples "right_arm"; unprefixed bones are unchanged.
     */
    static String sampledBone(String bone, boolean mirrored) {
        if (!mirrored) return bone;
        if (bone.startsWith("left_")) return "right_" + bone.substring(5);
        if (bone.startsWith("right_")) return "left_" + bone.substring(6);
        return bone;
    }

    static ClipSequencePlayer.Sample sample(ClipSequencePlayer playback, String bone,
            float partialTick, boolean mirrored) {
        ClipSequencePlayer.Sample sample = playback.sample(sampledBone(bone, mirrored), partialTick);
        // Zero-weight samples skip mirroring because they leave the base pose untouched anyway.
        if (!mirrored || sample.weight() <= 0.0F) return sample;
        AnimationLibrary.Pose p = sample.pose();
        // Reflects across the body's X plane: position x, rotation y and rotation z are negated,
        // and scale is copied unchanged.
        return new ClipSequencePlayer.Sample(new AnimationLibrary.Pose(
                new Vector3f(-p.position().x, p.position().y, p.position().z),
                new Vector3f(p.rotation().x, -p.rotation().y, -p.rotation().z),
                new Vector3f(p.scale())), sample.weight(), sample.baseRetain(),
                sample.legacyRetainWeight());
    }

    private static final class Channel {
        private final ClipSequencePlayer playback = new ClipSequencePlayer();
        private final ItemSequenceController sequence = new ItemSequenceController();
        /** How many times each item's action began, so its variants take turns. */
        private final Map<List<Object>, Integer> turns = new HashMap<>();
        private ItemStack owner = ItemStack.EMPTY;
        private String action = "";
        private boolean mirror;
        /**
         * Fraction of the base (locomotion) pose kept under the clip, read from the action's
         * "locomotion_retain" setting.
         */
        private float retain;
        private float movingLegsInfluence;

        void tick(ItemSequenceController.Input state, InteractionHand hand, boolean armLeft, boolean use,
                AnimationLibrary library, boolean passiveAllowed, boolean useAllowed) {
            ItemStack item = state.item(hand);
            // With an item in the other hand, this one plays its one-handed clips.
            boolean oneHanded = !state.item(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND).isEmpty();
            // Use clip while this hand is in use, passive "pose" otherwise, each only if allowed; a
            // sequenced item's phase.
            String next = handles(library, item, armLeft)
                    ? (use ? (useAllowed ? "use_item" : "") : (passiveAllowed ? "pose" : ""))
                    : sequence.tick(item, hand == InteractionHand.MAIN_HAND, use, armLeft, playback.ended(), state, library);
            next = library.handedAction(item, next, oneHanded);
            // A new action begins when the item type or action changes, or when the sequence
            // reports a fresh phase start.
            boolean again = !ItemStack.isSameItem(owner, item) || !action.equals(next) || sequence.began;
            // Each time the action begins, the next of its variants plays.
            if (again) turns.merge(List.of(item.getItem(), next), 1, Integer::sum);
            AnimationLibrary.Clip clip = next.isEmpty() ? null
                    : library.handedClipFor(item, next, armLeft, oneHanded, turns.getOrDefault(List.of(item.getItem(), next), 1)).clip();
            if (clip == null) next = "";
            boolean nextMirror = mirrorFallback(clip, armLeft);
            // Flipping mirroring on a live clip clears playback first, so the new clip is not
            // blended from a pose sampled on the other side.
            if (nextMirror != mirror && clip != null) playback.clear();
            // Restart only when the item, action or resolved clip changes or the sequence begins its
            // phase anew, not on every tick.
            if (again || playback.clip() != clip) {
                // With no clip, the current one fades out over 0.12 s; action is still set to ""
                // below so ownership drops to zero.
                if (clip == null) playback.stop(0.12F);
                else {
                    // Stores a copy, so later edits to the held stack do not change what the next
                    // tick compares against.
                    owner = item.copy();
                    mirror = nextMirror;
                    retain = library.numericSetting(item, next, "locomotion_retain", 0.0F);
                    movingLegsInfluence = Math.max(0.0F, Math.min(1.0F,
                            library.numericSetting(item, next, "moving_legs_influence", 0.0F)));
                    // When mirrored, the side passed is the side the clip was authored for, not
                    // the arm it plays on.
                    playback.play(clip, library.overlaysFor(item, next, armLeft, clip),
                            clip.loop(), library.numericSetting(item, next, "transition_seconds", 0.12F),
                            library.numericSetting(item, next, "start_at_end", 0.0F) > 0.0F,
                            library.basePoseRetention(item, next), mirror ? !armLeft : armLeft);
                }
                action = next;
            }
            // Each game tick advances playback by 0.05 seconds.
            playback.tick(0.05F);
        }

        AnimationLibrary.Pose apply(AnimationLibrary.Pose base, String bone,
                float partialTick, float moving) {
            ClipSequencePlayer.Sample sample = sample(playback, bone, partialTick, mirror);
            sample = ItemSequenceController.withMovingLegs(sample, bone, moving, movingLegsInfluence);
            boolean attachment = bone.endsWith("_item");
            // While moving, arms and other body bones fall back toward the base pose, but held
            // items keep only the plain retain; e.g. retain 0.2 at moving 0.5 gives 0.2 + 0.8 *
            // 0.5 = 0.6 for an arm.
            float movingRetain = attachment ? retain : retain + (1.0F - retain) * moving;
            return ClipSequencePlayer.compose(base, sample, movingRetain);
        }

        float ownership(String bone, float partialTick) {
            // Only an active use or phase claims bones; the passive pose and idle never own them.
            return action.isEmpty() || action.equals("pose") || action.startsWith("sequence_idle") ? 0.0F
                    : sample(playback, bone, partialTick, mirror).weight();
        }

        /**
         * Leaves turns and the stored settings in place; the next play() sets those settings
         * again.
         */
        void clear() {
            playback.clear();
            owner = ItemStack.EMPTY;
            action = "";
            mirror = false;
        }
    }
}
