package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** Stand-in for Minecraft's use of an item on a block: who, with which hand, and where; only the user's level is read. */
public class UseOnContext {
    private final Player player;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
    }

    public Level getLevel() {
        return player.level();
    }
}
