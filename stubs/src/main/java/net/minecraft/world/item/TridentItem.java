package net.minecraft.world.item;

/** Stand-in for Minecraft's trident: raised to throw while held in use. It is not thrown here. */
public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
