package net.minecraft.world.level.dimension;

/** Stand-in for Minecraft's dimension type: only whether the dimension's sun stands still. */
public record DimensionType(boolean hasFixedTime) {
    public static final DimensionType OVERWORLD = new DimensionType(false);
}
