package net.minecraft.world.inventory;

/** Stand-in for Minecraft's player inventory menu: the 27 slots of the inventory, then the 9 of the hotbar below them. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() {
        // Menu index 0 is the first inventory slot here, while Minecraft's menu puts the crafting
        // and armor slots first, so its inventory starts at 9.
        for (int i = 0; i < 36; i++) addSlot(new Slot(8 + i % 9 * 18, i < 27 ? 84 + i / 9 * 18 : 142));
    }
}
