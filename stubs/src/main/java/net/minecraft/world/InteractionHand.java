package net.minecraft.world;

/** Stand-in for Minecraft's interaction hand: the main hand or the off hand. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
