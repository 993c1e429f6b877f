package net.minecraft.network.chat;

/** Stand-in for Minecraft's formatted text: text that a font measures and splits into lines. */
public interface FormattedText {
    String getString();
}
