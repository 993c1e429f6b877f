package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's bow: drawn while held in use, with an arrow or in creative. No arrow flies here. */
public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.getAbilities().instabuild && player.getProjectile(player.getItemInHand(hand)).isEmpty()) return InteractionResult.FAIL;
        return super.use(level, player, hand);
    }
}
