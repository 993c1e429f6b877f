package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft's text splitter: cuts text by width, each glyph one fixed advance wide. */
public class StringSplitter {
    /** The longest head of the text that fits in the width. */
    public String plainHeadByWidth(String text, int maxWidth, Style style) {
        // The style is ignored here; in Minecraft bold text measures wider.
        int glyphs = Math.min(text.codePointCount(0, text.length()), Math.max(0, maxWidth) / Font.ADVANCE);
        return text.substring(0, text.offsetByCodePoints(0, glyphs));
    }
}
