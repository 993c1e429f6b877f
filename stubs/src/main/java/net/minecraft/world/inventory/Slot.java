package net.minecraft.world.inventory;

/** Stand-in for Minecraft's menu slot: where it sits in the screen's image. */
public class Slot {
    public final int x;
    public final int y;

    public Slot(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean isActive() {
        return true;
    }
}
