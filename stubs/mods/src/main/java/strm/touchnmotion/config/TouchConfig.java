package strm.touchnmotion.config;

/** Stand-in for Touch & Motion's settings: booleans by key. No settings file is here, so each reads as its default. */
public final class TouchConfig {
    private TouchConfig() {}

    public static boolean get(String key, boolean fallback) {
        return fallback;
    }
}
