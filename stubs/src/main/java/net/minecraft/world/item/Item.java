package net.minecraft.world.item;

/** Stand-in for Minecraft's item type; its id is the one it is registered under in {@code BuiltInRegistries.ITEM}. */
public class Item {
    public Item(Properties properties) {}

    /** Stand-in for the item's settings; the stand-in items need none yet. */
    public static class Properties {}
}
