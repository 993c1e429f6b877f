package net.minecraft.world.entity;

/** Stand-in for Minecraft's equipment slots: the hands and the chest. */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    /**
     * Minecraft also has the head, legs and feet slots, which this stub leaves out.
     */
    CHEST
}
