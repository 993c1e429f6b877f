package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's text style: here only the font that the text is set in. */
public final class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    public static final Style EMPTY = new Style(DEFAULT_FONT);

    private final ResourceLocation font;

    private Style(ResourceLocation font) {
        this.font = font;
    }

    public ResourceLocation getFont() {
        return font;
    }

    public Style withFont(ResourceLocation font) {
        return new Style(font);
    }
}
