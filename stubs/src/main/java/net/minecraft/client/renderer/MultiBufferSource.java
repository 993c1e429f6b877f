package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's buffer source. There is no GPU here: a buffer source records the
 * vertices handed to it per render type, and each flush adds them to the frame's draw log, with the
 * state its render type set up to draw them, which the stand-in client clears when a frame begins.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * The builder is ignored here; each source records into its own lists.
     */
    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource();
    }

    /** One recorded vertex. */
    record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                  float normalX, float normalY, float normalZ) {}

    /** The vertices drawn with one render type in one flush, and the render state they were drawn under. */
    record Batch(RenderType type, List<Vertex> vertices, RenderSystem.State state) {}

    /** A buffer source that records its vertices and logs them when flushed. */
    class BufferSource implements MultiBufferSource {
        private static final List<Batch> DRAWN = new ArrayList<>();

        private final Map<RenderType, Recorder> pending = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type, key -> new Recorder());
        }

        public void endBatch() {
            for (Map.Entry<RenderType, Recorder> entry : pending.entrySet()) entry.getValue().flush(entry.getKey());
            pending.clear();
        }

        /** What has been drawn since the frame began, in the order it was flushed. */
        public static List<Batch> drawn() {
            return Collections.unmodifiableList(DRAWN);
        }

        /** Starts a new frame's draw log. */
        public static void clearDrawn() {
            DRAWN.clear();
        }
    }

    /** Records vertices as they are built. */
    final class Recorder implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();
        private float x, y, z, u, v, normalX, normalY, normalZ;
        private int color = -1, overlay, light;
        private boolean open;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            close();
            this.x = x;
            this.y = y;
            this.z = z;
            open = true;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            overlay = u | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            light = u | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            normalX = x;
            normalY = y;
            normalZ = z;
            return this;
        }

        /**
         * Elements not set on a vertex keep the previous vertex's values here, except colour,
         * which resets to white; the game's buffer builder throws on a vertex missing an element
         * of its format.
         */
        private void close() {
            if (open) vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ));
            open = false;
            color = -1;
        }

        void flush(RenderType type) {
            close();
            if (!vertices.isEmpty()) {
                type.setupRenderState();
                BufferSource.DRAWN.add(new Batch(type, List.copyOf(vertices), RenderSystem.state()));
                type.clearRenderState();
            }
            vertices.clear();
        }
    }
}
