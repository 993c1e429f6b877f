/*
 * Fills one render's view of a player in extract, interpolating position, rotations and walk
 * animation at the frame's partial tick. The same call also writes the matching riding, crouching,
 * attack and arm-pose flags onto the model so that posing sees them. The FacePose getters expose
 * some of those fields to face rendering. The fields are public and mutable, so extract must run
 * before the model is posed. PlayerAnimationEngine.finishExternalPose recovers the partial tick
 * from ageInTicks.
 */
package solletro.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import solletro.client.compat.SpatialGuiCompat;
import solletro.client.face.api.FacePose;

/**
 * What one render of a player reads from it, extracted once for the frame so that the body model,
 * its layers, the held items and the face all see the same values. Compared by identity: each
 * render has its own.
 */
public class PlayerPoseState implements FacePose {
    public double x;
    public double y;
    public double z;
    public float bodyRot;
    /** Head yaw relative to the body, in degrees. */
    public float yRot;
    /**
     * Pitch, taken from getViewXRot at the partial tick.
     */
    public float xRot;
    /**
     * Whole ticks plus the fraction: a tickCount of 40 at partial tick 0.5 gives 40.5.
     */
    public float ageInTicks;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    /**
     * Starts at unit scale until extract reads the player's own scale.
     */
    public float scale = 1.0F;
    public ItemStack leftHandItemStack = ItemStack.EMPTY;
    public ItemStack rightHandItemStack = ItemStack.EMPTY;
    public HumanoidModel.ArmPose leftArmPose = HumanoidModel.ArmPose.EMPTY;
    public HumanoidModel.ArmPose rightArmPose = HumanoidModel.ArmPose.EMPTY;
    public boolean isUsingItem;
    public boolean isSpectator;
    public boolean isInvisible;
    public boolean isInvisibleToPlayer;
    public ResourceLocation skinTexture;

    /**
     * Reads the player at the partial tick as the player renderer does, and gives the model the
     * properties the renderer sets before posing it.
     */
    public void extract(AbstractClientPlayer player, PlayerModel<?> model, float partialTick) {
        x = Mth.lerp(partialTick, player.xOld, player.getX());
        y = Mth.lerp(partialTick, player.yOld, player.getY());
        z = Mth.lerp(partialTick, player.zOld, player.getZ());
        bodyRot = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        // Wrapped into -180..180: a body at 350 and a head at 10 give -340, which wraps to 20.
        yRot = Mth.wrapDegrees(Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot) - bodyRot);
        xRot = player.getViewXRot(partialTick);
        ageInTicks = player.tickCount + partialTick;
        // A rider or a dead player does not swing its legs.
        boolean walking = !player.isPassenger() && player.isAlive();
        walkAnimationPos = walking ? player.walkAnimation.position(partialTick) : 0.0F;
        walkAnimationSpeed = walking ? player.walkAnimation.speed(partialTick) : 0.0F;
        scale = player.getScale();
        boolean leftMain = player.getMainArm() == HumanoidArm.LEFT;
        // Sorted by the main arm, so a left-handed player's main-hand item becomes the left hand's
        // item.
        leftHandItemStack = leftMain ? player.getMainHandItem() : player.getOffhandItem();
        rightHandItemStack = leftMain ? player.getOffhandItem() : player.getMainHandItem();
        // Only EMPTY or ITEM is set here, from whether the hand holds anything.
        leftArmPose = leftHandItemStack.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        rightArmPose = rightHandItemStack.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        isUsingItem = player.isUsingItem();
        isSpectator = player.isSpectator();
        isInvisible = player.isInvisible();
        // Judged against the local player, who is the one viewing.
        isInvisibleToPlayer = player.isInvisibleTo(Minecraft.getInstance().player);
        skinTexture = player.getSkin().texture();
        // These model flags mirror what the renderer sets, so vanilla's posing sees the same state
        // as this object.
        model.riding = player.isPassenger();
        model.young = player.isBaby();
        model.crouching = player.isCrouching();
        model.attackTime = player.getAttackAnim(partialTick);
        model.leftArmPose = leftArmPose;
        model.rightArmPose = rightArmPose;
        // While Spatial GUI shows a panel, the local avatar's body turns to the panel's yaw.
        SpatialGuiCompat.alignBody(player, this, partialTick);
    }

    @Override
    public boolean isSpectator() {
        return isSpectator;
    }

    @Override
    public ResourceLocation skinTexture() {
        return skinTexture;
    }

    @Override
    public boolean isInvisibleToPlayer() {
        return isInvisibleToPlayer;
    }

    @Override
    public boolean isInvisible() {
        return isInvisible;
    }

    @Override
    public float ageInTicks() {
        return ageInTicks;
    }
}
