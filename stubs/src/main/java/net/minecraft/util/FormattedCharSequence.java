package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft's laid-out line of text: hands its characters to a sink, in order. */
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    /** The characters of the text, all in one style. */
    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                // A lone surrogate goes to the sink as it is, whereas Minecraft sends U+FFFD in
                // its place.
                if (!sink.accept(i, style, text.codePointAt(i))) return false;
            }
            return true;
        };
    }
}
