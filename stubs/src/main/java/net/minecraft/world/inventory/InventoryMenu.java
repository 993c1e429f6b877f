package net.minecraft.world.inventory;

/** Stand-in for Minecraft's player inventory menu. */
public class InventoryMenu extends AbstractContainerMenu {}
