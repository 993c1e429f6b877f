package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Stand-in for Minecraft's client side of the player's actions: uses of items, blocks and
 * entities, and letting go of an item in use. There is no server here, so each action is carried
 * out at once on the client.
 */
public class MultiPlayerGameMode {
    public InteractionResult useItem(Player player, InteractionHand hand) {
        return player.getItemInHand(hand).use(player.level(), player, hand);
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        return performUseItemOn(player, hand, hit);
    }

    /** The block takes an empty-hand use first (the main hand's); when it passes, the item is used on the block. */
    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        // Unlike the game, no packet is sent, and spectator mode, sneaking and the block's
        // item-specific use are not checked before this empty-hand use.
        if (hand == InteractionHand.MAIN_HAND) {
            InteractionResult block = player.level().getBlockState(hit.getBlockPos()).useWithoutItem(player.level(), player, hit);
            if (block.consumesAction()) return block;
        }
        ItemStack stack = player.getItemInHand(hand);
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        return target.interact(player, hand);
    }

    public InteractionResult interactAt(Player player, Entity target, EntityHitResult hit, InteractionHand hand) {
        return target.interactAt(player, hit.getLocation().subtract(target.position()), hand);
    }

    public void releaseUsingItem(Player player) {
        player.releaseUsingItem();
    }
}
