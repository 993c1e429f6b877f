package net.minecraft.world.item;

/** Stand-in for Minecraft's pose an item is used with. */
public enum UseAnim {
    /**
     * Minecraft has more poses, such as EAT, DRINK and BLOCK.
     */
    NONE,
    BOW,
    SPEAR,
    CROSSBOW,
    SPYGLASS
}
