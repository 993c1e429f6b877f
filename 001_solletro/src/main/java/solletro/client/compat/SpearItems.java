/*
 * Classifies item stacks: isSpear accepts a non-empty, non-trident stack in the minecraft:spears
 * tag or using a SPEAR or REAL_SPEAR animation, and lunges checks for the minecraft:lunge
 * enchantment.
 */
package solletro.client.compat;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;

public final class SpearItems {

    private SpearItems() {}

    private static final TagKey<Item> SPEARS =
            TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("spears"));
    private static final ResourceKey<Enchantment> LUNGE =
            ResourceKey.create(
                    Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("lunge"));

    public static boolean isSpear(ItemStack stack) {
        // Tridents are excluded first, so a trident matching the tag or animation still counts as
        // no spear.
        return !stack.isEmpty()
                && !(stack.getItem() instanceof TridentItem)
                && (stack.is(SPEARS)
                        || isSpearAnimation(stack.getUseAnimation().name()));
    }

    /**
     * Compares the animation's enum name as text, matching exactly these two upper-case names.
     */
    static boolean isSpearAnimation(String animation) {
        return "REAL_SPEAR".equals(animation) || "SPEAR".equals(animation);
    }

    public static boolean lunges(ItemStack stack) {
        // Only whether the enchantment is present counts; its level is ignored.
        return stack.getEnchantments().keySet().stream().anyMatch(holder -> holder.is(LUNGE));
    }
}
