package net.minecraft.world.item.enchantment;

/** Stand-in for Minecraft's enchantment type; none is defined here. */
public class Enchantment {}
