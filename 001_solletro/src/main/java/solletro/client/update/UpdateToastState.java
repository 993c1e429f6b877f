/*
 * Holds the update toast's session state, keeps one ignored version in
 * config/punchy_moves/update.json, and defines where the toast and its hit areas sit. offer
 * accepts a result once. visible then holds until dismiss or ignore sets finished. ignore also
 * writes the version, so a later session offered that same version finishes at once. Drawing and
 * click handling both use Layout, so their regions agree.
 */
package solletro.client.update;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.LoggerFactory;

/** State, ignored-version storage and geometry for the update toast. */
final class UpdateToastState {
    static final String FILE = "update.json";
    private UpdateInfo info;
    private boolean finished;
    private Path folder;
    private String ignored;
    private URI downloads = UpdateChecker.PROJECT_PAGE;

    /**
     * With a null or blank version or loader the link stays the plain project page; otherwise both
     * are URL-encoded into the g and l query parameters.
     */
    void target(String gameVersion, String loader) {
        if (gameVersion == null || gameVersion.isBlank()
                || loader == null || loader.isBlank()) return;
        downloads = URI.create(UpdateChecker.PROJECT_PAGE + "/versions?g="
                + URLEncoder.encode(gameVersion, StandardCharsets.UTF_8)
                + "&l=" + URLEncoder.encode(loader, StandardCharsets.UTF_8));
    }

    URI downloads() { return downloads; }

    void load(Path gameFolder) {
        if (folder != null) return;
        // folder is set before reading, so a missing or unreadable file still counts as loaded and
        // is not retried.
        folder = gameFolder.resolve("config").resolve("punchy_moves");
        try {
            Path file = folder.resolve(FILE);
            if (Files.isRegularFile(file)) {
                JsonObject root = JsonParser.parseString(
                        new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                        .getAsJsonObject();
                if (root.has("ignored_version")) ignored = root.get("ignored_version").getAsString();
            }
        } catch (IOException | RuntimeException e) {
            LoggerFactory.getLogger("punchy_moves").debug("Update settings unreadable: {}", e.toString());
        }
    }

    boolean loaded() { return folder != null; }

    void offer(UpdateInfo update) {
        if (info != null || finished) return;
        info = update;
        // With nothing ignored, equals(null) is false, so the update is logged and can show.
        if (update.latestVersion().equals(ignored)) {
            finished = true;
            return;
        }
        LoggerFactory.getLogger("punchy_moves").info(
                "Punchy Moves {} is out (this is {}): {}",
                update.latestVersion(), update.installedVersion(), downloads);
    }

    UpdateInfo info() { return info; }

    boolean visible(boolean eligible) { return info != null && !finished && eligible; }

    void dismiss() { finished = true; }

    void ignore() {
        // Set first so the toast hides even when nothing can be saved.
        finished = true;
        if (info == null || folder == null) return;
        ignored = info.latestVersion();
        try {
            Files.createDirectories(folder);
            JsonObject root = new JsonObject();
            root.addProperty("ignored_version", ignored);
            // Replaces the whole file with just the new ignored version.
            Files.write(folder.resolve(FILE), (root + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LoggerFactory.getLogger("punchy_moves").warn("Could not save the ignored update: {}", e.toString());
        }
    }

    /** Places the toast in the top-right corner of the GUI. */
    static Layout layout(int guiWidth) {
        // Width is clamped to 120..196; a 480-wide GUI gives 196 and x = 276, while a 100-wide GUI
        // gives 120 and x = -28, partly off the left edge.
        int width = Math.min(196, Math.max(120, guiWidth - 16));
        return new Layout(guiWidth - width - 8, 8, width, Layout.HEIGHT);
    }

    record Layout(int x, int y, int width, int height) {
        /**
         * HEIGHT = 80 + 20 + 8 = 108, leaving an 8 px margin under the ignore button.
         */
        static final int TITLE = 20, BUTTON = 20, UPDATE_TOP = 56, IGNORE_TOP = 80, HEIGHT = IGNORE_TOP + BUTTON + 8;

        boolean contains(double mx, double my) { return inside(mx, my, x, y, x + width, y + height); }

        boolean close(double mx, double my) {
            return inside(mx, my, x + width - 18, y + 3, x + width - 4, y + TITLE - 3);
        }

        boolean update(double mx, double my) {
            return inside(mx, my, x + 8, y + UPDATE_TOP, x + width - 8, y + UPDATE_TOP + BUTTON);
        }

        boolean ignore(double mx, double my) {
            return inside(mx, my, x + 8, y + IGNORE_TOP, x + width - 8, y + IGNORE_TOP + BUTTON);
        }

        private static boolean inside(double mx, double my, int x0, int y0, int x1, int y1) {
            // Right and bottom edges are exclusive, so regions that touch never both match one
            // point.
            return mx >= x0 && mx < x1 && my >= y0 && my < y1;
        }
    }
}
