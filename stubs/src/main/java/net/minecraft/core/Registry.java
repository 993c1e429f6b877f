package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's registry: values registered under ids, looked up by value, and its tags. */
public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.keys.put(value, id);
        return value;
    }

    /** The value's id, or null when it is not registered. */
    public ResourceLocation getKey(T value) {
        // An unregistered block or item gives null here, whereas Minecraft's block and item
        // registries give their default key.
        return keys.get(value);
    }

    /** The values in the tag. The stand-in loads no tag data: a mod that puts values in a tag adds them here. */
    public Set<T> tag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, ignored -> new HashSet<>());
    }
}
