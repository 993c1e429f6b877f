package net.minecraft.client;

/** Stand-in for Minecraft's option value holder. */
public final class OptionInstance<T> {
    /**
     * Fixed at construction here, with no setter, unlike Minecraft's option values.
     */
    private final T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() {
        return value;
    }
}
