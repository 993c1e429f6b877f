package net.minecraft.world.level.block;

/** Stand-in for Minecraft's block list: the blocks the stand-in levels use. */
public class Blocks {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();
    public static final Block LEVER = new LeverBlock();
}
