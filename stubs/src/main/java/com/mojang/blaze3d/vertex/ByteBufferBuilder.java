package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's native vertex memory: the recording buffer sources need none. */
public class ByteBufferBuilder implements AutoCloseable {
    /**
     * The capacity is ignored in this stub, while Minecraft reserves that much native memory.
     */
    public ByteBufferBuilder(int capacity) {}

    @Override
    public void close() {}
}
