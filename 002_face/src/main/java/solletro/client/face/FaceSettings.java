/*
 * Loads faces.json once, lazily and under a lock, and answers every query from that one snapshot.
 * Missing maps, keys or values fall back to the defaults: faces on, hat layer on, no own style, no
 * marks.
 */
package solletro.client.face;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

/**
 * The user's face settings, read once from {@code <game dir>/config/punchy_moves/faces.json}: faces on
 * or off, and per skin key the hat layer, a style of their own and hand-placed marks.
 */
public final class FaceSettings {
    /** What the file holds; anything it leaves out keeps its default. */
    record Saved(Boolean faces, Map<String, Boolean> hatLayer, Map<String, FaceStyle> styles, Map<String, int[]> marks) {}

    private static final Saved DEFAULTS = new Saved(true, Map.of(), Map.of(), Map.of());
    private static Saved saved;

    private FaceSettings() {}

    public static boolean faces() {
        // Only an explicit false turns faces off; true or a null value leaves them on.
        return !Boolean.FALSE.equals(saved().faces());
    }

    /** The user's own style for this skin on their own avatar, else the skin's style, else the plain one. */
    public static FaceStyle styleFor(boolean own, FaceStyle skinStyle, String key) {
        FaceStyle mine = own ? entry(saved().styles(), key) : null;
        // The order of choice is the user's style for this key (only for their own avatar), then
        // the skin's style, then PLAIN.
        return mine != null ? mine : skinStyle != null ? skinStyle : FaceStyle.PLAIN;
    }

    /** Whether the face may use the hat layer of this skin; true unless the user turned it off. */
    public static boolean hatLayer(String skinKey) {
        return !Boolean.FALSE.equals(entry(saved().hatLayer(), skinKey));
    }

    public static boolean withHat(boolean hatShown, String key) {
        return hatShown && hatLayer(key);
    }

    /** The marks the user placed on this skin, or null. */
    static int[] marks(String key) {
        int[] marks = entry(saved().marks(), key);
        // A table of any length but 64 is ignored, so callers can index 0 to 63 without checks.
        return marks != null && marks.length == 64 ? marks : null;
    }

    private static <T> T entry(Map<String, T> map, String key) {
        // The file may omit a whole map, so a null map reads as a missing entry.
        return map == null || key == null ? null : map.get(key);
    }

    private static synchronized Saved saved() {
        if (saved == null) {
            // saved is set to the defaults before reading, so a missing or unreadable file is not
            // tried again this session.
            saved = DEFAULTS;
            Minecraft minecraft = Minecraft.getInstance();
            // Without a game instance there is no file to read, and the defaults stay.
            Path file = minecraft == null ? null : minecraft.gameDirectory.toPath().resolve("config/punchy_moves/faces.json");
            try {
                if (file != null && Files.isRegularFile(file)) {
                    Saved read = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), Saved.class);
                    // An empty file parses to null and keeps the defaults.
                    if (read != null) saved = read;
                }
            } catch (Exception e) {
                LoggerFactory.getLogger("punchy_moves").warn("Could not read the face settings; using the defaults", e);
            }
        }
        return saved;
    }
}
