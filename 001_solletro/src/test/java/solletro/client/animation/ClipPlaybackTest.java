/*
 * Tests clip playback and the per-hand sequence controller with libraries and clips built from
 * JSON strings, without starting the client. ClipSequencePlayer is driven by play, tick in
 * seconds, stop with a fade and clear, and sampled per bone with a partial tick that blends
 * between the last two ticks. Compose is checked at edge weights and at half weight.
 * ItemSequenceController.tick is called once per simulated tick, with the held item, clip end,
 * swing, fall and line flags varied to follow its phase names.
 */
package solletro.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ClipPlaybackTest {
    private static AnimationLibrary.Clip clip(String json) {
        // Every clip read here is named "test".
        return AnimationLibrary.Clip.read("test", JsonParser.parseString(json));
    }

    private static AnimationLibrary.Pose pose(float x) {
        // The first two vectors are x in every component and the third is 1, so one component
        // shows how far compose moved.
        return new AnimationLibrary.Pose(new Vector3f(x), new Vector3f(x), new Vector3f(1.0F));
    }

    @Test
    void clipsAreSampledBetweenKeyframesLoopedAndFaded() {
        // One second long with right_arm's x going from 0 to -90, so at t seconds, taken modulo 1
        // while looping, the angle is -90 times t.
        AnimationLibrary.Clip raise = clip("{\"length\": 1, \"loop\": true, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [0, 0, 0], \"1\": [-90, 0, 0]}}}}");
        ClipSequencePlayer player = new ClipSequencePlayer();
        player.play(raise, List.of(), raise.loop(), 0.0F, false, null, false);
        // At 0.5 s this gives -45, and left_arm, absent from the clip, has weight 0.
        player.tick(0.5F);
        assertEquals(-45.0F, player.sample("right_arm", 1.0F).pose().rotation().x, 1.0E-4F);
        assertEquals(0.0F, player.sample("left_arm", 1.0F).weight());
        // 0.5 + 0.75 = 1.25 s, which wraps to 0.25 s and gives -22.5.
        player.tick(0.75F);
        assertEquals(-22.5F, player.sample("right_arm", 1.0F).pose().rotation().x, 1.0E-4F, "1.25 s loops to 0.25 s");

        player.clear();
        // 0.2 is the fade-in time: after 0.1 s the weight is 0.1 / 0.2 = 0.5, while this call's
        // options already show the clip's final -90.
        player.play(raise, List.of(), false, 0.2F, true, null, false);
        player.tick(0.1F);
        ClipSequencePlayer.Sample half = player.sample("right_arm", 1.0F);
        assertEquals(0.5F, half.weight(), 1.0E-4F, "halfway into the fade in");
        assertEquals(-90.0F, half.pose().rotation().x, 1.0E-4F, "held at its end");
        // A 0.4 s fade-out lowers weight by 0.25 per 0.1 s, so the 0.5 drops to 0.25; sampling at
        // partial tick 0 still gives the previous tick's 0.5.
        player.stop(0.4F);
        player.tick(0.1F);
        assertEquals(0.25F, player.sample("right_arm", 1.0F).weight(), 1.0E-4F);
        assertEquals(0.5F, player.sample("right_arm", 0.0F).weight(), 1.0E-4F, "the partial tick interpolates the fade");
    }

    @Test
    void composeKeepsTheBaseByWeightAndRetain() {
        AnimationLibrary.Pose base = pose(0.0F), clip = pose(10.0F);
        // Sample holds a pose, a weight and two further values; weight 0 yields the base, weight 1
        // with compose's last argument 0 yields the clip pose, and setting that argument or
        // Sample's third value to 1 yields the base again.
        assertEquals(base, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 0.0F, 0.0F, 1.0F), 0.0F));
        assertEquals(clip, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 1.0F, 0.0F, 1.0F), 0.0F));
        assertEquals(base, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 1.0F, 0.0F, 1.0F), 1.0F));
        assertEquals(base, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 1.0F, 1.0F, 1.0F), 0.0F));
        // base_pose_retain replaces the caller's retain; half weight lands halfway.
        assertEquals(clip, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 1.0F, 0.0F, 0.0F), 1.0F));
        // Half weight from 0 toward 10 lands at 0 + 0.5 * 10 = 5.
        assertEquals(5.0F, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 0.5F, 0.0F, 1.0F), 0.0F).position().x, 1.0E-4F);
    }

    /** One tick of an unused main hand holding the item, on the ground or fallen so far. */
    private static String phase(ItemSequenceController hand, AnimationLibrary library, ItemStack item, boolean ended,
            boolean swung, float fall, boolean fishing) {
        // Only the item, ended, swing, fall and fishing vary; the hand is the main hand on the
        // right arm, and the other stacks are empty.
        return hand.tick(item, true, false, false, ended, new ItemSequenceController.Input(InteractionHand.MAIN_HAND, HumanoidArm.RIGHT,
                false, ItemStack.EMPTY, 0, item, ItemStack.EMPTY, fishing, swung, fall), library);
    }

    @Test
    void aSequencedItemsPhaseFollowsItsComingIntoTheHandSwingsFallAndLine() {
        String phases = "{\"equip\": \"e\", \"idle\": \"i\", \"charge\": \"c\", \"slam\": \"s\", \"fishing\": \"f\", \"attack\": {\"variants\": [\"a\", \"b\"]}}";
        // Both items share phase names; the sword gets mace behaviour with charge_height 2 and
        // smash_distance 3, and the empty clips object suffices because only phase names are
        // checked.
        AnimationLibrary library = new AnimationLibrary(List.of(AnimationLibrary.Pack.read(JsonParser.parseString("{\"format_version\": 2, \"items\": {"
                + "\"minecraft:iron_sword\": {\"sequence\": {\"behavior\": \"mace\", \"charge_height\": 2, \"smash_distance\": 3}, \"animations\": " + phases + "},"
                + " \"minecraft:fishing_rod\": {\"sequence\": {\"behavior\": \"fishing\"}, \"animations\": " + phases + "}}}").getAsJsonObject(), new JsonObject())));
        ItemSequenceController hand = new ItemSequenceController();
        ItemStack mace = new ItemStack(Items.IRON_SWORD), rod = new ItemStack(Items.FISHING_ROD);
        // A newly held item starts with equip even when ended is true; it stays there while ended
        // is false, then turns to idle.
        assertEquals("sequence_equip", phase(hand, library, mace, true, false, 0.0F, false));
        assertEquals("sequence_equip", phase(hand, library, mace, false, false, 0.0F, false), "until its clip has run");
        assertEquals("sequence_idle", phase(hand, library, mace, true, false, 0.0F, false));
        // The two attack variants a and b become sequence_attack_1 and sequence_attack_2.
        assertEquals("sequence_attack_1", phase(hand, library, mace, true, true, 0.0F, false));
        assertEquals("sequence_attack_1", phase(hand, library, rod, true, true, 0.0F, false), "each item's variants from its first");
        assertEquals("sequence_attack_2", phase(hand, library, mace, false, true, 0.0F, false), "whatever another item played between");
        assertEquals("sequence_attack_1", phase(hand, library, mace, false, true, 0.0F, false), "after the last variant the first");
        // A fall exactly equal to charge_height already gives charge.
        assertEquals("sequence_charge", phase(hand, library, mace, true, false, 2.0F, false), "fallen its charge_height");
        assertEquals("sequence_slam", phase(hand, library, mace, true, true, 3.0F, false), "a swing fallen its smash_distance");
        // Returning to the rod restarts at equip, and with the line out its next phase is fishing.
        assertEquals("sequence_equip", phase(hand, library, rod, true, false, 0.0F, true));
        assertEquals("sequence_fishing", phase(hand, library, rod, true, false, 0.0F, true));
        assertEquals("", phase(hand, library, new ItemStack(Items.APPLE), true, true, 0.0F, false), "no sequence");
    }
}
