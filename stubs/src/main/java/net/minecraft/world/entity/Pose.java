package net.minecraft.world.entity;

/** Stand-in for Minecraft's entity pose. */
public enum Pose {
    STANDING,
    SLEEPING,
    SWIMMING,
    SPIN_ATTACK,
    FALL_FLYING,
    CROUCHING
}
