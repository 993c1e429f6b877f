package net.minecraft.client.renderer.block.model;

/** Stand-in for Minecraft's baked quad: four vertices, each its position as three float bits. */
public class BakedQuad {
    /**
     * The game's quads carry eight ints per vertex.
     */
    private final int[] vertices;

    public BakedQuad(int[] vertices) {
        this.vertices = vertices;
    }

    public int[] getVertices() {
        return vertices;
    }
}
