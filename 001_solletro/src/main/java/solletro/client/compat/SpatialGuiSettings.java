/*
 * Holds the spatial GUI mode and the set of enabled options in one static Preferences value, read
 * lazily from config/punchy_moves/spatial_gui.json under the game directory on first query. mode,
 * enabled, cycle and toggle call load first; cycle, toggle and reset then replace the Preferences,
 * call SpatialGuiCompat.reset and write the file at once. Callers see the stored mode passed
 * through effectiveMode, which caps it at PARTIAL while setJeiLoaded(true) is in force; the stored
 * value itself stays FULL until cycled.
 */
package solletro.client.compat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

public final class SpatialGuiSettings {

    private SpatialGuiSettings() {}

    public enum Mode {
        OFF,
        PARTIAL,
        FULL;

        public static final Mode BASIC = PARTIAL;

        public boolean on() {
            return this != OFF;
        }

        public Mode next() {
            // Wraps around: OFF to PARTIAL to FULL and back to OFF.
            return values()[(ordinal() + 1) % values().length];
        }

        /**
         * Accepts "basic" as a name for PARTIAL and the constant names in any case; anything else,
         * such as "medium", falls back to BASIC through the caught exception.
         */
        static Mode parse(String value) {
            if ("basic".equalsIgnoreCase(value)) return PARTIAL;
            try {
                return Mode.valueOf(value.toUpperCase(Locale.ROOT));
            } catch (RuntimeException ex) {
                return BASIC;
            }
        }
    }

    public enum Option {
        SHOULDER_CAMERA("shoulderCamera", true),
        FOLLOW_CURSOR("followCursor", true),
        REACH_ON_CLICK("reachOnClick", true),
        SHOW_GUI_CARRIED_ITEM_IN_HAND("showGuiCarriedItemInHand", true),
        TORSO_FOLLOW("torsoFollow", true),
        MIRROR_LEFT_HANDED("mirrorLeftHanded", true),
        SMOOTH_TRANSITIONS("smoothTransitions", true),
        DEBUG_OVERLAY("debugOverlay", false);

        public final String key;
        final boolean defaultValue;

        Option(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * Only the carried-item and debug-overlay options work outside FULL mode; the screen
         * disables the other six unless full mode is in effect.
         */
        public boolean requiresFull() {
            return this != SHOW_GUI_CARRIED_ITEM_IN_HAND && this != DEBUG_OVERLAY;
        }
    }

    record Preferences(Mode mode, Set<Option> enabled) {
        Preferences {
            // Set.copyOf makes the stored set unmodifiable, which is why toggle copies it into an
            // EnumSet before changing it.
            enabled = Set.copyOf(enabled);
        }
    }

    /**
     * Defaults are BASIC mode with every option on except DEBUG_OVERLAY.
     */
    static Preferences defaults() {
        EnumSet<Option> enabled = EnumSet.noneOf(Option.class);
        for (Option option : Option.values()) if (option.defaultValue) enabled.add(option);
        return new Preferences(Mode.BASIC, enabled);
    }

    static Preferences decode(JsonObject json) {
        // Each field is used only when present with the right JSON type; a missing key, "mode": 3
        // or "torsoFollow": "yes" keeps that field's default instead of failing.
        Mode mode = defaults().mode();
        if (json.has("mode")
                && json.get("mode").isJsonPrimitive()
                && json.getAsJsonPrimitive("mode").isString()) {
            mode = Mode.parse(json.get("mode").getAsString());
        }
        EnumSet<Option> enabled = EnumSet.noneOf(Option.class);
        for (Option option : Option.values()) {
            boolean value = option.defaultValue;
            if (json.has(option.key)
                    && json.get(option.key).isJsonPrimitive()
                    && json.getAsJsonPrimitive(option.key).isBoolean()) {
                value = json.get(option.key).getAsBoolean();
            }
            if (value) enabled.add(option);
        }
        return new Preferences(mode, enabled);
    }

    static JsonObject encode(Preferences preferences) {
        JsonObject json = new JsonObject();
        // Writes the mode in lower case, which parse reads back, and every option explicitly, so
        // the file lists all eight.
        json.addProperty("mode", preferences.mode().name().toLowerCase(Locale.ROOT));
        for (Option option : Option.values()) {
            json.addProperty(option.key, preferences.enabled().contains(option));
        }
        return json;
    }

    private static Preferences preferences = defaults();
    private static boolean loaded;
    private static boolean jeiLoaded;

    public static void setJeiLoaded(boolean value) {
        jeiLoaded = value;
    }

    // FULL is downgraded to PARTIAL while JEI is present
    static Mode effectiveMode(Mode mode, boolean jeiLoaded) {
        return jeiLoaded && mode == Mode.FULL ? Mode.PARTIAL : mode;
    }

    /**
     * With JEI flagged the cycle runs OFF to PARTIAL to OFF: a stored FULL counts as PARTIAL and
     * so moves to OFF, and FULL is never chosen. Without JEI it is plain next().
     */
    static Mode nextMode(Mode mode, boolean jeiLoaded) {
        Mode effective = effectiveMode(mode, jeiLoaded);
        return jeiLoaded && effective == Mode.PARTIAL ? Mode.OFF : effective.next();
    }

    public static Mode mode() {
        load();
        return effectiveMode(preferences.mode(), jeiLoaded);
    }

    public static boolean enabled(Option option) {
        load();
        return preferences.enabled().contains(option);
    }

    public static void cycle() {
        load();
        preferences = new Preferences(nextMode(preferences.mode(), jeiLoaded), preferences.enabled());
        SpatialGuiCompat.reset();
        save();
    }

    public static void toggle(Option option) {
        load();
        EnumSet<Option> enabled = EnumSet.noneOf(Option.class);
        enabled.addAll(preferences.enabled());
        // remove returns false when the option was off, so this one call switches it either way.
        if (!enabled.remove(option)) enabled.add(option);
        preferences = new Preferences(preferences.mode(), enabled);
        SpatialGuiCompat.reset();
        save();
    }

    public static void reset() {
        // Marks the file as loaded so a later query does not read the old file back over the
        // defaults just saved.
        loaded = true;
        preferences = defaults();
        SpatialGuiCompat.reset();
        save();
    }

    private static Path file() {
        Minecraft minecraft = Minecraft.getInstance();
        // Falls back to the working directory when no client instance exists.
        Path game = minecraft == null ? Path.of(".") : minecraft.gameDirectory.toPath();
        return game.resolve("config/punchy_moves/spatial_gui.json");
    }

    private static void load() {
        if (loaded) return;
        // Set before reading so a missing or bad file is tried only once per run.
        loaded = true;
        if (!Files.isRegularFile(file())) return;
        try {
            preferences = decode(
                    JsonParser.parseString(Files.readString(file(), StandardCharsets.UTF_8))
                            .getAsJsonObject());
        } catch (Exception ex) {
            // Reached when reading fails or the top level is not a JSON object, since
            // getAsJsonObject throws then.
            preferences = defaults();
            LoggerFactory.getLogger("punchy_moves")
                    .warn("Could not read Spatial GUI preferences; using BASIC", ex);
        }
    }

    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(
                    file(), encode(preferences) + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Failures are only logged; the in-memory preferences keep the new value for the rest
            // of the run.
            LoggerFactory.getLogger("punchy_moves")
                    .warn("Could not save Spatial GUI preferences", ex);
        }
    }
}
