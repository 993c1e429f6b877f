package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.Holder;

/** Stand-in for Minecraft's enchantments on a stack; stacks here carry none. */
public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments();

    public Set<Holder<Enchantment>> keySet() {
        return Set.of();
    }
}
