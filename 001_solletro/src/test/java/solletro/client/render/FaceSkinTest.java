/*
 * Checks how FaceSkins reads and caches a face rig for each skin texture. A skin either carries
 * its rig as FaceMarker marks or has it found from its drawn pixels, and HD skins are read through
 * their SkinGrid scale. The cache is dropped on resource reload and on disconnect, and the model
 * binds an edited copy only when the rig has glints. Each test starts a new client with a remote
 * player three blocks ahead. download builds an image, writes it as a PNG, registers it as an
 * HttpTexture and ticks once so it loads.
 */
package solletro.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.HttpTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solletro.client.face.FaceMarker;
import solletro.client.face.FaceRig;
import solletro.client.face.FaceSkins;
import solletro.client.face.SkinGrid;

class FaceSkinTest {
    private static final int TONE = 0xFFC8966E, WHITE = 0xFFFFFFFF, INK = 0xFF202020;
    /** Eyes on face row 3, white outside and pupil inside, and brows on row 1. */
    private static final int[] MARKS = new int[64];

    static {
        // Indices are row·8 + col: 25 and 30 are row 3, columns 1 and 6, and the pupils 26 and 29
        // are columns 2 and 5 between them. The brows 9, 10, 13 and 14 are row 1, columns 1, 2, 5
        // and 6.
        MARKS[25] = MARKS[30] = FaceMarker.EYE;
        MARKS[26] = MARKS[29] = FaceMarker.PUPIL;
        MARKS[9] = MARKS[10] = MARKS[13] = MARKS[14] = FaceMarker.BROW;
    }

    @TempDir
    Path dir;
    private Minecraft minecraft;
    private RemotePlayer other;
    private int files;

    @BeforeEach
    void start() throws Exception {
        minecraft = Main.start(dir.resolve("game"));
        other = new RemotePlayer(minecraft.level, "Other");
        other.moveTo(0.5, 0.0, 3.5, 180.0F, 0.0F);
        minecraft.level.addEntity(other);
    }

    /** Downloads a skin to the location: the head in the skin tone plus the cells (x, y, colour), at the scale. */
    private ResourceLocation download(String name, int scale, int[] marks, int... cells) throws Exception {
        // The skin is laid out on a 64×64 grid, then each cell is written as a scale×scale block,
        // so scale 2 gives a 128×128 image.
        int size = 64 * scale;
        int[] grid = new int[64 * 64], argb = new int[size * size];
        for (int i = 0; i < 16 * 64; i++) grid[i] = i % 64 < 32 ? TONE : 0;
        // cells come in triples of x, y and colour: (8, 13, WHITE) sets grid[13·64 + 8].
        for (int i = 0; i < cells.length; i += 3) grid[cells[i + 1] * 64 + cells[i]] = cells[i + 2];
        for (int i = 0; i < grid.length; i++) SkinGrid.writeBlock(argb, size, scale, i % 64, i / 64, grid[i]);
        // Marks are written onto the full-size image after scaling. null writes none, so the rig
        // must be found from the drawing.
        if (marks != null) FaceMarker.write(argb, size, size, marks);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, size, size, argb, 0, size);
        // The counter gives every download its own file, so a second download to the same location
        // reads new pixels.
        File file = dir.resolve(files++ + ".png").toFile();
        ImageIO.write(image, "png", file);
        ResourceLocation skin = ResourceLocation.withDefaultNamespace("skins/" + name);
        minecraft.getTextureManager().register(skin, new HttpTexture(file, null));
        other.setSkin(new PlayerSkin(skin, PlayerSkin.Model.WIDE));
        // One tick lets the texture load and the player be drawn with it.
        minecraft.runTicks(1);
        return skin;
    }

    /** The batches the player models were drawn in during the last frame. */
    private static List<MultiBufferSource.Batch> models() {
        return MultiBufferSource.BufferSource.drawn().stream().filter(batch -> batch.type().name().equals("entity_translucent")).toList();
    }

    /** The textures the player models were drawn with in the last frame. */
    private static List<ResourceLocation> modelTextures() {
        return models().stream().map(batch -> batch.type().texture()).toList();
    }

    @Test
    void eachSkinsFaceRigIsReadFromItsMarkerOrItsDrawingAndForgottenOnReloadAndLeaving() throws Exception {
        // The local player's default skin yields the shared DEFAULT_SKINS rig object itself.
        assertSame(FaceRig.DEFAULT_SKINS, FaceSkins.rig(minecraft.player.getSkin().texture(), false, true));
        // An HD download is read through its grid.
        ResourceLocation skin = download("other", 2, MARKS);
        assertEquals(2, FaceSkins.scale(skin));
        assertArrayEquals(MARKS, FaceMarker.marksOf(FaceSkins.rig(skin, true, false)));
        // A new download in its place is read again: eyes drawn on row 5 and brows on row 3.
        download("other", 1, null, 8, 13, WHITE, 9, 13, INK, 14, 13, INK, 15, 13, WHITE,
                8, 11, INK, 9, 11, INK, 10, 11, INK, 13, 11, INK, 14, 11, INK, 15, 11, INK);
        // This skin has no marker, so its rig is found from the pixels: the whites at x 8 and 15
        // and the ink at 9 and 14 on row 13, with brows in ink on row 11.
        assertFalse(FaceSkins.marked(skin));
        FaceRig found = FaceSkins.rig(skin, true, false);
        // Face columns start at x 8, so the eyes covering x 8–9 and 14–15 are reported at their
        // left columns, 0 and 6.
        assertEquals(List.of(0, 6), found.eyes().stream().map(FaceRig.Eye::col).toList());
        assertEquals(2, found.brows().size());

        // A reload drops the cached pixels, the next tick reads them again, and a disconnect drops
        // them once more.
        minecraft.reloadResourcePacks();
        assertNull(FaceSkins.pixels(skin));
        minecraft.runTicks(1);
        assertNotNull(FaceSkins.pixels(skin));
        minecraft.disconnect();
        assertNull(FaceSkins.pixels(skin));
    }

    @Test
    void thePlayerModelBindsTheGlintEditedSkinOnlyWhenTheRigHasGlints() throws Exception {
        ResourceLocation plain = download("plain", 1, MARKS);
        // With no glint, the model binds the downloaded texture itself.
        assertEquals(List.of(plain), modelTextures());
        // A white hat pixel over the left pupil is a glint.
        ResourceLocation glinted = download("glinted", 1, MARKS, 42, 11, WHITE);
        // The model is bound to another location, a copy in which the glint pixel is cleared to 0,
        // while FaceSkins.pixels keeps the original white.
        ResourceLocation bound = modelTextures().get(0);
        assertFalse(bound.equals(glinted));
        int[] copy = ((DynamicTexture) minecraft.getTextureManager().getTexture(bound)).getPixels().makePixelArray();
        assertEquals(0, copy[11 * 64 + 42]);
        assertEquals(WHITE, FaceSkins.pixels(glinted)[11 * 64 + 42]);

        // The local avatar in the same skin, faded by the shoulder camera that a wall behind it crowds, keeps the copy.
        minecraft.player.setSkin(new PlayerSkin(glinted, PlayerSkin.Model.WIDE));
        // A 5×4 stone wall at z = -1 stands behind the local player and crowds the shoulder
        // camera.
        for (int x = -2; x <= 2; x++) {
            for (int y = 0; y <= 3; y++) minecraft.level.setBlock(new BlockPos(x, y, -1), Blocks.STONE.defaultBlockState());
        }
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        minecraft.runTicks(2);
        List<Integer> alphas = models().stream().filter(batch -> bound.equals(batch.type().texture()))
                .flatMap(batch -> batch.vertices().stream()).map(vertex -> vertex.color() >>> 24).distinct().toList();
        // A vertex alpha strictly between 0 and 255 shows the fade is applied to the glint copy as
        // well.
        assertTrue(alphas.stream().anyMatch(alpha -> alpha > 0 && alpha < 255), alphas.toString());
    }
}
