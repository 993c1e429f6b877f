package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's living entity: body and head yaw with their previous values, the limb
 * swing, and the arm swing. The body turns toward the head when the head turns too far from it.
 * It holds items in its hands and chest slot, and uses the item of one hand for up to the
 * item's use duration, ticking down while it is held in use. It glides in the fall-flying pose
 * until it touches the ground, and climbs while its feet are in a climbable block.
 */
public abstract class LivingEntity extends Entity {
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public boolean swinging;
    public int swingTime;
    public float attackAnim;
    public float oAttackAnim;
    /** Ticks left of the flash after a hit; nothing in the stand-in's levels deals damage. */
    public int hurtTime;

    protected LivingEntity(Level level) {
        super(level);
    }

    @Override
    public void tick() {
        double dx = getX() - xo;
        double dz = getZ() - zo;
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        yHeadRot = getYRot();
        // The body follows the head once it is more than 50 degrees off, and faces the way of
        // travel while walking; a rider's body stays where its seat turns it.
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        if (!isPassenger()) {
            if (moved > 0.01F) yBodyRot = Mth.rotLerp(0.3F, yBodyRot, yHeadRot);
            float off = Mth.wrapDegrees(yHeadRot - yBodyRot);
            if (Math.abs(off) > 50.0F) yBodyRot = yHeadRot - Math.signum(off) * 50.0F;
        }
        walkAnimation.update(Math.min(moved * 4.0F, 1.0F), 0.4F);
        if (hurtTime > 0) hurtTime--;
        oAttackAnim = attackAnim;
        if (swinging) {
            swingTime++;
            // A swing always lasts six ticks here, while Minecraft shortens it with Haste and
            // lengthens it with Mining Fatigue.
            if (swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        }
        attackAnim = swinging ? swingTime / 6.0F : 0.0F;
        // Gliding is read from the pose in this stub, while Minecraft keeps it in a separate
        // entity flag.
        if (isFallFlying() && onGround()) setPose(Pose.STANDING);
        // A use stops when its item leaves the hand, and is let go when its duration runs out.
        if (isUsingItem()) {
            // When the duration runs out, this stub lets go of the item through releaseUsing,
            // while Minecraft completes the use instead and calls the item's finishUsingItem, as
            // eating does.
            if (!ItemStack.isSameItem(getItemInHand(usedHand), useItem)) stopUsingItem();
            else if (--useItemRemaining <= 0) releaseUsingItem();
        }
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm mainArm) {
        this.mainArm = mainArm;
    }

    /** Starts using the hand's item, for up to its use duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    /** Lets go of the item in use, which may act on how long it was held. */
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public void swing(InteractionHand hand) {
        // The hand is ignored here, while Minecraft records it as the swinging arm.
        swing();
    }

    public void swing() {
        swinging = true;
        swingTime = -1;
    }

    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) delta += 1.0F;
        return oAttackAnim + delta * partialTick;
    }

    @Override
    public boolean isPickable() {
        return isAlive();
    }

    public boolean isSleeping() {
        return getPose() == Pose.SLEEPING;
    }

    /** A riptide trident's spin. */
    public boolean isAutoSpinAttack() {
        return getPose() == Pose.SPIN_ATTACK;
    }

    public float getScale() {
        // The scale is fixed at 1 in this stub, while Minecraft takes it from the scale attribute.
        return 1.0F;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean isFallFlying() {
        return getPose() == Pose.FALL_FLYING;
    }

    /** Whether the block at the feet is in the climbable tag (a ladder). */
    public boolean onClimbable() {
        // Only the block at the feet is checked here, while Minecraft also counts an open trapdoor
        // above a ladder.
        return !isSpectator() && level().getBlockState(BlockPos.containing(getX(), getY(), getZ())).is(BlockTags.CLIMBABLE);
    }
}
