package net.minecraft.world.entity;

import net.minecraft.util.Mth;

/** Stand-in for Minecraft's limb swing state: a speed easing toward how fast the entity moves, and the distance walked. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float targetSpeed, float rate) {
        speedOld = speed;
        speed += (targetSpeed - speed) * rate;
        position += speed;
    }

    public float speed(float partialTick) {
        return Math.min(Mth.lerp(partialTick, speedOld, speed), 1.0F);
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }

    public float speed() {
        return speed;
    }
}
