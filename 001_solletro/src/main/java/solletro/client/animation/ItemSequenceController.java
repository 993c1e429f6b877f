package solletro.client.animation;

import com.google.gson.JsonObject;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/** Item sequences (bow, trident, mace …): an item's sequence behavior, and how its clips hold the legs while moving. */
public final class ItemSequenceController {
    private ItemSequenceController() {}

    /** A tick's snapshot of the player's hands. */
    record Input(InteractionHand usedHand, HumanoidArm mainArm, boolean using, ItemStack usingStack, ItemStack main, ItemStack off) {
        ItemStack item(InteractionHand hand) {
            return hand == InteractionHand.MAIN_HAND ? main : off;
        }
    }

    /** The behavior of the item's sequence ("bow", "mace" …); "" when the item has none. */
    public static String behavior(AnimationLibrary library, ItemStack stack) {
        JsonObject sequence = library.entry(stack, "item_sequence");
        return sequence != null && sequence.has("behavior") ? sequence.get("behavior").getAsString() : "";
    }

    /** On leg bones the clip's weight falls as movement rises, down to the influence at full movement. */
    static ClipSequencePlayer.Sample withMovingLegs(ClipSequencePlayer.Sample sample, String bone, float moving, float influence) {
        if (!bone.endsWith("_leg")) return sample;
        return new ClipSequencePlayer.Sample(sample.pose(), sample.weight() * (1.0F - moving * (1.0F - influence)),
                sample.baseRetain(), sample.legacyRetainWeight());
    }
}
