/*
 * Reads and writes the one flag file that decides whether the guide opens by itself. shouldShow
 * reads it, and dismiss writes it.
 */
package solletro.client.tutorial;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

/**
 * Whether the guide opens by itself: until it is dismissed, which is saved as
 * {@code {"dismissed": true}} in {@code <game dir>/config/punchy_moves/tutorial.json}. A missing or
 * unreadable file counts as not dismissed.
 */
public final class TutorialManager {
    private TutorialManager() {}

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config/punchy_moves/tutorial.json");
    }

    public static boolean shouldShow() {
        try {
            // Any failure counts as "show" through the catch below: a missing file, bad JSON, a
            // non-object, a missing "dismissed" key (get returns null) or a value that is not a
            // boolean.
            return !JsonParser.parseString(Files.readString(file(), StandardCharsets.UTF_8)).getAsJsonObject().get("dismissed").getAsBoolean();
        } catch (IOException | RuntimeException e) {
            return true;
        }
    }

    public static void dismiss() {
        JsonObject root = new JsonObject();
        root.addProperty("dismissed", true);
        try {
            // Creates the config/punchy_moves folders first, so writing works on a fresh game
            // directory.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), root + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed save is only logged, so the guide will open by itself again next time.
            LoggerFactory.getLogger("punchy_moves").warn("Could not save that the guide was dismissed", e);
        }
    }
}
