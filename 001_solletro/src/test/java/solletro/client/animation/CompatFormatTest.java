/*
 * Checks that CompatFormat.normalize turns one format 2 document into exactly the legacy layout.
 * Defaults become typed entries in default_animations, variant lists become var_1, var_2 keys, the
 * aiming camera and emotes become typed entries, and each item becomes an itemSpecific list of
 * customAnimation entries. The sequence's defaults are copied into every entry of the item, and
 * hold_last_frame turns into start_at_end 1.
 */
package solletro.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class CompatFormatTest {
    @Test
    void formatTwoBecomesTheLegacyLayout() {
        String source = "{\"format_version\": 2, \"defaults\": {\"animations\": {\"idle\": {\"variants\": [\"breathe\", \"look\"]}}},"
                + " \"cameras\": {\"aiming\": {\"depth\": 2}}, \"emotes\": {\"wave\": {\"clip\": \"wave\"}},"
                + " \"items\": {\"minecraft:bow\": {\"sequence\": {\"behavior\": \"bow\", \"defaults\": {\"transition_seconds\": 0.2}},"
                + " \"animations\": {\"attack\": {\"variants\": [\"jab\", \"hook\"]},"
                + " \"hold\": {\"clip\": \"draw\", \"hold_last_frame\": true, \"one_handed\": \"draw_one\"}}}}}";
        // Gson compares objects without regard to key order but arrays in order, so the order here
        // is expected: each variant before the combined sequence_attack, and the one-handed entry
        // before the hold that names it; "item" stays an empty object.
        String legacy = "{\"default_animations\": [{\"type\": \"idle\", \"var_1\": \"breathe\", \"var_2\": \"look\"},"
                + " {\"depth\": 2, \"type\": \"bow_and_crossbow_camera_fix\"}, {\"wave\": {\"name\": \"wave\"}, \"type\": \"emotes\"}],"
                + " \"item\": {}, \"itemSpecific\": {\"minecraft:bow\": {\"customAnimation\": ["
                + "{\"transition_seconds\": 0.2, \"behavior\": \"bow\", \"type\": \"item_sequence\"},"
                + " {\"transition_seconds\": 0.2, \"type\": \"sequence_attack_1\", \"name\": \"jab\"},"
                + " {\"transition_seconds\": 0.2, \"type\": \"sequence_attack_2\", \"name\": \"hook\"},"
                + " {\"transition_seconds\": 0.2, \"type\": \"sequence_attack\", \"var_1\": \"jab\", \"var_2\": \"hook\"},"
                + " {\"transition_seconds\": 0.2, \"type\": \"sequence_hold_one_handed\", \"name\": \"draw_one\", \"start_at_end\": 1},"
                + " {\"transition_seconds\": 0.2, \"one_handed\": \"draw_one\", \"type\": \"sequence_hold\", \"name\": \"draw\", \"start_at_end\": 1}]}}}";
        assertEquals(JsonParser.parseString(legacy), CompatFormat.normalize(JsonParser.parseString(source).getAsJsonObject()));
    }
}
