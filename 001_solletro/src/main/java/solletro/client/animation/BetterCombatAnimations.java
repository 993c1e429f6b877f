/*
 * Checks that a pack's better_combat block is an object whose every entry names a clip, either as
 * a string or through an object's clip field. It throws with that entry's path on the first entry
 * that does not.
 */
package solletro.client.animation;

import com.google.gson.JsonElement;

import java.util.Map;

/** A pack's {@code better_combat} block: Better Combat's attack animations mapped to clips, each a clip name or an object with its {@code clip}. */
final class BetterCombatAnimations {
    private BetterCombatAnimations() {}

    static void validate(JsonElement betterCombat, String path) {
        if (betterCombat == null || !betterCombat.isJsonObject()) throw new IllegalArgumentException("Compat " + path + ": esperado um objeto");
        for (Map.Entry<String, JsonElement> animation : betterCombat.getAsJsonObject().entrySet()) {
            JsonElement value = animation.getValue();
            // An object without a clip field yields null. That null, a number or a blank string
            // all fail the check below.
            JsonElement clip = value.isJsonObject() ? value.getAsJsonObject().get("clip") : value;
            if (clip == null || !clip.isJsonPrimitive() || !clip.getAsJsonPrimitive().isString() || clip.getAsString().isBlank()) {
                throw new IllegalArgumentException("Compat " + path + "." + animation.getKey() + ": use o nome de um clip");
            }
        }
    }
}
