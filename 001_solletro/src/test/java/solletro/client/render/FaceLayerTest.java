/*
 * Exercises the face drawn over player heads. A RemotePlayer gets a generated 64×64 skin whose
 * face pixels carry FaceMarker marks. The tests read the batches the last frame flushed to check
 * where the face, pupils and lids land, how invisibility and spectator mode change the drawing,
 * and that a glowing style adds a final effects pass. That pass uses the eyes shader, and the
 * render state is restored after it. start, drawn, span and the constants are package-visible so
 * FaceModsTest and FacesOffTest can reuse them. start leaves the client as
 * Minecraft.getInstance(), which the tests use afterwards.
 */
package solletro.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Path;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.MultiBufferSource.Vertex;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solletro.client.face.FaceMarker;
import solletro.client.face.FaceStyle;
import solletro.client.face.NativePixels;

class FaceLayerTest {
    static final ResourceLocation SKIN = ResourceLocation.withDefaultNamespace("skins/face");
    static final ResourceLocation EFFECTS = ResourceLocation.fromNamespaceAndPath("punchy_moves", "textures/face/fx.png");
    static final ResourceLocation MARKS = ResourceLocation.fromNamespaceAndPath("punchy_moves", "textures/face/marks.png");
    /** One model pixel of a player in blocks. */
    static final float PX = 0.9375F / 16.0F;
    /** A style whose eyes glow (bloom) and whose face lies on the hat layer. */
    static final FaceStyle BLOOM = new FaceStyle(new FaceStyle.Light(0, 1, 1f, 1f, 1f, 1f, -1, -1),
            new FaceStyle.Light(0, 1, 1f, 1f, 1f, 1f, -1, -1), 1f, false, false, "off", 0xFFFFFF, -1, true, true, true, -1, -1);

    @TempDir
    Path dir;

    /**
     * Starts the client with another player three blocks ahead facing the camera, its head turned
     * {@code turn} degrees to its right, in a skin rigged with three-wide eyes on face row 3 (pupils
     * in the middle) and the style.
     */
    static RemotePlayer start(Path dir, FaceStyle style, float turn) throws Exception {
        Minecraft minecraft = Main.start(dir);
        RemotePlayer other = new RemotePlayer(minecraft.level, "Other");
        // A yaw of 180 faces the camera, and turn is added on top. Body yaw is pinned at 180, so
        // only the head shows the turn.
        other.moveTo(0.5, 0.0, 3.5, 180.0F + turn, 0.0F);
        other.yBodyRot = other.yBodyRotO = 180.0F;
        minecraft.level.addEntity(other);
        int[] argb = new int[64 * 64], marks = new int[64];
        // Only the top 16 rows' left 32 columns, the head region, get the tone. The hat region to
        // their right stays fully transparent.
        for (int i = 0; i < 16 * 64; i++) argb[i] = i % 64 < 32 ? 0xFFC8966E : 0;
        // marks is an 8×8 face grid indexed row·8 + col, and the face starts at pixel (8, 8). So
        // index 24 + c is face row 3, column c, and pixel (8 + c, 11): c = 5 gives mark 29 and
        // pixel (13, 11).
        for (int c : new int[] {0, 2, 5, 7}) {
            marks[24 + c] = FaceMarker.EYE;
            argb[11 * 64 + 8 + c] = 0xFFFFFFFF;
        }
        // Marks 25 and 30 (columns 1 and 6) make the pupils, the middle of each three-wide eye,
        // and the same columns on the skin, x 9 and 14, get the blue.
        marks[25] = marks[30] = FaceMarker.PUPIL;
        argb[11 * 64 + 9] = argb[11 * 64 + 14] = 0xFF2040C0;
        // The marks and style are written into the ARGB pixels before the image is built, so the
        // texture itself carries the rig.
        FaceMarker.write(argb, 64, 64, marks, style);
        NativeImage image = new NativeImage(64, 64, false);
        // Each ARGB pixel passes through NativePixels.abgr before setPixelRGBA. The index gives x
        // = i % 64 and y = i / 64.
        for (int i = 0; i < argb.length; i++) image.setPixelRGBA(i % 64, i / 64, NativePixels.abgr(argb[i]));
        minecraft.getTextureManager().register(SKIN, new DynamicTexture(image));
        other.setSkin(new PlayerSkin(SKIN, PlayerSkin.Model.WIDE));
        return other;
    }

    /** The vertices drawn in the last frame with this render type and texture. */
    static List<Vertex> drawn(String type, ResourceLocation texture) {
        // Every matching batch is merged. The render type name must match exactly, and the texture
        // is compared by equals.
        return MultiBufferSource.BufferSource.drawn().stream()
                .filter(batch -> batch.type().name().equals(type) && texture.equals(batch.type().texture()))
                .flatMap(batch -> batch.vertices().stream()).toList();
    }

    /** How far the vertices reach along x (or y) from least to most. */
    static float span(List<Vertex> vertices, boolean y) {
        double[] values = vertices.stream().mapToDouble(v -> y ? v.y() : v.x()).sorted().toArray();
        // An empty list spans 0 rather than failing, so a frame with no lids counts as not shut.
        return values.length == 0 ? 0f : (float) (values[values.length - 1] - values[0]);
    }

    private static float middle(List<Vertex> vertices) {
        DoubleSummaryStatistics x = vertices.stream().mapToDouble(Vertex::x).summaryStatistics();
        // The midpoint of the x extent is used, not the mean, so the number of vertices on each
        // side does not move it.
        return (float) (x.getMin() + x.getMax()) / 2f;
    }

    @Test
    void theFaceIsDrawnOnTheHeadItsPupilsFollowAHeadTurnAndABlinkClosesItsLids() throws Exception {
        RemotePlayer other = start(dir, FaceStyle.PLAIN, 40f);
        float[] gaze = new float[2];
        boolean shut = false, open = false;
        for (int turn = 0; turn < 2; turn++) {
            // Turned to its right, towards +x, then to its left.
            other.setYRot(turn == 0 ? 220.0F : 140.0F);
            // Sixty ticks at each turn are run. shut and open each need to be seen only once
            // across both turns.
            for (int tick = 0; tick < 60; tick++) {
                Minecraft.getInstance().runTicks(1);
                List<Vertex> face = drawn("entity_cutout_no_cull", SKIN), lids = drawn("entity_cutout_no_cull", MARKS);
                // Drawn on the head: its middle is 3 blocks ahead at about eye height.
                assertTrue(face.stream().allMatch(v -> Math.hypot(Math.hypot(v.x(), v.y()), v.z() - 3.0) < 0.4), face.toString());
                // The pupils are the pieces that sample a run of the skin, the whites one point.
                List<Vertex> pupils = IntStream.range(0, face.size())
                        .filter(i -> face.get(i / 4 * 4).u() != face.get(i / 4 * 4 + 2).u()).mapToObj(face::get).toList();
                // Only the last frame that drew pupils sets gaze: the pupils' offset in x from the
                // face's middle.
                if (!pupils.isEmpty()) gaze[turn] = middle(pupils) - middle(face);
                // The lids count as shut when they cover more than 0.99 px vertically, a full
                // texel row.
                shut |= span(lids, true) > 0.99f * PX;
                // A frame with a face but no lid quads counts as open.
                open |= lids.isEmpty() && !face.isEmpty();
            }
        }
        // Turned towards +x, the pupils must sit over 0.15 px right of the face's middle; turned
        // the other way, over 0.15 px left.
        assertTrue(gaze[0] > 0.15f * PX && gaze[1] < -0.15f * PX, gaze[0] / PX + " " + gaze[1] / PX);
        assertTrue(shut && open);
    }

    @Test
    void anInvisiblePlayerIsAGhostToASpectatorAndASpectatorHasNoFace() throws Exception {
        RemotePlayer other = start(dir, FaceStyle.PLAIN, 40f);
        other.setInvisible(true);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.runTicks(10);
        // While the viewer is no spectator, the invisible player draws nothing translucent with
        // its skin.
        assertTrue(drawn("entity_translucent", SKIN).isEmpty());
        // Marking the local player's own entry as spectator makes the viewer a spectator.
        minecraft.getConnection().addPlayer(new PlayerInfo(minecraft.player.getUUID(), GameType.SPECTATOR));
        minecraft.runTicks(1);
        List<Vertex> ghost = drawn("entity_translucent", SKIN);
        assertFalse(ghost.isEmpty());
        // Alpha is the colour's top byte. Every ghost vertex carries 38 of 255, about 15% opacity.
        assertTrue(ghost.stream().allMatch(v -> v.color() >>> 24 == 38));
        minecraft.getConnection().addPlayer(new PlayerInfo(other.getUUID(), GameType.SPECTATOR));
        minecraft.runTicks(1);
        // Once the other player is a spectator too, no translucent batch with its skin is drawn.
        assertTrue(drawn("entity_translucent", SKIN).isEmpty());
    }

    @Test
    void aGlowingStyleDrawsItsEffectsOnceTheLevelIsDrawn() throws Exception {
        start(dir, BLOOM, 0f);
        Minecraft.getInstance().runTicks(3);
        List<MultiBufferSource.Batch> drawn = MultiBufferSource.BufferSource.drawn();
        // The effects are the frame's last flush, after the level's.
        MultiBufferSource.Batch effects = drawn.get(drawn.size() - 1);
        assertEquals("punchy_moves_face_fx", effects.type().name());
        // Eight vertices are two quads.
        assertEquals(8, effects.vertices().size());
        // They glow in the pupils' blue 2040C0 brought to full brightness.
        assertTrue(effects.vertices().stream().allMatch(v -> (v.color() & 0xFFFFFF) == 0x2B55FF), effects.vertices().toString());
        // Added onto the frame with their texture, writing no depth and culling no face, and the state is restored after.
        // In the shader the game's glowing eyes are drawn with.
        assertNotNull(GameRenderer.getRendertypeEyesShader());
        // SRC_ALPHA with ONE adds each effect colour, weighted by its alpha, onto what the frame
        // already holds.
        assertEquals(new RenderSystem.State(GameRenderer.getRendertypeEyesShader(), EFFECTS, true, GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                false, false), effects.state());
        RenderSystem.State after = RenderSystem.state();
        // The state after the frame must have blending off and depth writes and culling back on.
        assertTrue(!after.blend() && after.depthMask() && after.cull(), after.toString());
    }
}
