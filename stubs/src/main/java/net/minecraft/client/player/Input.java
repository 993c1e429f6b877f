package net.minecraft.client.player;

/** Stand-in for Minecraft's movement input of the local player: which way it is pushed, and whether it jumps. */
public class Input {
    public boolean up;
    public boolean down;
    public boolean jumping;
}
