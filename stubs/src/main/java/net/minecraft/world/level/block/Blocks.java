package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;

/** Stand-in for Minecraft's block list: the blocks the stand-in levels use, and the tags they are in. */
public class Blocks {
    /**
     * These blocks are not registered, unlike Minecraft's; only their tags are set here.
     */
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();
    public static final Block LEVER = new LeverBlock();
    public static final Block OAK_FENCE = new Block();
    public static final Block LADDER = new Block();

    static {
        BuiltInRegistries.BLOCK.tag(BlockTags.FENCES).add(OAK_FENCE);
        BuiltInRegistries.BLOCK.tag(BlockTags.CLIMBABLE).add(LADDER);
    }
}
