package solletro.client.camera;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

/**
 * The shoulder camera's settings: whether it is on, its offsets from the eye in blocks (to the
 * right, up and behind), the turn it adds to the view in degrees, and the fixes that give bows,
 * crossbows, throwables, spears and tridents the aiming camera. Read once from
 * {@code <game dir>/config/punchy_moves/shoulder_camera.json}, one JSON object of these keys; a
 * key that is missing or of the wrong type keeps its default.
 */
public final class ShoulderCameraSettings {
    private static JsonObject values;

    private ShoulderCameraSettings() {}

    public static boolean enabled() {
        return flag("enabled", true);
    }

    public static float horizontal() {
        return number("horizontal", 0.75F);
    }

    public static float vertical() {
        return number("vertical", 0.15F);
    }

    public static float depth() {
        return number("depth", 2.6F);
    }

    public static float rotationYaw() {
        return number("rotationYaw", 0.0F);
    }

    public static float rotationPitch() {
        return number("rotationPitch", 0.0F);
    }

    public static boolean bowAndCrossbowCameraFix() {
        return flag("bowAndCrossbowCameraFix", true);
    }

    public static boolean spearAndTridentCameraFix() {
        return flag("spearAndTridentCameraFix", true);
    }

    private static JsonElement value(String key) {
        if (values == null) {
            // Set before reading, so a bad file is read once and its defaults stand.
            values = new JsonObject();
            Path file = Minecraft.getInstance().gameDirectory.toPath().resolve("config/punchy_moves/shoulder_camera.json");
            if (Files.isRegularFile(file)) {
                try {
                    values = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (IOException | RuntimeException e) {
                    LoggerFactory.getLogger("punchy_moves").warn("Could not read the shoulder camera settings; using the defaults", e);
                }
            }
        }
        JsonElement value = values.get(key);
        return value != null && value.isJsonPrimitive() ? value : null;
    }

    private static float number(String key, float fallback) {
        JsonElement value = value(key);
        return value != null && value.getAsJsonPrimitive().isNumber() ? value.getAsFloat() : fallback;
    }

    private static boolean flag(String key, boolean fallback) {
        JsonElement value = value(key);
        return value != null && value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : fallback;
    }
}
