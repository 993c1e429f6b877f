package net.minecraft;

/** Stand-in for Minecraft's build constants: the game version. */
public final class SharedConstants {
    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() {
        // A fixed name here; the game reads its own version data.
        return () -> "1.21.1";
    }
}
