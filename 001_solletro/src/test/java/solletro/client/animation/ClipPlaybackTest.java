package solletro.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ClipPlaybackTest {
    private static AnimationLibrary.Clip clip(String json) {
        return AnimationLibrary.Clip.read("test", JsonParser.parseString(json));
    }

    private static AnimationLibrary.Pose pose(float x) {
        return new AnimationLibrary.Pose(new Vector3f(x), new Vector3f(x), new Vector3f(1.0F));
    }

    @Test
    void clipsAreSampledBetweenKeyframesLoopedAndFaded() {
        AnimationLibrary.Clip raise = clip("{\"length\": 1, \"loop\": true, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [0, 0, 0], \"1\": [-90, 0, 0]}}}}");
        ClipSequencePlayer player = new ClipSequencePlayer();
        player.play(raise, List.of(), raise.loop(), 0.0F, false, null, false);
        player.tick(0.5F);
        assertEquals(-45.0F, player.sample("right_arm", 1.0F).pose().rotation().x, 1.0E-4F);
        assertEquals(0.0F, player.sample("left_arm", 1.0F).weight());
        player.tick(0.75F);
        assertEquals(-22.5F, player.sample("right_arm", 1.0F).pose().rotation().x, 1.0E-4F, "1.25 s loops to 0.25 s");

        player.clear();
        player.play(raise, List.of(), false, 0.2F, true, null, false);
        player.tick(0.1F);
        ClipSequencePlayer.Sample half = player.sample("right_arm", 1.0F);
        assertEquals(0.5F, half.weight(), 1.0E-4F, "halfway into the fade in");
        assertEquals(-90.0F, half.pose().rotation().x, 1.0E-4F, "held at its end");
        player.stop(0.4F);
        player.tick(0.1F);
        assertEquals(0.25F, player.sample("right_arm", 1.0F).weight(), 1.0E-4F);
        assertEquals(0.5F, player.sample("right_arm", 0.0F).weight(), 1.0E-4F, "the partial tick interpolates the fade");
    }

    @Test
    void composeKeepsTheBaseByWeightAndRetain() {
        AnimationLibrary.Pose base = pose(0.0F), clip = pose(10.0F);
        assertEquals(base, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 0.0F, 0.0F, 1.0F), 0.0F));
        assertEquals(clip, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 1.0F, 0.0F, 1.0F), 0.0F));
        assertEquals(base, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 1.0F, 0.0F, 1.0F), 1.0F));
        assertEquals(base, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 1.0F, 1.0F, 1.0F), 0.0F));
        // base_pose_retain replaces the caller's retain; half weight lands halfway.
        assertEquals(clip, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 1.0F, 0.0F, 0.0F), 1.0F));
        assertEquals(5.0F, ClipSequencePlayer.compose(base, new ClipSequencePlayer.Sample(clip, 0.5F, 0.0F, 1.0F), 0.0F).position().x, 1.0E-4F);
    }
}
