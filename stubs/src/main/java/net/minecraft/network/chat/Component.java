package net.minecraft.network.chat;

/** Stand-in for Minecraft's chat component: literal or translated text. */
public interface Component extends FormattedText {
    /** The text as shown, translations resolved. */
    @Override
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
