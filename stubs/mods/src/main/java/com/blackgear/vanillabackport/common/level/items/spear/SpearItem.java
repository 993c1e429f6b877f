package com.blackgear.vanillabackport.common.level.items.spear;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Vanilla Backport's spear: held ready while in use. The iron spear is registered
 * under the mod's id and, as the mod's tag data puts it, in the {@code minecraft:spears} tag.
 */
public class SpearItem extends Item {
    public static final Item IRON_SPEAR = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("vanillabackport", "iron_spear"), new SpearItem(new Item.Properties()));

    static {
        BuiltInRegistries.ITEM.tag(TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("spears"))).add(IRON_SPEAR);
    }

    public SpearItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }
}
