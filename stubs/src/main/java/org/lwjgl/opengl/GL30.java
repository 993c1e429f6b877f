package org.lwjgl.opengl;

/** Stand-in for LWJGL's OpenGL 3.0 framebuffer calls: the bindings are kept, as GL11 keeps its state. */
public class GL30 extends GL11 {
    public static final int GL_READ_FRAMEBUFFER = 0x8CA8;
    public static final int GL_DRAW_FRAMEBUFFER = 0x8CA9;
    public static final int GL_FRAMEBUFFER = 0x8D40;
    public static final int GL_READ_FRAMEBUFFER_BINDING = 0x8CAA;
    public static final int GL_DRAW_FRAMEBUFFER_BINDING = 0x8CA6;
    public static final int GL_COLOR_ATTACHMENT0 = 0x8CE0;

    public static void glBindFramebuffer(int target, int framebuffer) {
        // Any other target binds both, as GL_FRAMEBUFFER does, while real GL rejects an unknown
        // target.
        if (target != GL_DRAW_FRAMEBUFFER) STATE.put(GL_READ_FRAMEBUFFER_BINDING, framebuffer);
        if (target != GL_READ_FRAMEBUFFER) STATE.put(GL_DRAW_FRAMEBUFFER_BINDING, framebuffer);
    }

    /** Attaches a texture to the bound framebuffer; there are no textures to attach here. */
    public static void glFramebufferTexture2D(int target, int attachment, int textureTarget, int texture, int level) {}
}
