package org.lwjgl.opengl;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for LWJGL's OpenGL 1.1 calls. There is no GL context here: the state the project sets
 * and reads is kept in a table, so what is set can be read back.
 */
public class GL11 {
    public static final int GL_LEQUAL = 0x0203;
    public static final int GL_LESS = 0x0201;
    public static final int GL_DEPTH_FUNC = 0x0B74;
    public static final int GL_TEXTURE_2D = 0x0DE1;
    static final Map<Integer, Integer> STATE = new HashMap<>(Map.of(GL_DEPTH_FUNC, GL_LESS));

    public static int glGetInteger(int name) {
        // Names never set read 0, while real GL reports its actual state for each.
        return STATE.getOrDefault(name, 0);
    }

    public static void glDepthFunc(int function) {
        STATE.put(GL_DEPTH_FUNC, function);
    }
}
