/*
 * Decides each tick which sequence phase a hand's item plays, reading the item's item_sequence
 * entry and bindings from the library. The controller keeps the last held item to detect an equip,
 * a one-shot phase that lasts until its clip ends, and a per-item counter that rotates attack
 * variants. began tells the caller to restart the clip. withMovingLegs then scales leg-bone
 * weights by movement after sampling.
 */
package solletro.client.animation;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Item sequences (bow, trident, mace …): the phase a hand's sequenced item plays, an item's
 * sequence behavior, and how its clips hold the legs while moving.
 */
public final class ItemSequenceController {
    /** The fall in blocks after which the game's mace smashes, for a sequence that names no smash_distance. */
    private static final float SMASH_FALL = 1.5F;

    /** Last tick's item in the hand, to see one come into it. */
    private ItemStack held = ItemStack.EMPTY;
    /** The phase that plays once for its clip's length (equip, attack, slam); "" when none does. */
    private String once = "";
    /** Whether this tick began a phase anew, which the hand plays from its start even when it plays it already. */
    boolean began;
    /** The attack variant each item played last, so its swing takes its next in turn. */
    private final Map<Item, Integer> attacks = new HashMap<>();

    /**
     * A tick's snapshot of the player's hands, and of what moves them: the ticks of the use, a line
     * out, a swing begun this tick and the fall since the player last stood on the ground.
     */
    record Input(InteractionHand usedHand, HumanoidArm mainArm, boolean using, ItemStack usingStack, int useTicks,
            ItemStack main, ItemStack off, boolean fishing, boolean swung, float fall) {
        ItemStack item(InteractionHand hand) {
            return hand == InteractionHand.MAIN_HAND ? main : off;
        }
    }

    /** The behavior of the item's sequence ("bow", "mace" …); "" when the item has none. */
    public static String behavior(AnimationLibrary library, ItemStack stack) {
        JsonObject sequence = library.entry(stack, "item_sequence");
        // An entry without a behavior value counts as having no behavior.
        return sequence != null && sequence.has("behavior") ? sequence.get("behavior").getAsString() : "";
    }

    /** Whether a use of these ticks has charged long enough for its release: the sequence's {@code minimum_charge_ticks}, 0 without. */
    public static boolean charged(AnimationLibrary library, ItemStack stack, int useTicks) {
        // With no minimum set, any use, even one of 0 ticks, counts as charged.
        return useTicks >= library.numericSetting(stack, "item_sequence", "minimum_charge_ticks", 0.0F);
    }

    /**
     * One tick of a hand: the phase (its entry's type) its sequenced item plays; "" for an item
     * without a sequence. Equip plays once when the item comes into the hand, and on a swing of
     * the main hand the attack's variants in turn, or a mace's slam after a fall of its
     * {@code smash_distance}. While the hand uses it, the item charges for {@code charge_ticks}
     * (without them, for its charge clip's length) and then holds; a mace charges once it has
     * fallen its {@code charge_height}, a rod fishes while its line is out, else the item idles.
     * {@code ended} says whether the clip the hand played has run its length.
     */
    String tick(ItemStack item, boolean mainHand, boolean use, boolean left, boolean ended, Input state, AnimationLibrary library) {
        // Reset every tick, so it is true only on a tick where begin succeeds.
        began = false;
        // Compares only the item type, so a changed count or damage on the same item is not a new
        // equip.
        boolean fresh = !ItemStack.isSameItem(held, item);
        held = item;
        String behavior = behavior(library, item);
        // A one-shot phase is dropped when the item has no sequence, has just changed, or its clip
        // has run out.
        if (behavior.isEmpty() || fresh || ended) once = "";
        if (behavior.isEmpty()) return "";
        if (fresh) begin("sequence_equip", item, library);
        // The smash distance also serves as the default for charge_height below.
        float smash = library.numericSetting(item, "item_sequence", "smash_distance", SMASH_FALL);
        boolean mace = behavior.equals("mace");
        if (mainHand && state.swung()) {
            // The variants take turns, and after the last the first plays again.
            if (!library.hasItemBinding(item, "sequence_attack_" + (attacks.getOrDefault(item.getItem(), 0) + 1))) attacks.put(item.getItem(), 0);
            // On a slam the ternary skips merge, so the attack counter stays where it was.
            begin(mace && state.fall() >= smash ? "sequence_slam" : "sequence_attack_" + attacks.merge(item.getItem(), 1, Integer::sum), item, library);
        }
        if (use) {
            // Using the item overrides any one-shot phase.
            once = "";
            AnimationLibrary.Clip charge = library.handedClipFor(item, "sequence_charge", left, false, 1).clip();
            // One tick is 0.05 seconds.
            float chargeTicks = library.numericSetting(item, "item_sequence", "charge_ticks", charge == null ? 0.0F : charge.length() / 0.05F);
            // The hold needs strictly more ticks than the charge, so at exactly chargeTicks the
            // item still charges.
            return state.useTicks() > chargeTicks ? "sequence_hold" : "sequence_charge";
        }
        if (!once.isEmpty()) return once;
        // charge_height defaults to the smash distance, so by default a mace charges from the same
        // fall at which a swing would slam.
        if (mace && state.fall() >= library.numericSetting(item, "item_sequence", "charge_height", smash)) return "sequence_charge";
        if (behavior.equals("fishing") && state.fishing()) return "sequence_fishing";
        return "sequence_idle";
    }

    /** Begins a phase that plays once, when the item binds it. */
    private void begin(String phase, ItemStack item, AnimationLibrary library) {
        // Without a binding, once and began keep their values.
        if (!library.hasItemBinding(item, phase)) return;
        once = phase;
        began = true;
    }

    /** On leg bones the clip's weight falls as movement rises, down to the influence at full movement. */
    static ClipSequencePlayer.Sample withMovingLegs(ClipSequencePlayer.Sample sample, String bone, float moving, float influence) {
        // Example: moving 0.5 and influence 0.2 scale the weight by 1 - 0.5 × 0.8 = 0.6. At moving
        // 1, only the influence is left.
        if (!bone.endsWith("_leg")) return sample;
        return new ClipSequencePlayer.Sample(sample.pose(), sample.weight() * (1.0F - moving * (1.0F - influence)),
                sample.baseRetain(), sample.legacyRetainWeight());
    }
}
