package standin.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the mod hosting site's public API, as far as the update check asks it: on loopback
 * it answers {@code GET /v2/project/<project>/version?loaders=[...]&game_versions=[...]} with the
 * versions of the project that are made for one of the loaders and one of the game versions asked
 * for. The versions come from a file, read at each request: a JSON object from project name to
 * the array of its version objects ({@code version_number}, {@code version_type}, {@code loaders},
 * {@code game_versions}, ...). An unknown project is not found (404).
 */
public final class UpdateServer implements AutoCloseable {
    private final HttpServer server;
    private final Path versions;

    private UpdateServer(Path versions, int port) throws IOException {
        this.versions = versions;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/project/", this::answer);
        server.start();
    }

    /** Starts serving the versions file on a free loopback port. */
    public static UpdateServer start(Path versions) throws IOException {
        return new UpdateServer(versions, 0);
    }

    /** Serves the versions file (first argument) on the given port (second, default any free one) until stopped. */
    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Update API at " + server.api());
    }

    /** The API's address, as the update check takes it. */
    public String api() {
        InetSocketAddress address = server.getAddress();
        try {
            return new URI("http", null, address.getHostString(), address.getPort(), "/v2", null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            // The path is "/v2/project/<project>/version".
            String[] path = exchange.getRequestURI().getPath().split("/");
            // Only a key of the file finds a project here, while the real API takes either a
            // project's ID or its slug.
            JsonElement project = path.length == 5 && path[4].equals("version")
                    ? JsonParser.parseString(Files.readString(versions)).getAsJsonObject().get(path[3]) : null;
            if (project == null) {
                status = 404;
                body = "{\"error\":\"not_found\"}";
            } else {
                // Only loaders and game_versions filter here; other parameters, such as featured,
                // which the real API filters on, are ignored.
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                JsonArray found = new JsonArray();
                for (JsonElement version : project.getAsJsonArray()) {
                    JsonObject entry = version.getAsJsonObject();
                    if (madeFor(entry, "loaders", query) && madeFor(entry, "game_versions", query)) found.add(entry);
                }
                body = found.toString();
            }
        } catch (IOException | RuntimeException e) {
            status = 500;
            body = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Whether the version lists one of the values the query asks for in the field (a JSON array); no filter passes all. */
    private static boolean madeFor(JsonObject version, String field, Map<String, String> query) {
        if (!query.containsKey(field)) return true;
        JsonArray offered = version.has(field) ? version.getAsJsonArray(field) : new JsonArray();
        for (JsonElement wanted : JsonParser.parseString(query.get(field)).getAsJsonArray()) {
            if (offered.contains(wanted)) return true;
        }
        return false;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
