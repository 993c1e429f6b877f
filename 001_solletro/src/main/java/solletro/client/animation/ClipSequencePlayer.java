/*
 * Keeps one current clip layer and a list of older layers fading out, each with its own clock and
 * weight that tick advances. sample walks the layers oldest first, interpolating clocks and
 * weights by the partial tick, and folds them into one pose per bone with blended retain values.
 * compose then mixes that result over a base pose. play always goes through stop, so the previous
 * clip joins the fading list before the new one becomes current. A layer leaves the list once its
 * weight has stayed at 0 for a whole tick.
 */
package solletro.client.animation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import solletro.client.animation.AnimationLibrary.Clip;
import solletro.client.animation.AnimationLibrary.Pose;

/**
 * Plays clips on bones. The current clip fades in over its transition while the clips before it
 * fade out, each on its own clock; {@link #sample} blends them per bone, and {@link #compose} lays
 * the result over a base pose.
 */
public final class ClipSequencePlayer {
    /**
     * Null when nothing plays; ended then reports true and clip returns null.
     */
    private Layer current;
    /** Clips fading out, oldest first. */
    private final List<Layer> fading = new ArrayList<>();

    /**
     * A bone's blended clip pose and its weight (0 when no clip animates the bone), the share of
     * the base pose its clips keep ({@code base_pose_retain}), and how much of a caller's
     * locomotion retain still applies (1 for clips without {@code base_pose_retain}, 0 with it).
     */
    public record Sample(Pose pose, float weight, float baseRetain, float legacyRetainWeight) {}

    /**
     * Starts the clip, cross-fading from the one playing over the transition. A clip that does
     * not loop holds its last frame until it is stopped or replaced; with {@code startAtEnd} it
     * starts there. The overlays play with it, over the bones they animate. {@code clipLeft} is
     * the side the clip is authored for: its bones are sampled by name, the caller mirrors them.
     */
    public void play(Clip clip, List<Clip> overlays, boolean loop, float transitionSeconds,
            boolean startAtEnd, BasePoseRetention retention, boolean clipLeft) {
        // The old clip must move to the fading list first. With a transition of 0 it is dropped at
        // once instead.
        stop(transitionSeconds);
        current = new Layer(clip, overlays, loop, transitionSeconds, retention);
        // Both clocks are set, so the first interpolated sample does not sweep back from 0.
        if (startAtEnd) current.time = current.lastTime = clip.length();
    }

    /** Fades the current clip out over the given seconds (at once for 0). */
    public void stop(float fadeSeconds) {
        // A fade of 0, or no current clip, drops it without adding a fading layer.
        if (current != null && fadeSeconds > 0.0F) {
            current.fadeOut = fadeSeconds;
            fading.add(current);
        }
        current = null;
    }

    public void clear() {
        current = null;
        fading.clear();
    }

    public Clip clip() {
        return current == null ? null : current.clip;
    }

    /** Whether the current clip has played its length once (true when none plays). */
    public boolean ended() {
        return current == null || current.time >= current.clip.length();
    }

    public void tick(float seconds) {
        if (current != null) current.tick(seconds);
        for (Layer layer : fading) layer.tick(seconds);
        // A layer is removed only when this tick's and last tick's weights are both 0, so every
        // interpolated sample between them is already 0 before it disappears.
        fading.removeIf(layer -> layer.weight <= 0.0F && layer.lastWeight <= 0.0F);
    }

    public Sample sample(String bone, float partialTick) {
        // Identity pose; the first layer that has weight replaces it fully.
        Pose pose = new Pose(new Vector3f(), new Vector3f(), new Vector3f(1.0F));
        // legacyRetainWeight starts at 1, so with no weighted layer the caller's retain applies in
        // full.
        float weight = 0.0F, baseRetain = 0.0F, legacyRetainWeight = 1.0F;
        // Oldest first and current last, so newer clips blend on top.
        List<Layer> layers = new ArrayList<>(fading);
        if (current != null) layers.add(current);
        for (Layer layer : layers) {
            float w = Mth.lerp(partialTick, layer.lastWeight, layer.weight);
            Pose own = layer.pose(bone, Mth.lerp(partialTick, layer.lastTime, layer.time));
            if (own == null || w <= 0.0F) continue;
            // Each newer clip lies over the older ones: its share of the blend is its weight over
            // the combined weight.
            float total = weight + (1.0F - weight) * w, share = w / total;
            pose = mix(pose, own, share);
            // Retain values blend by the same share. A layer without retention keeps none of the
            // base and leaves the caller's retain fully in force.
            baseRetain = Mth.lerp(share, baseRetain, layer.retention == null ? 0.0F : layer.retention.retain(bone));
            legacyRetainWeight = Mth.lerp(share, legacyRetainWeight, layer.retention == null ? 1.0F : 0.0F);
            weight = total;
        }
        return new Sample(pose, weight, baseRetain, legacyRetainWeight);
    }

    /**
     * The sample laid over the base pose: the clip pose takes the sample's weight of it, less
     * what the base keeps ({@code base_pose_retain}, then the caller's retain as far as the
     * sample lets it apply). Weight 0 or retain 1 gives the base; weight 1 and retain 0 the clip.
     */
    public static Pose compose(Pose base, Sample sample, float retain) {
        // Example: baseRetain 0.25, retain 0.5 and legacy weight 1 give keep 0.625, so a
        // full-weight clip shows 0.375 of its pose.
        float keep = sample.baseRetain() + (1.0F - sample.baseRetain()) * retain * sample.legacyRetainWeight();
        return mix(base, sample.pose(), sample.weight() * (1.0F - keep));
    }

    /** Blends Euler rotations in degrees through quaternions, so the blend takes the short way round. */
    public static Vector3f mixRotation(Vector3f fromDegrees, Vector3f toDegrees, float t) {
        // The endpoints return copies of the inputs without going through quaternions.
        if (t <= 0.0F) return new Vector3f(fromDegrees);
        if (t >= 1.0F) return new Vector3f(toDegrees);
        // QuaternionAngles.zyx returns radians, which are scaled back to degrees here.
        return QuaternionAngles.zyx(rotation(fromDegrees).slerp(rotation(toDegrees), t)).mul(Mth.RAD_TO_DEG);
    }

    private static Quaternionf rotation(Vector3f degrees) {
        // rotationZYX takes z, y, x, so the arguments are in reverse order from the vector's
        // components.
        return new Quaternionf().rotationZYX(degrees.z * Mth.DEG_TO_RAD, degrees.y * Mth.DEG_TO_RAD, degrees.x * Mth.DEG_TO_RAD);
    }

    private static Pose mix(Pose from, Pose to, float t) {
        // The endpoints return the same object, not a copy.
        if (t <= 0.0F) return from;
        if (t >= 1.0F) return to;
        return new Pose(new Vector3f(from.position()).lerp(to.position(), t), mixRotation(from.rotation(), to.rotation(), t),
                new Vector3f(from.scale()).lerp(to.scale(), t));
    }

    /** One playing clip with its overlays, clock and fade. */
    private static final class Layer {
        final Clip clip;
        final List<Clip> overlays;
        final boolean loop;
        final float fadeIn;
        final BasePoseRetention retention;
        /** Seconds of the fade out; 0 while the clip is not fading out. */
        float fadeOut;
        /**
         * The previous tick's clock and weight, kept so sample can interpolate by the partial
         * tick.
         */
        float time, lastTime, weight, lastWeight;

        Layer(Clip clip, List<Clip> overlays, boolean loop, float fadeIn, BasePoseRetention retention) {
            this.clip = clip;
            this.overlays = overlays;
            this.loop = loop;
            this.fadeIn = fadeIn;
            this.retention = retention;
            // With no fade in, the layer has full weight from its first sample.
            weight = lastWeight = fadeIn > 0.0F ? 0.0F : 1.0F;
        }

        void tick(float seconds) {
            lastTime = time;
            lastWeight = weight;
            // A one-shot clip's clock stops at its length, which is the value ended compares
            // against.
            time = loop ? time + seconds : Math.min(clip.length(), time + seconds);
            // Example: with fadeOut 0.12 and 0.05 s ticks, the weight goes from 1 to about 0.58,
            // then 0.17, then 0, so the fade takes three ticks.
            if (fadeOut > 0.0F) weight = Math.max(0.0F, weight - seconds / fadeOut);
            else weight = fadeIn > 0.0F ? Math.min(1.0F, weight + seconds / fadeIn) : 1.0F;
        }

        Pose pose(String bone, float time) {
            // Overlays replace the clip's pose on the bones they animate, with later overlays
            // winning. Each overlay uses its own loop flag on the shared clock.
            Pose pose = clip.pose(bone, within(clip, time, loop));
            for (Clip overlay : overlays) {
                Pose over = overlay.pose(bone, within(overlay, time, overlay.loop()));
                if (over != null) pose = over;
            }
            return pose;
        }

        /** The time within the clip: wrapped when it loops, else held at its end. */
        private static float within(Clip clip, float time, boolean loop) {
            // A zero-length looping clip falls to the min branch and stays at 0.
            return loop && clip.length() > 0.0F ? time % clip.length() : Math.min(time, clip.length());
        }
    }
}
