package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's item type; its id is the one it is registered under in
 * {@code BuiltInRegistries.ITEM}. A plain item does nothing when used; the item kinds override
 * what they do.
 */
public class Item {
    public Item(Properties properties) {}

    /** Using the item in the air; its result tells the client whether the use went through. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Using the item on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** How many ticks a use lasts at most. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    /** The user lets go with the ticks of use left. */
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}

    /** Stand-in for the item's settings; the stand-in items need none yet. */
    public static class Properties {}
}
