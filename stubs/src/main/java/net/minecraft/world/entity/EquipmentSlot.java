package net.minecraft.world.entity;

/** Stand-in for Minecraft's equipment slots: the hands and the armour. */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
