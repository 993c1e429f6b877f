package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft's character sink: takes the characters of a line one by one, with their style. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
