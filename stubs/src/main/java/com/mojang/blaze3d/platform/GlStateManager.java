package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's GL state manager: the blend factors the project names. */
public class GlStateManager {
    /** How much of the drawn colour is blended in. */
    public enum SourceFactor {
        SRC_ALPHA
    }

    /** How much of the colour already in the frame stays. */
    public enum DestFactor {
        ONE,
        ONE_MINUS_SRC_ALPHA
    }
}
