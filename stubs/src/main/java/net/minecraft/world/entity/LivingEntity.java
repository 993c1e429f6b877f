package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's living entity: body and head yaw with their previous values, the limb
 * swing, and the arm swing. The body turns toward the head when the head turns too far from it.
 */
public abstract class LivingEntity extends Entity {
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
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
        // travel while walking.
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        if (moved > 0.01F) yBodyRot = Mth.rotLerp(0.3F, yBodyRot, yHeadRot);
        float off = Mth.wrapDegrees(yHeadRot - yBodyRot);
        if (Math.abs(off) > 50.0F) yBodyRot = yHeadRot - Math.signum(off) * 50.0F;
        walkAnimation.update(Math.min(moved * 4.0F, 1.0F), 0.4F);
        if (hurtTime > 0) hurtTime--;
        oAttackAnim = attackAnim;
        if (swinging) {
            swingTime++;
            if (swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        }
        attackAnim = swinging ? swingTime / 6.0F : 0.0F;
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

    public float getScale() {
        return 1.0F;
    }

    public boolean isBaby() {
        return false;
    }

    /** The stand-in has no elytra, so no entity glides. */
    public boolean isFallFlying() {
        return false;
    }

    /** The stand-in's levels hold no ladders or vines. */
    public boolean onClimbable() {
        return false;
    }
}
