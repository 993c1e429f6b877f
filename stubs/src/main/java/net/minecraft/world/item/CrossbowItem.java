package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's crossbow: held in use for 25 ticks it is charged, and a use of a
 * charged one shoots, which uncharges it. No bolt flies here.
 */
public class CrossbowItem extends Item {
    /**
     * The charge time is fixed here, while Minecraft shortens it with Quick Charge.
     */
    static final int CHARGE_TICKS = 25;

    public CrossbowItem(Properties properties) {
        super(properties);
    }

    public static boolean isCharged(ItemStack stack) {
        return stack.charged;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isCharged(stack)) {
            stack.charged = false;
            return InteractionResult.CONSUME;
        }
        if (!player.getAbilities().instabuild && player.getProjectile(stack).isEmpty()) return InteractionResult.FAIL;
        return super.use(level, player, hand);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (getUseDuration(stack, entity) - timeLeft >= CHARGE_TICKS) stack.charged = true;
    }
}
