/*
 * Finds where a rod's tip is drawn each frame and gives it to the hook line as its start point.
 * beginHeld and endHeld bracket a held-item render and mark the player and the stack. capture,
 * called while an item model is drawn, keeps the marked rod's tip in world space for that player.
 * lineStart then takes the tip out once. Static state ties these calls together, so capture does
 * something only between beginHeld and endHeld, and only for the same stack object.
 */
package solletro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import solletro.client.PlayerPoseState;

/**
 * Starts a fishing line at the tip of the rod as the avatar holds it, animated bones included:
 * while a held item is drawn, a rod's tip is found from the pose it is drawn with, and the line of
 * that player's hook starts there instead of at the vanilla hand position.
 */
public final class FishingRodLines {
    /** The rod's tip in its model's 0..1 box: the top corner the rod's texture runs to. */
    private static final Vector3f TIP = new Vector3f(1.0F, 1.0F, 0.5F);
    /**
     * Tips waiting for their line, at most one per player, removed when read; weak on the player.
     */
    private static final Map<Player, Vec3> TIPS = new WeakHashMap<>();
    private static AbstractClientPlayer holder;
    private static ItemStack shown = ItemStack.EMPTY;

    private FishingRodLines() {}

    /** Marks the held stack about to be drawn in the player's hand. */
    public static void beginHeld(PlayerPoseState state, AbstractClientPlayer player, HumanoidArm arm, ItemStack stack) {
        // A doll in an inventory screen is drawn outside the world, so it gets no holder and
        // leaves no tip.
        holder = AvatarRenderStateTracker.isGuiDoll(state) ? null : player;
        shown = stack;
    }

    public static void endHeld() {
        holder = null;
        shown = ItemStack.EMPTY;
    }

    /** Called as an item model is drawn: the marked rod's tip is kept, in world space. */
    public static void capture(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, BakedModel model) {
        // The stack must be the very object marked in beginHeld, not just an equal stack, so other
        // items drawn in the same render are ignored.
        if (holder == null || stack != shown || !(stack.getItem() instanceof FishingRodItem)) return;
        // A fresh stack seeded with the current matrix leaves the caller's poseStack untouched.
        PoseStack tip = new PoseStack();
        tip.mulPose(poseStack.last().pose());
        // The context picks the model's transform for the display being drawn, and leftHand
        // mirrors it.
        FishingRodAnchor.applyBakedItemTransform(tip, model.getTransforms().getTransform(context), leftHand);
        // The level is drawn relative to the camera, so the camera's position makes it a world point.
        Vector3f at = tip.last().pose().transformPosition(TIP, new Vector3f());
        TIPS.put(holder, Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().add(at.x, at.y, at.z));
    }

    /** Where the player's line starts: the rod tip drawn this frame, once, else the vanilla hand position. */
    public static Vec3 lineStart(Player player, Vec3 hand) {
        // remove makes each tip serve a single line, so a frame that draws no rod falls back to
        // the hand and does not reuse an old tip.
        Vec3 tip = TIPS.remove(player);
        return tip != null ? tip : hand;
    }
}
