package net.minecraft.util;

import java.util.Random;

/** Stand-in for Minecraft's random number source: a seeded Java random. */
public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        random = new Random(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    public void setSeed(long seed) {
        random.setSeed(seed);
    }
}
