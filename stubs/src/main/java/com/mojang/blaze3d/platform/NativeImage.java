package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for Minecraft's native image: pixels held in memory, in the game's ABGR order
 * ({@link #setPixelRGBA}); {@link #makePixelArray} hands them out as ARGB. PNGs are read with the
 * JDK's image reader.
 */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        if (png == null) throw new IOException("Not an image");
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) image.pixels[y * image.width + x] = swap(png.getRGB(x, y));
        }
        return image;
    }

    /** Swaps red and blue, turning ARGB into ABGR and back. */
    private static int swap(int color) {
        return color & 0xFF00FF00 | (color & 0xFF) << 16 | color >> 16 & 0xFF;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * No bounds check in this stub, so an x past the width writes into the next row, whereas
     * Minecraft throws IllegalArgumentException.
     */
    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** The pixels row by row, as ARGB. */
    public int[] makePixelArray() {
        int[] argb = new int[pixels.length];
        for (int i = 0; i < argb.length; i++) argb[i] = swap(pixels[i]);
        return argb;
    }

    @Override
    public void close() {}
}
