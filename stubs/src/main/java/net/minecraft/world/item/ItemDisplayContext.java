package net.minecraft.world.item;

/** Stand-in for Minecraft's places an item model is shown in. */
public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND
}
