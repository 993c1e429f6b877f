package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for Minecraft's window: its size in pixels and the GUI scale. There is no screen here:
 * the GUI of each frame is painted into an image at GUI size, which can be written as a PNG, and
 * the strings drawn into it are listed in the order they were drawn.
 */
public final class Window {
    private final int width;
    private final int height;
    /**
     * Fixed at 2 in this stub, unlike Minecraft, where the GUI scale follows the options and the
     * window size.
     */
    private final int guiScale = 2;
    private BufferedImage guiImage;
    private final List<String> guiText = new ArrayList<>();

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        clearGuiImage();
    }

    public long getWindow() {
        // Always 0 in this stub, where Minecraft returns the window's GLFW handle.
        return 0L;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }

    public double getGuiScale() {
        return guiScale;
    }

    /** The image the GUI of the current frame is painted into. */
    public BufferedImage guiImage() {
        return guiImage;
    }

    /** The strings drawn into the current frame's GUI image. */
    public List<String> guiText() {
        return guiText;
    }

    /** Starts a new frame's GUI image. */
    public void clearGuiImage() {
        guiText.clear();
        guiImage = new BufferedImage(getGuiScaledWidth(), getGuiScaledHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    public void writeGuiImage(Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(guiImage, "png", file.toFile());
    }
}
