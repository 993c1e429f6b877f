/*
 * Runs a single asynchronous check for a newer release of the mod on Modrinth and holds the answer
 * for the game to read. start builds the version-list request, filtered by loader and game
 * version, and sends it on a new HTTP client. The outcome of newer is stored in a volatile field
 * that result() can read from any thread. Each instance checks at most once, guarded by an atomic
 * flag. Any failure along the way, including a non-200 status or unexpected JSON, ends in a logged
 * warning and an empty result.
 */
package solletro.client.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the mod hosting site's version list whether a newer release of the mod exists for this game
 * version and loader. The request runs on the HTTP client's own threads, never the render thread.
 */
final class UpdateChecker {
    /** The mod's project on the site: its id with dashes, as the companion mod's page is named. */
    private static final String PROJECT = "punchy_moves".replace('_', '-');
    static final URI PROJECT_PAGE = URI.create("https://modrinth.com/mod/" + PROJECT);
    /** The system property that points the check at another API address, such as a local test server. */
    private static final String API_PROPERTY = "punchy_moves.updateApi";
    /**
     * Used unless the system property named above is set.
     */
    private static final String API = "https://api.modrinth.com/v2";
    private static final Logger LOGGER = LoggerFactory.getLogger("punchy_moves");

    /**
     * Becomes true at the first complete call to start, whatever the check's outcome.
     */
    private final AtomicBoolean started = new AtomicBoolean();
    /**
     * Stays null until a newer release is found; written on the client's thread, read from any
     * thread.
     */
    private volatile UpdateInfo result;

    /** Starts the check once; later calls, and calls missing a value, do nothing. */
    void start(String installed, String gameVersion, String loader) {
        // compareAndSet comes last, so a call with a blank value does not use up the one check.
        // Under concurrent calls, exactly one of them proceeds.
        if (blank(installed) || blank(gameVersion) || blank(loader) || !started.compareAndSet(false, true)) return;
        // Each filter is a one-value JSON list, URL-encoded: loader fabric gives
        // loaders=%5B%22fabric%22%5D, which is ["fabric"].
        URI versions = URI.create(System.getProperty(API_PROPERTY, API) + "/project/" + PROJECT
                + "/version?loaders=" + filter(loader) + "&game_versions=" + filter(gameVersion));
        // The whole request may take up to 10 seconds; connecting alone is limited to 5 below.
        HttpRequest request = HttpRequest.newBuilder(versions).timeout(Duration.ofSeconds(10))
                .header("User-Agent", "punchy_moves/" + installed).build();
        // thenAccept runs on the client's threads. Anything newer throws skips it and lands in
        // exceptionally, which returns null only to satisfy the future's type.
        HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
                .sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> result = newer(installed, response))
                .exceptionally(e -> {
                    // Offline, refused or a malformed answer: no toast, and the game goes on.
                    LOGGER.warn("Update check failed: {}", e.toString());
                    return null;
                });
    }

    /** The newer version once the check has found one; empty until then, when up to date, or after a failure. */
    Optional<UpdateInfo> result() {
        return Optional.ofNullable(result);
    }

    /** The newest release above the installed version in the answer, or null when there is none. */
    private static UpdateInfo newer(String installed, HttpResponse<String> response) {
        // Thrown inside thenAccept, this reaches the exceptionally handler and is logged as a
        // failed check.
        if (response.statusCode() != 200) throw new IllegalStateException("HTTP " + response.statusCode());
        // Starting from the installed version means only releases strictly above it can take its
        // place.
        String latest = installed;
        for (JsonElement version : JsonParser.parseString(response.body()).getAsJsonArray()) {
            JsonObject entry = version.getAsJsonObject();
            // A missing field makes get return null and throw, which also ends as the logged
            // failure.
            String number = entry.get("version_number").getAsString();
            // Betas and alphas are not offered.
            if (entry.get("version_type").getAsString().equals("release") && compare(number, latest) > 0) latest = number;
        }
        // latest only moves to a strictly greater number, so being equal to installed means
        // nothing newer was found.
        if (latest.equals(installed)) {
            LOGGER.debug("Up to date: {}", installed);
            return null;
        }
        return new UpdateInfo(installed, latest);
    }

    /** Compares version numbers by their numeric segments, so 1.10 comes after 1.9 and 1.2 equals 1.2.0. */
    private static int compare(String a, String b) {
        // Splitting on runs of non-digits keeps only the numbers: "1.10.2+fabric" gives [1, 10,
        // 2], and "v1.2" gives ["", 1, 2], whose empty first segment counts as 0.
        String[] first = a.split("\\D+");
        String[] second = b.split("\\D+");
        // Missing segments count as 0, so 1.2 against 1.2.0 ends at 0. For 1.9 against 1.10, the
        // second segment compares 9 with 10, giving -1.
        for (int i = 0; i < Math.max(first.length, second.length); i++) {
            int order = Long.compare(segment(first, i), segment(second, i));
            if (order != 0) return order;
        }
        return 0;
    }

    private static long segment(String[] segments, int i) {
        // A digit run too long for a long throws NumberFormatException, which fails the whole
        // check as logged.
        return i < segments.length && !segments[i].isEmpty() ? Long.parseLong(segments[i]) : 0L;
    }

    /** The one-value JSON list that the API takes as a filter, encoded for the query. */
    private static String filter(String value) {
        JsonArray list = new JsonArray();
        list.add(value);
        return URLEncoder.encode(list.toString(), StandardCharsets.UTF_8);
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }
}
