/*
 * Converts a format-2 animation-pack JSON into a flat legacy layout and returns packs without
 * format_version unchanged. normalize checks the top-level keys and builds default_animations from
 * defaults, cameras and emotes, then an emptyHand entry and the item and itemSpecific maps. item
 * and animations pass each action binding to emit, which produces typed entries and may call
 * itself to add variant, one-handed and climb entries. merge folds phase defaults into actions,
 * and legacyClipNames runs last. Every validation failure throws an IllegalArgumentException whose
 * message begins with "Compat" and the dotted JSON path.
 */
package solletro.client.animation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class CompatFormat {
    /**
     * Action names that, inside a sequenced item, become "sequence_" + name entries and inherit
     * the sequence defaults.
     */
    private static final Set<String> PHASES = Set.of("equip", "idle", "charge", "hold", "release", "slam", "attack", "use", "cast", "fishing", "reel");
    /**
     * Accepted values for sequence.behavior; item rejects any other value.
     */
    private static final Set<String> BEHAVIORS = Set.of("mace", "bow", "trident", "flint", "shears", "fishing", "bucket", "throwable");
    /**
     * Keys allowed in sequence.defaults and also on each phase action, where they override the
     * inherited defaults.
     */
    private static final Set<String> PHASE_SETTINGS = Set.of(
            "transition_seconds", "locomotion_retain", "locomotion_influence", "retrigger_progress", "moving_legs_influence", "legs_locomotion_retain", "base_pose_retain", "over_idle");

    private CompatFormat() {}

    /**
     * Without format_version the same source object is returned, not a copy, unless a format-2 key
     * is present. With it, the value must be a primitive whose string form is "2", so both 2 and
     * "2" pass but 2.0 fails because its string form is "2.0".
     */
    static JsonObject normalize(JsonObject source) {
        if (!source.has("format_version")) {
            for (String key : new String[] {"defaults", "item_groups", "items", "empty_hand", "cameras", "emotes"}) {
                if (source.has(key)) throw error(key, "o formato novo precisa de format_version: 2");
            }
            return source;
        }
        if (!source.get("format_version").isJsonPrimitive() || !source.get("format_version").getAsString().equals("2")) {
            throw error("format_version", "versão suportada: 2 (ou omita para packs antigos)");
        }
        keys(source, Set.of("$schema", "format_version", "defaults", "item_groups", "items", "empty_hand", "variables", "cameras", "emotes"), "compat");
        JsonObject result = new JsonObject();
        if (source.has("variables")) result.add("variables", source.get("variables").deepCopy());

        JsonObject defaults = objectOrEmpty(source, "defaults", "defaults");
        keys(defaults, Set.of("animations", "static_when_using", "better_combat"), "defaults");
        copyBetterCombat(defaults, result, "defaults.better_combat");
        if (defaults.has("static_when_using")) result.add("static_when_using", defaults.get("static_when_using"));
        // Default animations are never sequenced, so a phase name such as "charge" keeps its plain
        // type and no settings are merged into it.
        JsonArray entries = animations(defaults.get("animations"), new JsonObject(), false, "defaults.animations");

        JsonObject cameras = objectOrEmpty(source, "cameras", "cameras");
        keys(cameras, Set.of("proximity", "aiming"), "cameras");
        // The type comes from the key, which keys() has already limited to two: "aiming" becomes
        // bow_and_crossbow_camera_fix and "proximity" becomes proximity_camera. addProperty
        // replaces any type the pack wrote.
        for (Map.Entry<String, JsonElement> camera : cameras.entrySet()) {
            JsonObject entry = object(camera.getValue(), "cameras." + camera.getKey()).deepCopy();
            entry.addProperty("type", camera.getKey().equals("aiming") ? "bow_and_crossbow_camera_fix" : "proximity_camera");
            entries.add(entry);
        }
        if (source.has("emotes")) {
            JsonObject entry = object(source.get("emotes"), "emotes").deepCopy();
            entry.addProperty("type", "emotes");
            entries.add(entry);
        }
        result.add("default_animations", entries);

        // The empty hand is built like an item but may not declare a sequence.
        if (source.has("empty_hand")) result.add("emptyHand", item(source.get("empty_hand"), "empty_hand", false));
        // item_groups is written under "item" and items under "itemSpecific". A missing section
        // still produces an empty object.
        for (String group : new String[] {"item_groups", "items"}) {
            JsonObject output = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : objectOrEmpty(source, group, group).entrySet()) {
                output.add(entry.getKey(), item(entry.getValue(), group + "." + entry.getKey(), true));
            }
            result.add(group.equals("items") ? "itemSpecific" : "item", output);
        }
        // This runs after every entry is built, so it also reaches objects copied verbatim, such
        // as cameras, emotes, variables and greeting variants.
        legacyClipNames(result);
        return result;
    }

    // Renames "clip" to the legacy "name" key everywhere except inside better_combat blocks.
    private static void legacyClipNames(JsonElement value) {
        if (value.isJsonArray()) {
            for (JsonElement child : value.getAsJsonArray()) legacyClipNames(child);
        } else if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            // remove returns the element, so it is moved rather than copied. If the object already
            // held "name", the clip value replaces it.
            if (object.has("clip")) object.add("name", object.remove("clip"));
            for (Map.Entry<String, JsonElement> child : object.entrySet()) {
                if (!child.getKey().equals("better_combat")) legacyClipNames(child.getValue());
            }
        }
    }

    /**
     * Returns better_combat, static_when_using, camera and a customAnimation array. When sequence
     * is present, its fields merged over its defaults become the first array entry. For example,
     * {behavior:"bow", charge_ticks:20, defaults:{transition_seconds:0.1}} yields
     * {transition_seconds:0.1, behavior:"bow", charge_ticks:20, type:"item_sequence"}.
     */
    private static JsonObject item(JsonElement value, String path, boolean allowSequence) {
        JsonObject source = object(value, path);
        keys(source, Set.of("static_when_using", "camera", "sequence", "animations", "better_combat"), path);
        JsonObject result = new JsonObject();
        copyBetterCombat(source, result, path + ".better_combat");
        for (String key : new String[] {"static_when_using", "camera"}) {
            if (source.has(key)) result.add(key, source.get(key).deepCopy());
        }
        // objectOrEmpty lets the key checks below run on an empty object when there is no
        // sequence. The separate flag records whether one was actually written.
        JsonObject sequence = objectOrEmpty(source, "sequence", path + ".sequence");
        boolean sequenced = source.has("sequence");
        if (sequenced && !allowSequence) throw error(path, "sequence só pode ser usado em itens");
        keys(sequence, Set.of("behavior", "defaults", "charge_ticks", "minimum_charge_ticks", "charge_height", "smash_distance", "legs_locomotion_retain"), path + ".sequence");

        JsonObject settings = objectOrEmpty(sequence, "defaults", path + ".sequence.defaults");
        keys(settings, PHASE_SETTINGS, path + ".sequence.defaults");
        JsonArray entries = new JsonArray();
        if (sequenced) {
            String behavior = string(sequence.get("behavior"), path + ".sequence.behavior");
            if (!BEHAVIORS.contains(behavior)) throw error(path + ".sequence.behavior", "comportamento desconhecido: " + behavior);
            JsonObject config = merge(settings, sequence);
            config.remove("defaults");
            // Called only as a check of the defaults' base_pose_retain; nothing it returns is
            // kept.
            if (settings.has("base_pose_retain")) BasePoseRetention.parse(settings.get("base_pose_retain"), path + ".sequence.defaults.base_pose_retain");
            config.addProperty("type", "item_sequence");
            entries.add(config);
        }
        // Passing the sequence defaults and the sequenced flag lets phase actions inherit those
        // defaults.
        entries.addAll(animations(source.get("animations"), settings, sequenced, path + ".animations"));
        result.add("customAnimation", entries);
        return result;
    }

    /**
     * A missing animations key gives an empty array. Names must be lowercase snake case and may
     * not be sequence_ or item_sequence, because those types are derived here. For example, in a
     * sequenced item "charge" becomes "sequence_charge" with the settings merged, while "walk"
     * stays "walk" with empty defaults.
     */
    private static JsonArray animations(JsonElement value, JsonObject settings, boolean sequenced, String path) {
        JsonArray output = new JsonArray();
        if (value == null) return output;
        for (Map.Entry<String, JsonElement> binding : object(value, path).entrySet()) {
            String name = binding.getKey();
            // These two spellings are normalised before the name pattern check, which would reject
            // the capital letter.
            if (name.equals("useItem") || name.equals("useitem")) name = "use_item";
            String location = path + "." + name;
            if (!name.matches("[a-z][a-z0-9_]*") || name.startsWith("sequence_") || name.equals("item_sequence")) {
                throw error(location, "use o nome da ação, sem sequence_ ou type");
            }
            // In sequenced items emit itself generates attack_N and _one_handed entries, so
            // declaring them directly is refused.
            if (sequenced && (name.matches("attack_\\d+.*") || name.endsWith("_one_handed"))) {
                throw error(location, "mantenha variants e one_handed dentro da ação");
            }
            boolean phase = sequenced && PHASES.contains(name);
            String type = phase ? "sequence_" + name : name;
            if (binding.getValue().isJsonArray()) {
                // Only these three actions accept a list. Each element becomes its own entry of
                // the same type and is never treated as a phase.
                if (!Set.of("biome", "passenger_state", "sitting_state").contains(name)) throw error(location, "use um objeto com variants para variações");
                for (JsonElement rule : binding.getValue().getAsJsonArray()) emit(output, type, rule, new JsonObject(), false, location);
            } else emit(output, type, binding.getValue(), phase ? settings : new JsonObject(), phase, location);
        }
        return output;
    }

    /**
     * Turns one action, given as a bare clip string or an object, into an entry appended to
     * output. Recursive calls for variants, one-handed phases and climbing append their entries
     * first, because the main entry is added only at the end.
     */
    private static void emit(JsonArray output, String type, JsonElement value, JsonObject defaults, boolean phase, String path) {
        JsonObject action = descriptor(value, path);
        // left_overlay and right_overlay are aliases for left_add and right_add. An explicit _add
        // value wins, and the aliases are removed before the key check.
        if (type.equals("turn_in_place")) {
            if (action.has("left_overlay") && !action.has("left_add")) action.add("left_add", action.get("left_overlay"));
            if (action.has("right_overlay") && !action.has("right_add")) action.add("right_add", action.get("right_overlay"));
            action.remove("left_overlay");
            action.remove("right_overlay");
            keys(action, Set.of("enabled", "mode", "clip", "reference_degrees", "double_turn_degrees", "minimum_turn_degrees", "turn_delay_seconds", "look_idle_seconds", "fade_out_seconds", "left", "right", "left_add", "right_add"), path);
            if (action.has("mode") && (!action.get("mode").isJsonPrimitive() || !action.getAsJsonPrimitive("mode").isString()
                    || !Set.of("scaled", "steps", "camera", "dynamic", "procedural").contains(action.get("mode").getAsString()))) {
                throw error(path + ".mode", "use dynamic, camera, scaled ou steps");
            }
            // A missing mode counts as not scaled, so a clip without mode: scaled is rejected
            // below.
            boolean scaled = action.has("mode") && action.get("mode").getAsString().equals("scaled");
            if (scaled && (action.has("left") || action.has("right") || action.has("left_add") || action.has("right_add"))) {
                throw error(path, "scaled usa um clip; left e right pertencem ao modo steps");
            }
            if (!scaled && action.has("clip")) throw error(path + ".clip", "declare mode: scaled para usar um único clip");
            if (action.has("enabled") && (!action.get("enabled").isJsonPrimitive() || !action.getAsJsonPrimitive("enabled").isBoolean())) {
                throw error(path + ".enabled", "use true/false");
            }
            // Steps-style turning needs both sides. For example, left alone without right throws.
            if (action.has("left") != action.has("right")) throw error(path, "declare left e right juntos");
            for (String side : new String[] {"left", "right", "left_add", "right_add", "clip"}) {
                if (action.has(side) && (!action.get(side).isJsonPrimitive() || !action.getAsJsonPrimitive(side).isString() || action.get(side).getAsString().isBlank())) {
                    throw error(path + "." + side, "use o nome de um clip");
                }
            }
            // Numeric limits enforced here: reference_degrees must be above 0, double_turn_degrees
            // must be 30 to 180, and turn_delay_seconds must be 0 to 0.3. minimum_turn_degrees,
            // look_idle_seconds and fade_out_seconds get no value check in this method.
            if (action.has("reference_degrees") && (!action.get("reference_degrees").isJsonPrimitive()
                    || !action.getAsJsonPrimitive("reference_degrees").isNumber()
                    || !Float.isFinite(action.get("reference_degrees").getAsFloat())
                    || action.get("reference_degrees").getAsFloat() <= 0F)) {
                throw error(path + ".reference_degrees", "use um número positivo");
            }
            if (action.has("double_turn_degrees") && (!action.get("double_turn_degrees").isJsonPrimitive()
                    || !action.getAsJsonPrimitive("double_turn_degrees").isNumber()
                    || !Float.isFinite(action.get("double_turn_degrees").getAsFloat())
                    || action.get("double_turn_degrees").getAsFloat() < 30F
                    || action.get("double_turn_degrees").getAsFloat() > 180F)) {
                throw error(path + ".double_turn_degrees", "use graus entre 30 e 180");
            }
            if (action.has("turn_delay_seconds") && (!action.get("turn_delay_seconds").isJsonPrimitive()
                    || !action.getAsJsonPrimitive("turn_delay_seconds").isNumber()
                    || !Float.isFinite(action.get("turn_delay_seconds").getAsFloat())
                    || action.get("turn_delay_seconds").getAsFloat() < 0F
                    || action.get("turn_delay_seconds").getAsFloat() > 0.3F)) {
                throw error(path + ".turn_delay_seconds", "use segundos entre 0 e 0.3");
            }
        }
        // Only phase actions get a whitelist here. Other actions, apart from turn_in_place, are
        // not key-checked.
        if (phase) {
            HashSet<String> fields = new HashSet<>(PHASE_SETTINGS);
            fields.addAll(Set.of("clip", "variants", "one_handed", "hold_last_frame", "overlays", "one_handed_overlays"));
            keys(action, fields, path);
        }
        // type, name, start_at_end and var_N are generated by this method, so the format rejects
        // them as input.
        if (action.has("type") || action.has("name") || action.has("start_at_end")) {
            throw error(path, "use a chave da ação, clip e hold_last_frame no formato 2");
        }
        for (String key : action.keySet()) if (key.matches("var_\\d+")) throw error(path, "use variants em vez de var_N");

        // Action fields override the inherited defaults, which are empty outside phases.
        // base_pose_retain is checked after the merge, so an inherited value is validated too.
        JsonObject entry = merge(defaults, action);
        if (entry.has("base_pose_retain")) {
            if (!phase && !Set.of("attack", "mining", "pose", "use_item").contains(type)) {
                throw error(path + ".base_pose_retain", "disponível em attack, mining, pose, use_item e fases de sequence");
            }
            BasePoseRetention.parse(entry.get("base_pose_retain"), path + ".base_pose_retain");
        }
        entry.addProperty("type", type);
        // The clip is renamed to name here, but errors still report the .clip path the pack author
        // wrote.
        if (entry.has("clip")) entry.add("name", entry.remove("clip"));
        if (entry.has("name")) string(entry.get("name"), path + ".clip");
        // Only phases accept this boolean, which is written as a number: true becomes start_at_end
        // 1 and false becomes 0.
        if (entry.has("hold_last_frame")) {
            JsonElement hold = entry.remove("hold_last_frame");
            if (!phase || !hold.isJsonPrimitive() || !hold.getAsJsonPrimitive().isBoolean()) {
                throw error(path + ".hold_last_frame", "use true/false em uma fase de sequence");
            }
            entry.addProperty("start_at_end", hold.getAsBoolean() ? 1 : 0);
        }
        // variants is removed from the entry and replaced by numbered keys, except for greeting
        // and idle_events, which keep the list. For example, ["a","b"] becomes var_1:"a" and
        // var_2:"b".
        JsonElement variants = entry.remove("variants");
        if (variants != null) {
            if (entry.has("name")) throw error(path, "escolha clip ou variants");
            if (!variants.isJsonArray() || variants.getAsJsonArray().isEmpty()) throw error(path + ".variants", "informe uma lista não vazia");
            if (type.equals("greeting") || type.equals("idle_events")) {
                entry.add("variants", variants.deepCopy());
            } else {
                int index = 0;
                for (JsonElement variant : variants.getAsJsonArray()) {
                    index++;
                    String location = path + ".variants[" + (index - 1) + "]";
                    JsonObject child = descriptor(variant, location);
                    String clip = string(child.get("clip"), location + ".clip");
                    entry.addProperty("var_" + index, clip);
                    // Only sequence_attack phases may have variants. Each variant also becomes its
                    // own sequence_attack_N phase, built from the action without variants and
                    // overridden by the variant's own fields.
                    if (phase) {
                        if (!type.equals("sequence_attack")) throw error(path, "variants de sequência pertence à ação attack");
                        JsonObject shared = action.deepCopy();
                        shared.remove("variants");
                        emit(output, type + "_" + index, merge(shared, child), defaults, true, location);
                    } else if (child.size() != 1) {
                        throw error(location, "ajustes por variação exigem sequence; use os ajustes na ação");
                    }
                }
            }
        } else if (type.equals("sequence_attack") && entry.has("name")) {
            emit(output, type + "_1", action, defaults, true, path);
            entry.add("var_1", entry.get("name"));
        }

        // up and down are separate descriptors emitted as climb_up and climb_down. When climbing
        // has no clip of its own, the up value is copied in as its name.
        if (type.equals("climbing")) {
            if (entry.has("up")) {
                if (!entry.has("name")) entry.add("name", entry.get("up"));
                emit(output, "climb_up", entry.remove("up"), new JsonObject(), false, path + ".up");
            }
            if (entry.has("down")) emit(output, "climb_down", entry.remove("down"), new JsonObject(), false, path + ".down");
        }
        // An object form, allowed only in phases, stores its clip on the entry and emits a
        // type_one_handed phase from the action overridden by the object's fields. In a phase the
        // string form also emits such a phase; outside phases a string passes through unchanged.
        // For example, a charge phase with one_handed "c1" gives one_handed:"c1" plus
        // sequence_charge_one_handed using clip c1.
        JsonElement oneHanded = entry.get("one_handed");
        if (oneHanded != null && oneHanded.isJsonObject()) {
            if (!phase) throw error(path + ".one_handed", "fora de sequence, informe apenas o nome do clip");
            JsonObject child = descriptor(oneHanded, path + ".one_handed");
            entry.addProperty("one_handed", string(child.get("clip"), path + ".one_handed.clip"));
            JsonObject shared = action.deepCopy();
            shared.remove("one_handed");
            shared.remove("variants");
            emit(output, type + "_one_handed", merge(shared, child), defaults, true, path + ".one_handed");
        } else if (phase && oneHanded != null) {
            String clip = string(oneHanded, path + ".one_handed");
            JsonObject child = action.deepCopy();
            child.remove("one_handed");
            child.remove("variants");
            child.addProperty("clip", clip);
            emit(output, type + "_one_handed", child, defaults, true, path + ".one_handed");
        }

        // Overlay objects are renamed in place. merge deep-copied them, so the source JSON is not
        // touched.
        for (String field : new String[] {"overlays", "one_handed_overlays"}) {
            if (!entry.has(field)) continue;
            if (!entry.get(field).isJsonArray()) throw error(path + "." + field, "esperada uma lista");
            for (JsonElement overlay : entry.getAsJsonArray(field)) {
                JsonObject companion = object(overlay, path + "." + field + "[]");
                if (companion.has("clip")) companion.add("name", companion.remove("clip"));
            }
        }
        output.add(entry);
    }

    /**
     * A bare string becomes {clip: value}. An object is deep-copied so that callers can edit it
     * freely. Null and other types throw.
     */
    private static JsonObject descriptor(JsonElement value, String path) {
        if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            JsonObject result = new JsonObject();
            result.addProperty("clip", string(value, path));
            return result;
        }
        return object(value, path).deepCopy();
    }

    /**
     * If better_combat is absent the target is left unchanged; otherwise the block is validated
     * before being copied.
     */
    private static void copyBetterCombat(JsonObject source, JsonObject target, String path) {
        if (!source.has("better_combat")) return;
        BetterCombatAnimations.validate(source.get("better_combat"), path);
        target.add("better_combat", source.get("better_combat").deepCopy());
    }

    // Shallow merge, except base_pose_retain objects which are merged recursively.
    private static JsonObject merge(JsonObject base, JsonObject override) {
        // Neither input is modified. For example, base {base_pose_retain:{a:0.5, b:1}} with
        // override {base_pose_retain:{b:0}} gives {a:0.5, b:0}, while any other key is simply
        // replaced.
        JsonObject result = base.deepCopy();
        for (Map.Entry<String, JsonElement> field : override.entrySet()) {
            if (field.getKey().equals("base_pose_retain") && field.getValue().isJsonObject() && result.has(field.getKey()) && result.get(field.getKey()).isJsonObject()) {
                result.add(field.getKey(), merge(result.getAsJsonObject(field.getKey()), field.getValue().getAsJsonObject()));
            } else {
                result.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        return result;
    }

    private static JsonObject objectOrEmpty(JsonObject parent, String key, String path) {
        return parent.has(key) ? object(parent.get(key), path) : new JsonObject();
    }

    private static JsonObject object(JsonElement value, String path) {
        // Returns the same object, not a copy; callers deep-copy before editing.
        if (value != null && value.isJsonObject()) return value.getAsJsonObject();
        throw error(path, "esperado um objeto");
    }

    private static String string(JsonElement value, String path) {
        // Rejects null, non-string values and names that are empty or contain only whitespace.
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString() || value.getAsString().isBlank()) {
            throw error(path, "esperado um nome não vazio");
        }
        return value.getAsString();
    }

    private static void keys(JsonObject object, Set<String> allowed, String path) {
        // Stops at the first unknown key and reports it with its full path.
        for (String key : object.keySet()) {
            if (!allowed.contains(key)) throw error(path + "." + key, "campo desconhecido");
        }
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw error(...)" and the
     * compiler sees that the branch ends. An example message is "Compat
     * items.sword.animations.charge: ...".
     */
    private static IllegalArgumentException error(String path, String message) {
        return new IllegalArgumentException("Compat " + path + ": " + message);
    }
}
