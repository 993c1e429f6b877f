package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's vertex formats: the one the project names. */
public class DefaultVertexFormat {
    /** An entity's vertex: position, colour, texture, overlay, light and normal. */
    public static final VertexFormat NEW_ENTITY = new VertexFormat();
}
