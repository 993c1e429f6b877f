package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's item list: a few items, registered under their vanilla ids. */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * A plain item here, while in Minecraft the apple is food that is eaten while held in use.
     */
    public static final Item APPLE = register("apple", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties()));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(new Item.Properties()));
    /**
     * A plain item with no use here, while Minecraft's shield blocks while held in use.
     */
    public static final Item SHIELD = register("shield", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().heldInUse(UseAnim.BOW, 72000)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().heldInUse(UseAnim.CROSSBOW, CrossbowItem.CHARGE_TICKS + 3)));
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().heldInUse(UseAnim.SPEAR, 72000)));
    public static final Item FISHING_ROD = register("fishing_rod", new FishingRodItem(new Item.Properties()));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem(new Item.Properties()));
    public static final Item FILLED_MAP = register("filled_map", new Item(new Item.Properties()));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties()));
    public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().heldInUse(UseAnim.SPYGLASS, 1200)));

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
