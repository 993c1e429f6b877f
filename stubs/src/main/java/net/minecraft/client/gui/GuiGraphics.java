package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's GUI drawing: paints into the window's GUI image, through its pose and
 * inside the scissor. Text is painted as one box per glyph, and each drawn string is noted in the
 * window's {@code guiText()}, so that a run can be read.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers;
    private int[] scissor;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.image = minecraft.getWindow().guiImage();
        this.buffers = buffers;
    }

    /** Where the GUI's 3D drawing (an inventory's entity) goes. */
    public MultiBufferSource.BufferSource bufferSource() {
        return buffers;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public PoseStack pose() {
        return pose;
    }

    /** Fills the rectangle with an ARGB colour, blended over what is there. */
    public void fill(int x0, int y0, int x1, int y1, int color) {
        // Only two corners go through the pose, so a rotated pose gives an axis-aligned box here,
        // where Minecraft draws the transformed quad.
        Vector3f from = pose.last().pose().transformPosition(Math.min(x0, x1), Math.min(y0, y1), 0.0F, new Vector3f());
        Vector3f to = pose.last().pose().transformPosition(Math.max(x0, x1), Math.max(y0, y1), 0.0F, new Vector3f());
        int[] clip = scissor != null ? scissor : new int[] {0, 0, image.getWidth(), image.getHeight()};
        int left = Math.max(clip[0], Math.round(from.x()));
        int top = Math.max(clip[1], Math.round(from.y()));
        int right = Math.min(clip[2], Math.round(to.x()));
        int bottom = Math.min(clip[3], Math.round(to.y()));
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) image.setRGB(x, y, blend(image.getRGB(x, y), color));
        }
    }

    /** Limits drawing to the rectangle (GUI coordinates, kept inside the image) until disabled. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        // Only one rectangle is kept and a new one replaces it; in Minecraft scissors stack, each
        // inside the last, and disabling one restores the outer rectangle.
        scissor = new int[] {Math.max(0, x0), Math.max(0, y0), Math.min(image.getWidth(), x1), Math.min(image.getHeight(), y1)};
    }

    public void disableScissor() {
        scissor = null;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawString(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, FormattedCharSequence.forward(text.getString(), text.getStyle()), x, y, color, shadow);
    }

    /** Paints the glyphs from x, a shadow first when asked, and returns the x after the last glyph. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        StringBuilder drawn = new StringBuilder();
        // The glyph's style is ignored, so its colour never shows; Minecraft draws a glyph whose
        // style has a colour in that colour.
        text.accept((index, style, codePoint) -> {
            int left = x + drawn.codePointCount(0, drawn.length()) * Font.ADVANCE;
            // Capitals and digits are glyph-high boxes, small letters shorter, other marks low.
            int top = y + (Character.isUpperCase(codePoint) || Character.isDigit(codePoint) ? 1
                    : Character.isLowerCase(codePoint) ? 3 : 5);
            if (!Character.isWhitespace(codePoint)) {
                // The shadow is the colour at a quarter of its brightness, one pixel down and right.
                if (shadow) fill(left + 1, top + 1, left + Font.ADVANCE, y + 9, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
                fill(left, top, left + Font.ADVANCE - 1, y + 8, color);
            }
            drawn.appendCodePoint(codePoint);
            return true;
        });
        minecraft.getWindow().guiText().add(drawn.toString());
        return x + font.width(drawn.toString());
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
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
