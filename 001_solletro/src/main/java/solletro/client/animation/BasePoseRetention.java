/*
 * Reads a clip's base_pose_retain setting from JSON as either one share for every bone or a share
 * per bone, and rejects anything that is not a number in 0..1. retain then looks a bone up and
 * falls back to the shared value.
 */
package solletro.client.animation;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * A clip's {@code base_pose_retain}: the share (0..1) of the base pose that each bone keeps under
 * the clip, one number for every bone or an object of numbers per bone (a bone it leaves out
 * keeps none).
 */
public record BasePoseRetention(float all, Map<String, Float> bones) {
    public static BasePoseRetention parse(JsonElement value, String path) {
        // A missing value or a plain number gives one share for all bones. A null value reaches
        // share and throws.
        if (value == null || !value.isJsonObject()) return new BasePoseRetention(share(value, path), Map.of());
        Map<String, Float> bones = new HashMap<>();
        for (Map.Entry<String, JsonElement> bone : value.getAsJsonObject().entrySet()) {
            bones.put(bone.getKey(), share(bone.getValue(), path + "." + bone.getKey()));
        }
        // With per-bone shares, all is 0, so retain gives 0 for any bone the object leaves out.
        return new BasePoseRetention(0.0F, Map.copyOf(bones));
    }

    public float retain(String bone) {
        return bones.getOrDefault(bone, all);
    }

    private static float share(JsonElement value, String path) {
        float share = value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsFloat() : Float.NaN;
        // NaN fails both comparisons, so anything but a number from 0 to 1 inclusive throws.
        if (share >= 0.0F && share <= 1.0F) return share;
        throw new IllegalArgumentException("Compat " + path + ": use um número entre 0 e 1 ou um objeto por osso");
    }
}
