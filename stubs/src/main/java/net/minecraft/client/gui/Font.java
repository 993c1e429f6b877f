package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft's font: every glyph, in any font, advances {@link #ADVANCE} pixels and a
 * line is 9 high. There are no glyph shapes: {@link GuiGraphics} paints each glyph as a box.
 */
public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter();

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** Lines of at most the width, broken at "\n" and between words; a word wider than a line keeps its own line. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        // Every line takes only the outer component's style, unlike Minecraft, which keeps each
        // part's own style and also breaks a word too wide for a line.
        Style style = text instanceof Component component ? component.getStyle() : Style.EMPTY;
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = null;
            for (String word : paragraph.split(" ", -1)) {
                if (line != null && width(line + " " + word) > maxWidth) {
                    lines.add(FormattedCharSequence.forward(line, style));
                    line = null;
                }
                line = line == null ? word : line + " " + word;
            }
            lines.add(FormattedCharSequence.forward(line, style));
        }
        return lines;
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return splitter.plainHeadByWidth(text, maxWidth, Style.EMPTY);
    }
}
