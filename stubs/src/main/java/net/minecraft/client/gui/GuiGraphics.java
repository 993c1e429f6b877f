package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Vector3f;

/** Stand-in for Minecraft's GUI drawing: paints into the window's GUI image, through its pose. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.image = minecraft.getWindow().guiImage();
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    /** Fills the rectangle with an ARGB colour, blended over what is there. */
    public void fill(int x0, int y0, int x1, int y1, int color) {
        Vector3f from = pose.last().pose().transformPosition(Math.min(x0, x1), Math.min(y0, y1), 0.0F, new Vector3f());
        Vector3f to = pose.last().pose().transformPosition(Math.max(x0, x1), Math.max(y0, y1), 0.0F, new Vector3f());
        int left = Math.max(0, Math.round(from.x()));
        int top = Math.max(0, Math.round(from.y()));
        int right = Math.min(image.getWidth(), Math.round(to.x()));
        int bottom = Math.min(image.getHeight(), Math.round(to.y()));
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) image.setRGB(x, y, blend(image.getRGB(x, y), color));
        }
    }

    private static int blend(int under, int over) {
        int alpha = over >>> 24;
        if (alpha == 255) return over;
        if (alpha == 0) return under;
        int underAlpha = under >>> 24;
        int outAlpha = alpha + underAlpha * (255 - alpha) / 255;
        int result = outAlpha << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            int top = over >> shift & 0xFF;
            int bottom = under >> shift & 0xFF;
            int mixed = outAlpha == 0 ? 0 : (top * alpha + bottom * underAlpha * (255 - alpha) / 255) / outAlpha;
            result |= Math.min(255, mixed) << shift;
        }
        return result;
    }
}
