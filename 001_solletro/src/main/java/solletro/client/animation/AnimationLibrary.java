/*
 * Rebuilds the library on every reload from each compat.json in the resource stack, pairing it
 * with the clips.json of the same source pack and storing the packs top first. Every lookup walks
 * the packs in that order and returns the first match. For items, Pack.binding picks the binding,
 * by item id, then by path suffix, then the empty hand. The customAnimation list of that binding
 * is then searched by type, while default lookups search default_animations by type. A clip is
 * chosen from one_handed, name or the turn's variant, then its _left form when asked for. Reload
 * swaps the static current whole, so code holding an older instance keeps reading that one.
 */
package solletro.client.animation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The animation packs of the loaded resource packs: their clips, and what they bind to items, to
 * the empty hand and to the default states. A pack is {@code assets/punchy_moves/animations/compat.json}
 * (the legacy layout, or format 2 converted by CompatFormat) with its clips in
 * {@code animations/clips.json} of the same resource pack; a higher pack wins. A new library is
 * read on every resource reload, and a bad pack is logged and skipped.
 */
public final class AnimationLibrary {
    private static final Logger LOGGER = LoggerFactory.getLogger("punchy_moves");
    private static final ResourceLocation COMPAT = ResourceLocation.fromNamespaceAndPath("punchy_moves", "animations/compat.json");
    private static final ResourceLocation CLIPS = ResourceLocation.fromNamespaceAndPath("punchy_moves", "animations/clips.json");
    /**
     * An empty library until the first reload, so current() is never null and hasPacks() is false
     * before resources load.
     */
    private static AnimationLibrary current = new AnimationLibrary(List.of());
    /** Whether the last resource load found no pack, which the missing-pack notice tells; false until the first load. */
    private static boolean missingPack;

    /** Top pack first. */
    private final List<Pack> packs;

    AnimationLibrary(List<Pack> packs) {
        this.packs = packs;
    }

    /** The library of the last resource reload. */
    public static AnimationLibrary current() {
        return current;
    }

    /** The resource reload listener that the start registers: reads every pack again. */
    public static void reload(ResourceManager resources) {
        // Fetched once, then matched to each compat.json by source pack id.
        List<Resource> clipFiles = resources.getResourceStack(CLIPS);
        List<Pack> packs = new ArrayList<>();
        for (Resource compat : resources.getResourceStack(COMPAT)) {
            String id = compat.sourcePackId();
            try {
                JsonObject clips = new JsonObject();
                // If several clips files share the id, the last one read wins. A pack without
                // clips.json keeps an empty object, so every clip name it uses resolves to null.
                for (Resource file : clipFiles) if (file.sourcePackId().equals(id)) clips = read(file);
                Pack pack = Pack.read(read(compat), clips);
                // Inserting at the front reverses the stack's order, giving the top pack first.
                packs.add(0, pack);
                LOGGER.info("[Punchy Moves] Loaded animation pack {} ({} clips)", id, pack.clips().size());
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("[Punchy Moves] Skipped animation pack {}: {}", id, e.getMessage());
            }
        }
        // The old library is replaced whole, so lookups never mix packs from two loads.
        current = new AnimationLibrary(packs);
        missingPack = packs.isEmpty();
    }

    /** Whether the last resource load found no animation pack. */
    public static boolean missingPack() {
        return missingPack;
    }

    private static JsonObject read(Resource resource) throws IOException {
        try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
            // A top level that is not a JSON object throws, which reload catches as a
            // RuntimeException.
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** True when the item (its own binding, its group's or the empty hand's) binds the action. */
    public boolean hasItemBinding(ItemStack stack, String action) {
        return find(stack, action) != null;
    }

    /**
     * The action's clip for the item, the arm's own {@code <name>_left} clip first for a left arm:
     * the entry's {@code one_handed} clip when the other hand is not free and it names one, and
     * of an entry with variants ({@code var_1}, {@code var_2} …) the one of this turn.
     */
    public HandedClip handedClipFor(ItemStack stack, String action, boolean left, boolean oneHanded, int turn) {
        Found found = find(stack, action);
        // When nothing binds the action, the result is still a HandedClip, one that wraps null.
        return new HandedClip(found == null ? null : clip(found, left, oneHanded, turn));
    }

    /** The action a hand plays: its {@code <action>_one_handed} entry when the other hand is not free and the item binds one. */
    public String handedAction(ItemStack stack, String action, boolean oneHanded) {
        // For example, "use" asked one-handed with a "use_one_handed" binding gives
        // "use_one_handed"; otherwise "use" comes back unchanged.
        return oneHanded && hasItemBinding(stack, action + "_one_handed") ? action + "_one_handed" : action;
    }

    /** A numeric key of the item's entry for the action, else the fallback. */
    public float numericSetting(ItemStack stack, String action, String key, float fallback) {
        Found found = find(stack, action);
        // The fallback also applies when the key exists but holds a non-number.
        return number(found == null ? null : found.entry(), key, fallback);
    }

    /**
     * The overlay clips of the item's entry for the action: its {@code one_handed_overlays} when
     * the clip is the entry's one-handed clip, else its {@code overlays}. They take the clip's
     * side, so a left arm playing a mirrored right-handed clip gets right-handed overlays.
     */
    public List<Clip> overlaysFor(ItemStack stack, String action, boolean left, Clip clip) {
        Found found = find(stack, action);
        List<Clip> overlays = new ArrayList<>();
        if (found == null || clip == null) return overlays;
        String oneHanded = text(found.entry(), "one_handed");
        // Prefers _left overlays only when the chosen clip is itself a _left clip, so a mirrored
        // right clip keeps right overlays.
        boolean leftClip = left && clip.name().endsWith("_left");
        // The one-handed clip matches by its own name or its _left form.
        String field = clip.name().equals(oneHanded) || clip.name().equals(oneHanded + "_left") ? "one_handed_overlays" : "overlays";
        if (found.entry().has(field)) {
            for (JsonElement overlay : found.entry().getAsJsonArray(field)) {
                // Overlay names that the pack lacks are dropped without error.
                Clip own = found.pack().clip(text(overlay.getAsJsonObject(), "name"), leftClip);
                if (own != null) overlays.add(own);
            }
        }
        return overlays;
    }

    /** The parsed {@code base_pose_retain} of the item's entry for the action; null when it has none. */
    public BasePoseRetention basePoseRetention(ItemStack stack, String action) {
        Found found = find(stack, action);
        // The retention map is keyed by identity, and find returns the very entry objects parsed
        // at load, so the lookup matches them.
        return found == null ? null : found.pack().retention().get(found.entry());
    }

    /** Whether any pack is loaded. */
    public boolean hasPacks() {
        return !packs.isEmpty();
    }

    /** A numeric key of the {@code default_animations} entry of that type, else the fallback. */
    public float numericSetting(String type, String key, float fallback) {
        Found found = defaultEntry(type);
        return number(found == null ? null : found.entry(), key, fallback);
    }

    /** The camera profile of the {@code default_animations} entry of that type; null when there is none. */
    public CameraProfile cameraProfile(String type) {
        Found found = defaultEntry(type);
        return found == null ? null : CameraProfile.of(found.entry());
    }

    /** The clip of the {@code default_animations} entry of that type, of this turn; null when there is none. */
    public Clip defaultClip(String type, int turn) {
        Found found = defaultEntry(type);
        // Default clips are never asked for a left or one-handed form.
        return found == null ? null : clip(found, false, false, turn);
    }

    /**
     * The emotes of the {@code default_animations} entry of type {@code emotes}: each of its keys
     * whose value names a clip of the pack, in the pack's order, with that clip.
     */
    public Map<String, Clip> emotes() {
        Map<String, Clip> emotes = new LinkedHashMap<>();
        Found found = defaultEntry("emotes");
        if (found == null) return emotes;
        // Keys whose value is not an object, such as a numeric transition_seconds, or whose name
        // is not a clip, are skipped.
        for (Map.Entry<String, JsonElement> emote : found.entry().entrySet()) {
            Clip clip = emote.getValue().isJsonObject() ? found.pack().clip(text(emote.getValue().getAsJsonObject(), "name"), false) : null;
            if (clip != null) emotes.put(emote.getKey(), clip);
        }
        return emotes;
    }

    /** The {@code camera} block of the item's binding, from the highest pack that has one; null when none does. */
    public CameraProfile cameraProfile(ItemStack stack) {
        // Unlike find, this needs no customAnimation: the first pack whose binding has a camera
        // block wins.
        for (Pack pack : packs) {
            JsonObject binding = pack.binding(stack);
            if (binding != null && binding.has("camera")) return CameraProfile.of(binding.getAsJsonObject("camera"));
        }
        return null;
    }

    /** The item's entry for the action, from the highest pack that binds it; null when none does. */
    JsonObject entry(ItemStack stack, String action) {
        Found found = find(stack, action);
        return found == null ? null : found.entry();
    }

    /**
     * A higher pack that binds the item but not the action falls through to lower packs.
     */
    private Found find(ItemStack stack, String action) {
        for (Pack pack : packs) {
            JsonObject binding = pack.binding(stack);
            if (binding == null || !binding.has("customAnimation")) continue;
            for (JsonElement entry : binding.getAsJsonArray("customAnimation")) {
                if (action.equals(text(entry.getAsJsonObject(), "type"))) return new Found(pack, entry.getAsJsonObject());
            }
        }
        return null;
    }

    private Found defaultEntry(String type) {
        for (Pack pack : packs) {
            if (!pack.layout().has("default_animations")) continue;
            for (JsonElement entry : pack.layout().getAsJsonArray("default_animations")) {
                if (type.equals(text(entry.getAsJsonObject(), "type"))) return new Found(pack, entry.getAsJsonObject());
            }
        }
        return null;
    }

    /**
     * The entry's clip: its {@code one_handed} one when asked for and named, else its {@code name},
     * else its variants in turn, the first on turn 1 and after the last the first again.
     */
    private static Clip clip(Found found, boolean left, boolean oneHanded, int turn) {
        JsonObject entry = found.entry();
        // Uses one_handed only when it was requested and the entry names one.
        String name = text(entry, oneHanded && entry.has("one_handed") ? "one_handed" : "name");
        int variants = 0;
        while (entry.has("var_" + (variants + 1))) variants++;
        // Variants apply only when no name was found. With 3 variants, turn 4 gives floorMod(3, 3)
        // = 0, which is var_1, and turn 0 gives floorMod(-1, 3) = 2, which is var_3.
        if (name == null && variants > 0) name = text(entry, "var_" + (Math.floorMod(turn - 1, variants) + 1));
        return found.pack().clip(name, left);
    }

    private static String text(JsonObject object, String key) {
        // getAsString throws on an array or object value.
        return object.has(key) ? object.get(key).getAsString() : null;
    }

    /** The number under the key, or null when the object is null or has no number there. */
    private static Float boxed(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        // A number written as a JSON string, such as "1.5", is not a number here and gives null.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsFloat() : null;
    }

    private static float number(JsonObject object, String key, float fallback) {
        Float value = boxed(object, key);
        return value == null ? fallback : value;
    }

    /**
     * Keeps an entry together with its pack, so the clip names it uses resolve in that same pack.
     */
    private record Found(Pack pack, JsonObject entry) {}

    /**
     * One loaded pack: its layout in the legacy form, its clips by name, each entry's parsed
     * base_pose_retain, and its own item bindings ({@code itemSpecific}) by item id.
     */
    record Pack(JsonObject layout, Map<String, Clip> clips, Map<JsonObject, BasePoseRetention> retention,
            Map<ResourceLocation, JsonObject> items) {
        static Pack read(JsonObject compat, JsonObject clipFile) {
            JsonObject layout = CompatFormat.normalize(compat);
            Map<String, Clip> clips = new HashMap<>();
            // One malformed clip throws from Clip.read and fails the whole pack.
            for (Map.Entry<String, JsonElement> clip : clipFile.entrySet()) clips.put(clip.getKey(), Clip.read(clip.getKey(), clip.getValue()));
            // Every entry list is read once here, so a malformed legacy layout fails the load and
            // not a later game tick.
            Map<String, JsonElement> lists = new LinkedHashMap<>();
            Map<ResourceLocation, JsonObject> items = new HashMap<>();
            // May store null when the layout lacks the list; the loop below skips those.
            lists.put("default_animations", layout.get("default_animations"));
            if (layout.has("emptyHand")) lists.put("emptyHand.customAnimation", layout.getAsJsonObject("emptyHand").get("customAnimation"));
            for (String group : new String[] {"item", "itemSpecific"}) {
                if (!layout.has(group)) continue;
                for (Map.Entry<String, JsonElement> binding : layout.getAsJsonObject(group).entrySet()) {
                    // The first key that names an item id keeps it, as a lookup in key order finds it.
                    if (group.equals("itemSpecific")) items.putIfAbsent(ResourceLocation.parse(binding.getKey()), binding.getValue().getAsJsonObject());
                    // Also fails the pack when a binding's value is not an object.
                    lists.put(group + "." + binding.getKey() + ".customAnimation", binding.getValue().getAsJsonObject().get("customAnimation"));
                }
            }
            Map<JsonObject, BasePoseRetention> retention = new IdentityHashMap<>();
            for (Map.Entry<String, JsonElement> list : lists.entrySet()) {
                if (list.getValue() == null) continue;
                JsonArray entries = list.getValue().getAsJsonArray();
                for (int i = 0; i < entries.size(); i++) {
                    JsonObject entry = entries.get(i).getAsJsonObject();
                    if (entry.has("base_pose_retain")) {
                        // The label is the entry's location, such as
                        // item.sword.customAnimation[0].base_pose_retain.
                        retention.put(entry, BasePoseRetention.parse(entry.get("base_pose_retain"), list.getKey() + "[" + i + "].base_pose_retain"));
                    }
                }
            }
            // The clips are copied into an unmodifiable map, while the retention and items maps
            // are the ones built here.
            return new Pack(layout, Map.copyOf(clips), retention, items);
        }

        /**
         * The item's binding: its own ({@code itemSpecific}, keyed by item id), else its group's
         * ({@code item}: a key matches the item ids whose path is the key or ends in
         * {@code _<key>}), else for an empty hand {@code emptyHand}; null when none.
         */
        JsonObject binding(ItemStack stack) {
            // An empty stack never reaches the item-id lookup.
            if (stack.isEmpty()) return layout.has("emptyHand") ? layout.getAsJsonObject("emptyHand") : null;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            JsonObject own = items.get(id);
            if (own != null) return own;
            if (layout.has("item")) {
                for (Map.Entry<String, JsonElement> group : layout.getAsJsonObject("item").entrySet()) {
                    // Key "sword" matches "sword" and "diamond_sword" but not "swordfish". Gson
                    // keeps key order, so the first matching group in the file wins.
                    if (id.getPath().equals(group.getKey()) || id.getPath().endsWith("_" + group.getKey())) return group.getValue().getAsJsonObject();
                }
            }
            return null;
        }

        /** The named clip, its {@code _left} variant first when left; null when the pack has neither. */
        Clip clip(String name, boolean left) {
            if (name == null) return null;
            // Falls back to the plain name when no _left clip exists or when left is false.
            Clip own = left ? clips.get(name + "_left") : null;
            return own != null ? own : clips.get(name);
        }
    }

    /** A clip's resolution for one arm; the clip is null when nothing resolves. */
    public record HandedClip(Clip clip) {}

    /** A bone's pose: position in model pixels, rotation in degrees (x, y, z), scale as factors. */
    public record Pose(Vector3f position, Vector3f rotation, Vector3f scale) {}

    /**
     * The camera keys of a default entry: the shoulder camera's offsets in blocks to the right
     * ({@code horizontal}), up ({@code vertical}) and behind ({@code depth}); a missing one is null.
     */
    public record CameraProfile(Float horizontal, Float vertical, Float depth) {
        static CameraProfile of(JsonObject block) {
            // Each missing or non-numeric key stays null.
            return new CameraProfile(boxed(block, "horizontal"), boxed(block, "vertical"), boxed(block, "depth"));
        }

        public boolean isComplete() {
            // A shoulder camera needs all three offsets; a partial block reports false.
            return horizontal != null && vertical != null && depth != null;
        }
    }

    /**
     * A loaded clip: per bone, keyframes of position (pixels), rotation (degrees) and scale by
     * time in seconds, linear between keyframes; its length in seconds and whether it loops.
     */
    public record Clip(String name, float length, boolean loop, Map<String, Bone> bones) {
        /**
         * Reads {@code {"length": s, "loop": b, "bones": {"<bone>": {"rotation": {"<s>": [x, y, z]}, "position": …, "scale": …}}}};
         * the length defaults to the last keyframe's time.
         */
        static Clip read(String name, JsonElement value) {
            try {
                JsonObject clip = value.getAsJsonObject();
                Map<String, Bone> bones = new HashMap<>();
                // Tracks the latest keyframe time across every bone and channel.
                float end = 0.0F;
                for (Map.Entry<String, JsonElement> bone : clip.getAsJsonObject("bones").entrySet()) {
                    JsonObject channels = bone.getValue().getAsJsonObject();
                    Bone keyframes = new Bone(frames(channels.get("position")), frames(channels.get("rotation")), frames(channels.get("scale")));
                    for (NavigableMap<Float, Vector3f> frames : List.of(keyframes.position(), keyframes.rotation(), keyframes.scale())) {
                        if (!frames.isEmpty()) end = Math.max(end, frames.lastKey());
                    }
                    bones.put(bone.getKey(), keyframes);
                }
                // Keyframes at 0 and 0.75 with no length give a length of 0.75.
                float length = clip.has("length") ? clip.get("length").getAsFloat() : end;
                // loop defaults to false when absent.
                return new Clip(name, length, clip.has("loop") && clip.get("loop").getAsBoolean(), Map.copyOf(bones));
            } catch (RuntimeException e) {
                // Any runtime error during parsing is rethrown with the clip's name, and reload
                // logs it as the reason the pack was skipped.
                throw new IllegalArgumentException("Compat clips." + name + ": clip inválido (" + e.getMessage() + ")", e);
            }
        }

        private static NavigableMap<Float, Vector3f> frames(JsonElement channel) {
            NavigableMap<Float, Vector3f> frames = new TreeMap<>();
            if (channel == null) return frames;
            for (Map.Entry<String, JsonElement> frame : channel.getAsJsonObject().entrySet()) {
                JsonArray value = frame.getValue().getAsJsonArray();
                // A key that does not parse as a float throws. Only the first three array elements
                // are read, and a shorter array throws.
                frames.put(Float.parseFloat(frame.getKey()), new Vector3f(value.get(0).getAsFloat(), value.get(1).getAsFloat(), value.get(2).getAsFloat()));
            }
            return frames;
        }

        /** The bone's pose at the time in seconds (within the clip), or null when the clip does not animate the bone. */
        Pose pose(String bone, float time) {
            Bone keyframes = bones.get(bone);
            if (keyframes == null) return null;
            // A channel with no keyframes rests at 0 for position and rotation and at 1 for scale.
            return new Pose(at(keyframes.position(), time, 0.0F), at(keyframes.rotation(), time, 0.0F), at(keyframes.scale(), time, 1.0F));
        }

        private static Vector3f at(NavigableMap<Float, Vector3f> frames, float time, float rest) {
            // Every path returns a new vector, so callers may change the result without touching
            // the keyframes.
            if (frames.isEmpty()) return new Vector3f(rest);
            Map.Entry<Float, Vector3f> before = frames.floorEntry(time), after = frames.ceilingEntry(time);
            // Before the first keyframe the first value holds; after cannot be null here, because
            // the map is not empty.
            if (before == null) return new Vector3f(after.getValue());
            // Past the last keyframe, or exactly on one, that keyframe's value holds.
            if (after == null || after.getKey().equals(before.getKey())) return new Vector3f(before.getValue());
            // Rotation keyframes of (0,0,0) at 0 s and (90,0,0) at 1 s give (22.5,0,0) at 0.25 s.
            return new Vector3f(before.getValue()).lerp(after.getValue(), (time - before.getKey()) / (after.getKey() - before.getKey()));
        }
    }

    /** A bone's keyframes by time, per channel. */
    public record Bone(NavigableMap<Float, Vector3f> position, NavigableMap<Float, Vector3f> rotation, NavigableMap<Float, Vector3f> scale) {}
}
