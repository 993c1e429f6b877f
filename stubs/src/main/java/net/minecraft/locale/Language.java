package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in for Minecraft's language table: the en_us strings of the loaded resources; a missing key reads as itself. */
public class Language {
    private static Language instance = new Language(Map.of());

    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static Language getInstance() {
        return instance;
    }

    /** Loads {@code <namespace>:lang/en_us.json} of every namespace, later sources overriding earlier ones. */
    public static void load(ResourceManager resources, Set<String> namespaces) {
        Map<String, String> strings = new HashMap<>();
        for (String namespace : namespaces) {
            for (Resource resource : resources.getResourceStack(ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json"))) {
                try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        // Strings are kept as written here, whereas Minecraft rewrites %d and %f
                        // placeholders to %s when it loads them.
                        strings.put(entry.getKey(), entry.getValue().getAsString());
                    }
                } catch (IOException | RuntimeException e) {
                    // A file that cannot be read fails the whole load here, whereas Minecraft logs
                    // it and reads on.
                    throw new IllegalStateException("Could not read the language file of " + namespace, e);
                }
            }
        }
        instance = new Language(Map.copyOf(strings));
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }
}
