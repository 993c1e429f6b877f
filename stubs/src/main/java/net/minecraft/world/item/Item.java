package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's item type; its id is the one it is registered under in
 * {@code BuiltInRegistries.ITEM}. A plain item does nothing when used, one its properties hold in
 * use is held up; the item kinds override what else they do.
 */
public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    /** Using the item in the air; its result tells the client whether the use went through. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return properties.useDuration > 0 ? ItemUtils.startUsingInstantly(level, player, hand) : InteractionResult.PASS;
    }

    /** Using the item on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return properties.useAnimation;
    }

    /** How many ticks a use lasts at most. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return properties.useDuration;
    }

    /** The user lets go with the ticks of use left. */
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}

    /** Stand-in for the item's settings: how the item is held while in use, if it is. */
    public static class Properties {
        private UseAnim useAnimation = UseAnim.NONE;
        private int useDuration;

        /** The item is held up in use for at most the ticks, shown with the animation. */
        public Properties heldInUse(UseAnim animation, int ticks) {
            useAnimation = animation;
            useDuration = ticks;
            return this;
        }
    }
}
