package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;

/**
 * Stand-in for the Fabric Loader's mod discovery: every {@code fabric.mod.json} on the class path
 * is a mod, with its id, version, client entrypoints and mixin configs.
 */
public final class ModList {
    /** One mod as its {@code fabric.mod.json} describes it. */
    public record Mod(String id, String version, List<String> clientEntrypoints, List<String> mixins) {}

    private static List<Mod> mods;

    private ModList() {}

    public static synchronized List<Mod> mods() {
        if (mods == null) {
            List<Mod> found = new ArrayList<>();
            try {
                Enumeration<URL> files = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
                while (files.hasMoreElements()) read(files.nextElement(), found);
            } catch (IOException e) {
                throw new IllegalStateException("Could not list the mods", e);
            }
            mods = Collections.unmodifiableList(found);
        }
        return mods;
    }

    /**
     * Lists the mod and those it carries (its {@code jars}, which here are folders beside its file,
     * each holding a {@code fabric.mod.json}).
     */
    private static void read(URL file, List<Mod> found) throws IOException {
        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            List<String> client = new ArrayList<>();
            JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
            if (entrypoints.has("client")) {
                // An entry written as an object with an adapter and a value throws here, where
                // Fabric Loader accepts it as well as a plain class name.
                for (JsonElement entry : entrypoints.getAsJsonArray("client")) client.add(entry.getAsString());
            }
            List<String> mixins = new ArrayList<>();
            if (json.has("mixins")) {
                for (JsonElement entry : json.getAsJsonArray("mixins")) {
                    // A config's environment field is ignored here, so every config applies, while
                    // Fabric Loader skips configs meant for the other side.
                    mixins.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                }
            }
            // A missing version reads as "0" here, while Fabric Loader rejects a fabric.mod.json
            // without one.
            found.add(new Mod(json.get("id").getAsString(), json.has("version") ? json.get("version").getAsString() : "0",
                    client, mixins));
            if (json.has("jars")) {
                for (JsonElement jar : json.getAsJsonArray("jars")) {
                    read(new URL(file, jar.getAsJsonObject().get("file").getAsString() + "/fabric.mod.json"), found);
                }
            }
        }
    }

    /** Calls every mod's client entrypoints, as the loader does when the game client starts. */
    public static void startClient() {
        for (Mod mod : mods()) {
            for (String entrypoint : mod.clientEntrypoints()) {
                try {
                    Class<?> type = Class.forName(entrypoint, true, ClassLoader.getSystemClassLoader());
                    ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not run the client entrypoint " + entrypoint + " of " + mod.id(), e);
                }
            }
        }
    }
}
