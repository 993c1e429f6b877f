package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's firework rocket: launched from a block, or boosting a gliding player. No rocket flies here. */
public class FireworkRocketItem extends Item {
    public FireworkRocketItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Nothing is launched or used up here, while Minecraft spawns a rocket and, outside
        // creative, takes one from the stack.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return player.isFallFlying() ? InteractionResult.sidedSuccess(level.isClientSide()) : InteractionResult.PASS;
    }
}
