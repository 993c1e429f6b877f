package net.minecraft;

import java.net.URI;

import org.slf4j.LoggerFactory;

/** Stand-in for Minecraft's utilities: the platform, which has no browser here, so opening a link logs it. */
public final class Util {
    private Util() {}

    public static OS getPlatform() {
        // Always LINUX here; Minecraft detects the system it runs on.
        return OS.LINUX;
    }

    /** The operating system the game runs on. */
    public enum OS {
        LINUX;

        public void openUri(URI uri) {
            LoggerFactory.getLogger("minecraft").info("Opening {} (there is no browser here)", uri);
        }
    }
}
