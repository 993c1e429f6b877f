/*
 * Registers the iron spear and adds it to the spears tag when the class first loads.
 */
package com.blackgear.vanillabackport.common.level.items.spear;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.UseAnim;

/**
 * Stand-in for Vanilla Backport's spear: held ready while in use. The iron spear is registered
 * under the mod's id and, as the mod's tag data puts it, in the {@code minecraft:spears} tag.
 */
public class SpearItem extends Item {
    public static final Item IRON_SPEAR = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("vanillabackport", "iron_spear"), new SpearItem(new Item.Properties().heldInUse(UseAnim.NONE, 72000)));

    static {
        BuiltInRegistries.ITEM.tag(TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("spears"))).add(IRON_SPEAR);
    }

    public SpearItem(Properties properties) {
        super(properties);
    }
}
