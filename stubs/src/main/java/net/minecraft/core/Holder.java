package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's reference to a registered value. */
public interface Holder<T> {
    boolean is(ResourceKey<T> key);
}
