/*
 * Changes which items the held-item layer draws in a player's hands, and how it draws them. Both
 * hand getters in render are wrapped. While the spatial GUI owns the camera and poses the avatar,
 * they return stacks chosen through SpatialGuiCompat.showHand. Each item draw in renderArmWithItem
 * is also wrapped: non-players pass through unchanged, and players whose equipped items the
 * spatial GUI hides get a size-normalised static render. Every other player gets the animated item
 * pose, delayed hand-swap stacks and fishing-line bookkeeping, and the local shoulder-camera
 * player also gets map rendering.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.PlayerAnimationEngine;
import solletro.client.PlayerPoseState;
import solletro.client.camera.ShoulderCameraController;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.map.MapViewState;
import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.FishingRodAnchor;
import solletro.client.render.FishingRodLines;
import solletro.client.render.HeldItemAnimation;

@Mixin(ItemInHandLayer.class)
public abstract class ItemInHandLayerMixin {

    @WrapOperation(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;getMainHandItem()Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack solletro$getMainHandItem(LivingEntity entity, Operation<ItemStack> original) {
        // The same three checks decide the stack choice in solletro$item, so the stack returned
        // here arrives there as defaultItem and is drawn unchanged.
        if (entity instanceof AbstractClientPlayer player
                && SpatialGuiCompat.ownsCamera()
                && SpatialGuiCompat.posesAvatar(player)) {
            return solletro$spatialStack(player, player.getMainArm());
        }
        return original.call(entity);
    }

    @WrapOperation(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;getOffhandItem()Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack solletro$getOffhandItem(LivingEntity entity, Operation<ItemStack> original) {
        if (entity instanceof AbstractClientPlayer player
                && SpatialGuiCompat.ownsCamera()
                && SpatialGuiCompat.posesAvatar(player)) {
            // The off hand is the arm opposite the main arm, so a left-handed player's off-hand
            // item is read from the right-hand slot of the pose state.
            return solletro$spatialStack(player, player.getMainArm().getOpposite());
        }
        return original.call(entity);
    }

    /**
     * Builds a throwaway pose state that holds the player's real items by side, lets the spatial
     * GUI replace them, and returns the stack on the requested arm. For a left-handed player, left
     * holds the main-hand item and right holds the off-hand item, so asking for RIGHT yields the
     * off-hand stack unless showHand changed it.
     */
    private static ItemStack solletro$spatialStack(AbstractClientPlayer player, HumanoidArm arm) {
        PlayerPoseState state = new PlayerPoseState();
        boolean leftMain = player.getMainArm() == HumanoidArm.LEFT;
        state.leftHandItemStack = leftMain ? player.getMainHandItem() : player.getOffhandItem();
        state.rightHandItemStack = leftMain ? player.getOffhandItem() : player.getMainHandItem();
        SpatialGuiCompat.showHand(player, state);
        return arm == HumanoidArm.LEFT ? state.leftHandItemStack : state.rightHandItemStack;
    }

    @WrapOperation(
            method = "renderArmWithItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"))
    private void solletro$item(
            ItemInHandRenderer instance,
            LivingEntity entity,
            ItemStack defaultItem,
            ItemDisplayContext namedContext,
            boolean leftHand,
            PoseStack poseStack,
            MultiBufferSource multiBufferSource,
            int light,
            Operation<Void> original) {
        // Only client players have the pose data used below; other entities get the vanilla item
        // draw with their own arguments.
        if (!(entity instanceof AbstractClientPlayer player)) {
            original.call(
                    instance,
                    entity,
                    defaultItem,
                    namedContext,
                    leftHand,
                    poseStack,
                    multiBufferSource,
                    light);
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (SpatialGuiCompat.hidesEquippedItems(player)) {
            // Shrink large items to a fixed display radius, then enlarge uniformly.
            ItemRenderer renderer = minecraft.getItemRenderer();
            // The same seed feeds getModel and renderStatic, so the model that is measured and the
            // model that is drawn resolve the same random variant.
            int seed = player.getId() + namedContext.ordinal();
            BakedModel model = renderer.getModel(defaultItem, player.level(), null, seed);
            // This fresh stack holds only the item's display transform, so the radius is measured
            // in display space, apart from the caller's pose.
            PoseStack pose = new PoseStack();
            FishingRodAnchor.applyBakedItemTransform(
                    pose, model.getTransforms().getTransform(namedContext), leftHand);
            float radius = solletro$displayRadius(model, pose);
            // Worked cases: a radius of 0.36 gives 0.18 / 0.36 = 0.5, then 0.8 after the 1.6
            // factor. A radius of 0.1, zero or non-finite keeps 1.0 and ends at 1.6.
            float scale = Float.isFinite(radius) && radius > 0.18f ? 0.18f / radius : 1.0f;
            scale *= 1.6f;
            // Push and pop sit in try/finally, so the caller's pose stack stays balanced even if
            // the static render throws.
            poseStack.pushPose();
            try {
                poseStack.scale(scale, scale, scale);
                renderer.renderStatic(
                        null,
                        defaultItem,
                        namedContext,
                        leftHand,
                        poseStack,
                        multiBufferSource,
                        player.level(),
                        light,
                        OverlayTexture.NO_OVERLAY,
                        seed);
            } finally {
                poseStack.popPose();
            }
            return;
        }
        // The cast expects the dispatcher's renderer for a player to be a PlayerRenderer; its
        // model and this frame's partial tick select the tracked pose state.
        PlayerModel<?> model = ((PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(player)).getModel();
        PlayerPoseState state = AvatarRenderStateTracker.stateFor(
                player,
                model,
                minecraft.getTimer().getGameTimeDeltaPartialTick(true));
        HumanoidArm itemArm = leftHand ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        // A pending hand swap may keep showing the previous item for a while.
        ItemStack delayed = PlayerAnimationEngine.delayedHandSwapVisual(player, itemArm);
        // Priority: the spatial GUI's defaultItem first, then a pending swap stack, then the pose
        // state's stack for the hand being drawn.
        ItemStack shown = (SpatialGuiCompat.ownsCamera() && SpatialGuiCompat.posesAvatar(player))
                ? defaultItem
                : delayed != null
                ? delayed
                : leftHand
                ? state.leftHandItemStack
                : state.rightHandItemStack;
        HeldItemAnimation.apply(
                poseStack,
                PlayerAnimationEngine.avatarItemPose(
                        player, leftHand ? "left_item" : "right_item"));
        // The endHeld call in the finally block pairs with this beginHeld, so the fishing-line
        // state never outlives this item draw, even when rendering throws.
        FishingRodLines.beginHeld(state, player, itemArm, shown);
        try {
            // Filled maps held by the local player under the shoulder camera go through
            // vanilla's map renderer; everything else renders as usual.
            if (minecraft.player == player
                    && ShoulderCameraController.isActive()
                    && MapViewState.isFilledMap(shown)) {
                ((ItemInHandRendererAccessor) instance)
                        .solletro$map(poseStack, multiBufferSource, light, shown);
            } else {
                original.call(
                        instance,
                        entity,
                        shown,
                        namedContext,
                        leftHand,
                        poseStack,
                        multiBufferSource,
                        light);
            }
        } finally {
            FishingRodLines.endHeld();
        }
    }

    /** Largest vertex distance from the origin in the item's display space. */
    private static float solletro$displayRadius(BakedModel model, PoseStack display) {
        // The fixed seed is reset before each face, so quad selection is the same on every call.
        RandomSource random = RandomSource.create(42L);
        Vector3f point = new Vector3f();
        float maxSq = 0f;
        Direction[] dirs = Direction.values();
        // d runs one past the last direction, and that final pass uses a null face to gather the
        // quads that are not bound to any side.
        for (int d = 0; d <= dirs.length; d++) {
            random.setSeed(42L);
            for (BakedQuad quad : model.getQuads(null, d == dirs.length ? null : dirs[d], random)) {
                int[] data = quad.getVertices();
                // Each quad packs four vertices evenly in the int array, and the first three ints
                // of each vertex are the float bits of x, y and z.
                int stride = data.length / 4;
                for (int v = 0; v < 4; v++) {
                    int b = v * stride;
                    point.set(
                            Float.intBitsToFloat(data[b]),
                            Float.intBitsToFloat(data[b + 1]),
                            Float.intBitsToFloat(data[b + 2]));
                    display.last().pose().transformPosition(point);
                    maxSq = Math.max(maxSq, point.lengthSquared());
                }
            }
        }
        // A model with no quads, or whose vertices all land on the origin, falls back to the eight
        // corners of the unit cube put through the same transform.
        if (maxSq == 0f) {
            for (int c = 0; c < 8; c++) {
                point.set(c & 1, (c >> 1) & 1, (c >> 2) & 1);
                display.last().pose().transformPosition(point);
                maxSq = Math.max(maxSq, point.lengthSquared());
            }
        }
        return (float) Math.sqrt(maxSq);
    }
}
