package com.mojang.blaze3d.vertex;

/**
 * Stand-in for Minecraft's vertex format: which attributes a vertex carries and how vertices join. The stand-in's
 * buffers record every attribute of every vertex, so a format here carries nothing more than its identity.
 */
public class VertexFormat {
    VertexFormat() {}

    /** How the vertices of a batch join into shapes. */
    public enum Mode {
        /** Each four vertices are one quad. */
        QUADS
    }
}
