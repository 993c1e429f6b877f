/*
 * Watches the client's item, block and entity use calls and turns accepted uses into player
 * animations. Each watched method is paired: a HEAD hook records the held stack and any flags on
 * instance fields, and a RETURN hook reads the result, triggers PlayerAnimationEngine events and
 * clears the fields. The block path also uses two hooks inside performUseItemOn to tell whether
 * the block or the item handled the click. Bow and trident releases are judged at the start of
 * releaseUsingItem.
 */
package solletro.mixin.client;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import solletro.client.PlayerAnimationEngine;
import solletro.client.compat.TouchMotionBridge;

@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeMixin {

    /**
     * Set at the HEAD of useItem and cleared at its RETURN. It is true when a client player who is
     * gliding with elytra uses a firework rocket.
     */
    @Unique
    private boolean solletro$fireworkFlightAttempt;

    /**
     * Has the same lifetime as the firework flag. It is true when a client player uses a crossbow
     * that is already charged.
     */
    @Unique
    private boolean solletro$crossbowShotAttempt;

    /**
     * Copy of the stack used in useItem, held only between its HEAD and RETURN.
     */
    @Unique
    private ItemStack solletro$useItemStack = ItemStack.EMPTY;

    /**
     * Event name for the item use: cast or reel for a fishing rod, use for anything else. Each
     * HEAD overwrites it, and nothing clears it.
     */
    @Unique
    private String solletro$useEvent = "use";

    /**
     * Copy of the stack in hand when useItemOn starts; it is cleared at that method's RETURN.
     */
    @Unique
    private ItemStack solletro$blockUseStack = ItemStack.EMPTY;

    /**
     * True only when the block's own no-item interaction was the last of the two watched calls
     * reached in performUseItemOn.
     */
    @Unique
    private boolean solletro$blockHandledUse;

    @Inject(method = "useItem", at = @At("HEAD"))
    private void solletro$captureItemUse(
            Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> callback) {
        solletro$fireworkFlightAttempt = player instanceof AbstractClientPlayer
                && player.isFallFlying()
                && player.getItemInHand(hand).is(Items.FIREWORK_ROCKET);
        solletro$crossbowShotAttempt = player instanceof AbstractClientPlayer
                && player.getItemInHand(hand).getItem() instanceof CrossbowItem
                && CrossbowItem.isCharged(player.getItemInHand(hand));
        // copy() keeps the recorded stack intact if the use shrinks or replaces the held stack.
        solletro$useItemStack = player.getItemInHand(hand).copy();
        // Whether a hook is already out decides cast or reel; reading it at HEAD records the state
        // from before the use runs.
        solletro$useEvent = solletro$useItemStack.is(Items.FISHING_ROD)
                ? player.fishing == null ? "cast" : "reel"
                : "use";
    }

    @Inject(method = "useItem", at = @At("RETURN"))
    private void solletro$confirmItemUse(
            Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> callback) {
        boolean fireworkAccepted = solletro$fireworkFlightAttempt
                && callback.getReturnValue() != null
                && callback.getReturnValue().consumesAction();
        boolean crossbowShotAccepted = solletro$crossbowShotAttempt
                && callback.getReturnValue() != null
                && callback.getReturnValue().consumesAction();
        // Both flags are reset before any trigger runs, so a later call never sees this call's
        // values.
        solletro$fireworkFlightAttempt = false;
        solletro$crossbowShotAttempt = false;
        ItemStack acceptedUseStack = solletro$useItemStack;
        solletro$useItemStack = ItemStack.EMPTY;
        // A use that did not consume the action still animates when the engine counts it as a tool
        // use attempt, given the recorded stack, the current main-hand item, the hand and the
        // result.
        if (callback.getReturnValue() != null
                && (callback.getReturnValue().consumesAction()
                        || PlayerAnimationEngine.isToolUseAttempt(
                                acceptedUseStack,
                                player.getMainHandItem(),
                                hand,
                                callback.getReturnValue()))
                && player instanceof AbstractClientPlayer clientPlayer) {
            PlayerAnimationEngine.triggerUseItem(clientPlayer, hand, acceptedUseStack, solletro$useEvent);
        }
        if (fireworkAccepted && player instanceof AbstractClientPlayer clientPlayer) {
            PlayerAnimationEngine.triggerElytraFirework(clientPlayer);
        }
        if (crossbowShotAccepted && player instanceof AbstractClientPlayer clientPlayer) {
            PlayerAnimationEngine.triggerCrossbowShoot(clientPlayer, hand);
        }
    }

    /**
     * Shared by interact and interactAt: it is set at their HEAD and cleared by
     * solletro$acceptedEntityUse.
     */
    @Unique
    private ItemStack solletro$entityUseStack = ItemStack.EMPTY;

    @Inject(method = "useItemOn", at = @At("HEAD"))
    private void solletro$captureBlockUse(
            LocalPlayer player,
            InteractionHand hand,
            BlockHitResult hit,
            CallbackInfoReturnable<InteractionResult> callback) {
        solletro$blockUseStack = player.getItemInHand(hand).copy();
        // The flag starts false for each block use, and only the two hooks below change it.
        solletro$blockHandledUse = false;
    }

    @Inject(
            method = "performUseItemOn",
            at = @At(
                    value = "INVOKE",
                    target =
                            "Lnet/minecraft/world/level/block/state/BlockState;useWithoutItem(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/phys/BlockHitResult;)Lnet/minecraft/world/InteractionResult;"))
    private void solletro$blockHandlesInteraction(
            LocalPlayer player,
            InteractionHand hand,
            BlockHitResult hit,
            CallbackInfoReturnable<InteractionResult> callback) {
        // Runs just before performUseItemOn calls the block's useWithoutItem.
        solletro$blockHandledUse = true;
    }

    @Inject(
            method = "performUseItemOn",
            at = @At(
                    value = "INVOKE",
                    target =
                            "Lnet/minecraft/world/item/ItemStack;useOn(Lnet/minecraft/world/item/context/UseOnContext;)Lnet/minecraft/world/InteractionResult;"))
    private void solletro$itemHandlesBlockUse(
            LocalPlayer player,
            InteractionHand hand,
            BlockHitResult hit,
            CallbackInfoReturnable<InteractionResult> callback) {
        // If the item's useOn is reached after the block interaction, the flag goes back to false,
        // so whichever of the two calls comes last decides it.
        solletro$blockHandledUse = false;
    }

    @Inject(method = "useItemOn", at = @At("RETURN"))
    private void solletro$confirmBlockUse(
            LocalPlayer player,
            InteractionHand hand,
            BlockHitResult hit,
            CallbackInfoReturnable<InteractionResult> callback) {
        // A block-handled use animates only when it was consumed and counts as a world interaction
        // gesture. A block-handled use that did not consume falls to the branch below, where only
        // the tool-attempt check can still trigger it.
        if (solletro$blockHandledUse
                && callback.getReturnValue() != null
                && callback.getReturnValue().consumesAction()) {
            if (PlayerAnimationEngine.isWorldInteractionGesture(callback.getReturnValue())) {
                // A lever use claimed by the touch bridge gets its own event name instead of
                // interact.
                String event = TouchMotionBridge.ownsLeverUse(player, hit.getBlockPos())
                        ? "touch_lever_use"
                        : "interact";
                PlayerAnimationEngine.triggerUseItem(player, hand, solletro$blockUseStack, event);
            }
        } else if ((callback.getReturnValue() != null
                        && callback.getReturnValue().consumesAction())
                || PlayerAnimationEngine.isToolUseAttempt(
                        solletro$blockUseStack,
                        player.getMainHandItem(),
                        hand,
                        callback.getReturnValue())) {
            PlayerAnimationEngine.triggerUseItem(player, hand, solletro$blockUseStack);
        }
        solletro$blockUseStack = ItemStack.EMPTY;
    }

    @Inject(method = "interact", at = @At("HEAD"))
    private void solletro$captureEntityUse(
            Player player, Entity target, InteractionHand hand, CallbackInfoReturnable<InteractionResult> callback) {
        solletro$entityUseStack = player.getItemInHand(hand).copy();
    }

    @Inject(method = "interact", at = @At("RETURN"))
    private void solletro$confirmEntityUse(
            Player player, Entity target, InteractionHand hand, CallbackInfoReturnable<InteractionResult> callback) {
        solletro$acceptedEntityUse(player, hand, callback.getReturnValue());
    }

    @Inject(method = "interactAt", at = @At("HEAD"))
    private void solletro$captureEntityUseAt(
            Player player,
            Entity target,
            EntityHitResult hit,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> callback) {
        solletro$entityUseStack = player.getItemInHand(hand).copy();
    }

    @Inject(method = "interactAt", at = @At("RETURN"))
    private void solletro$confirmEntityUseAt(
            Player player,
            Entity target,
            EntityHitResult hit,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> callback) {
        solletro$acceptedEntityUse(player, hand, callback.getReturnValue());
    }

    @Unique
    private void solletro$acceptedEntityUse(Player player, InteractionHand hand, InteractionResult result) {
        // A swinging world-interaction result takes the interact event and returns early. Anything
        // else falls through to the generic use check, and the stack is cleared on every path,
        // including for players that are not client players.
        if (player instanceof AbstractClientPlayer clientPlayer
                && (result != null
                        && result.shouldSwing()
                        && PlayerAnimationEngine.isWorldInteractionGesture(result))) {
            PlayerAnimationEngine.triggerUseItem(clientPlayer, hand, solletro$entityUseStack, "interact");
            solletro$entityUseStack = ItemStack.EMPTY;
            return;
        }
        if (player instanceof AbstractClientPlayer clientPlayer
                && ((result != null && result.consumesAction())
                        || PlayerAnimationEngine.isToolUseAttempt(
                                solletro$entityUseStack,
                                player.getMainHandItem(),
                                hand,
                                result))) {
            PlayerAnimationEngine.triggerUseItem(clientPlayer, hand, solletro$entityUseStack);
        }
        solletro$entityUseStack = ItemStack.EMPTY;
    }

    @Inject(method = "releaseUsingItem", at = @At("HEAD"))
    private void solletro$captureRelease(Player player, CallbackInfo callback) {
        ItemStack stack = player.getUseItem();
        if (player instanceof AbstractClientPlayer clientPlayer) {
            // A bow counts as shot after at least 3 ticks of drawing if the player has instant
            // build or a projectile; a trident needs at least 10 ticks. Both are checked at HEAD,
            // while the use item and its tick count are still set.
            boolean bowShot = stack.getItem() instanceof BowItem
                    && player.getTicksUsingItem() >= 3
                    && (player.getAbilities().instabuild
                            || !player.getProjectile(stack).isEmpty());
            boolean tridentShot = stack.is(Items.TRIDENT) && player.getTicksUsingItem() >= 10;
            if (bowShot || tridentShot) {
                PlayerAnimationEngine.triggerUseItem(clientPlayer, player.getUsedItemHand(), stack, "release");
            }
        }
    }
}
