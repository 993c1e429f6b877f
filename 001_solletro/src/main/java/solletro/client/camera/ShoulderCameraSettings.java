/*
 * Caches the file's JSON object in a static field, which value() loads on first use and never
 * reads again. Getters fall back to a default for each key when the value is missing, not a
 * primitive or of the wrong primitive type. Setters replace the key in memory and then rewrite the
 * whole file.
 */
package solletro.client.camera;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

/**
 * The shoulder camera's settings: whether it is on, its offsets from the eye in blocks (to the
 * right, up and behind), the turn it adds to the view in degrees, and the fixes that give bows,
 * crossbows, throwables, spears and tridents the aiming camera. Read once from
 * {@code <game dir>/config/punchy_moves/shoulder_camera.json}, one JSON object of these keys; a
 * key that is missing or of the wrong type keeps its default. The toggle key and the editor set
 * them, and each change is saved to that file.
 */
public final class ShoulderCameraSettings {
    /**
     * Every number key needs an entry here, because defaultNumber unboxes what this map returns.
     */
    private static final Map<String, Float> NUMBER_DEFAULTS = Map.of("horizontal", 0.75F, "vertical", 0.15F,
            "depth", 2.6F, "rotationYaw", 0.0F, "rotationPitch", 0.0F);
    private static JsonObject values;

    private ShoulderCameraSettings() {}

    public static boolean enabled() {
        return flag("enabled");
    }

    public static float horizontal() {
        return number("horizontal");
    }

    public static float vertical() {
        return number("vertical");
    }

    public static float depth() {
        return number("depth");
    }

    public static float rotationYaw() {
        return number("rotationYaw");
    }

    public static float rotationPitch() {
        return number("rotationPitch");
    }

    public static boolean bowAndCrossbowCameraFix() {
        return flag("bowAndCrossbowCameraFix");
    }

    public static boolean spearAndTridentCameraFix() {
        return flag("spearAndTridentCameraFix");
    }

    /** A number setting by its key. */
    public static float number(String key) {
        JsonElement value = value(key);
        // value() has already ensured a primitive, so this check only makes a string or boolean
        // keep the default.
        return value != null && value.getAsJsonPrimitive().isNumber() ? value.getAsFloat() : defaultNumber(key);
    }

    public static float defaultNumber(String key) {
        return NUMBER_DEFAULTS.get(key);
    }

    /** A flag setting by its key; every flag is on by default. */
    public static boolean flag(String key) {
        JsonElement value = value(key);
        // Only a stored false turns a flag off; a missing key or a number or string reads as on.
        return value == null || !value.getAsJsonPrimitive().isBoolean() || value.getAsBoolean();
    }

    public static void set(String key, float value) {
        save(key, new JsonPrimitive(value));
    }

    public static void set(String key, boolean value) {
        save(key, new JsonPrimitive(value));
    }

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config/punchy_moves/shoulder_camera.json");
    }

    private static JsonElement value(String key) {
        if (values == null) {
            // Set before reading, so a bad file is read once and its defaults stand.
            values = new JsonObject();
            if (Files.isRegularFile(file())) {
                try {
                    // getAsJsonObject throws when the top level is not an object. The catch then
                    // leaves the empty object in place.
                    values = JsonParser.parseString(Files.readString(file(), StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (IOException | RuntimeException e) {
                    LoggerFactory.getLogger("punchy_moves").warn("Could not read the shoulder camera settings; using the defaults", e);
                }
            }
        }
        JsonElement value = values.get(key);
        // Nested objects, arrays and JSON nulls are treated as missing.
        return value != null && value.isJsonPrimitive() ? value : null;
    }

    /** Sets the key, once the file has been read, and writes the settings back. */
    private static void save(String key, JsonPrimitive value) {
        // This call forces the first load, so the file's other keys survive the rewrite.
        value(key);
        values.add(key, value);
        try {
            Files.createDirectories(file().getParent());
            // Writes the whole object as compact JSON followed by a line separator. If the write
            // fails, the new value still holds in memory for this session.
            Files.writeString(file(), values + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LoggerFactory.getLogger("punchy_moves").warn("Could not save the shoulder camera settings", e);
        }
    }
}
