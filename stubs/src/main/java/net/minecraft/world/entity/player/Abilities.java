package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's player abilities: flight allowed, flying now, creative building. */
public class Abilities {
    public boolean mayfly;
    public boolean flying;
    public boolean instabuild;
}
