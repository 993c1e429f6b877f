package net.minecraft.world.level.block;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Stand-in for Minecraft's lever: a use flips it, which takes the hand; no redstone is here to power. */
public class LeverBlock extends Block {
    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, Player player, BlockHitResult hit) {
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
