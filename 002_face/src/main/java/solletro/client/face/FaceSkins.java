package solletro.client.face;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads face rigs, pixels, markers and styles from skin textures and caches them per texture. The caches
 * are rebuilt whenever the texture behind a location, or its backing image, changes.
 */
public final class FaceSkins {
    /**
     * Shared "no rig" sentinel, compared by identity, so a failed find is cached and not retried
     * until the source changes.
     */
    private static final FaceRig NONE = new FaceRig(List.of(), List.of());
    private static final Map<ResourceLocation, Source> SOURCES = new ConcurrentHashMap<>();
    /**
     * Textures whose read is under way; a nested or concurrent call for the same texture gets null
     * instead of reading twice.
     */
    private static final Set<ResourceLocation> READING = ConcurrentHashMap.newKeySet();
    private static final Map<ResourceLocation, Read[]> RIGS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, int[]> PIXELS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Integer> SCALES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, int[]> MARKERS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, FaceStyle> STYLES = new ConcurrentHashMap<>();
    private static final Logger LOGGER = LoggerFactory.getLogger("punchy_moves");

    private FaceSkins() {}

    /** The texture the cached reads belong to plus the backing it was read from; a change re-reads the pixels. */
    private record Source(AbstractTexture texture, NativeImage image, SkinImageSource.Image downloaded) {}

    /** One resolved rig, tagged with whether it can be trusted on any avatar. */
    private record Read(FaceRig rig, boolean sure) {}

    /** A skin's pixels and dimensions. */
    record Pixels(int[] argb, int width, int height) {}

    /**
     * The face rig to track on this texture, or null when there is none to use.
     *
     * <p>Marks win when present; otherwise a found rig is used on the player's own avatar, and on other
     * avatars only when the find is sure.
     */
    public static FaceRig rig(ResourceLocation texture, boolean withHat, boolean own) {
        Read read = read(texture, withHat);
        int[] marks = FaceMarks.marks(texture);
        int[] pixels = PIXELS.get(texture);
        // 1024 pixels is 16 rows at width 64, the least accepted before the marked head is built
        // from the pixels.
        if (marks != null && pixels != null && pixels.length >= 1024) {
            return FaceMarks.rig(texture, marks, pixels, withHat);
        }
        // A find that is not sure is used on the player's own avatar only.
        return read == null || read.rig() == NONE || (!own && !read.sure()) ? null : read.rig();
    }

    /** A rig read from the skin itself, sure or not, or null when none was found. */
    public static FaceRig found(ResourceLocation texture, boolean withHat) {
        Read read = read(texture, withHat);
        return read == null || read.rig() == NONE ? null : read.rig();
    }

    private static Read read(ResourceLocation texture, boolean withHat) {
        // A call that arrives while this texture is already being read returns null rather than
        // recursing or racing.
        if (!READING.add(texture)) {
            return null;
        }
        try {
            Minecraft minecraft = Minecraft.getInstance();
            AbstractTexture loaded = minecraft.getTextureManager().getTexture(texture);
            SkinImageSource.Image downloaded = loaded instanceof SkinImageSource source ? source.solletro$skinImage() : null;
            NativeImage image = loaded instanceof DynamicTexture dynamic ? dynamic.getPixels() : null;
            Source before = SOURCES.get(texture);
            Read[] reads = RIGS.get(texture);
            // Identity checks, so any new texture object, image or download object rebuilds
            // everything. A missing RIGS entry covers the first visit and the state after clear().
            if (reads == null || before == null || before.texture() != loaded || before.image() != image || before.downloaded() != downloaded) {
                // Cleared before the re-read, so a failed read leaves no pixels, markers or styles
                // from the earlier source.
                forget(texture);
                readPixels(minecraft, texture, downloaded, image);
                // Slot zero holds the rig without the hat layer, slot one the rig with it.
                reads = new Read[2];
                RIGS.put(texture, reads);
                // Stored even when no pixels could be read, so a failed read is not retried every
                // call until the source changes.
                SOURCES.put(texture, new Source(loaded, image, downloaded));
            }
            int slot = withHat ? 1 : 0;
            if (reads[slot] == null) {
                reads[slot] = rigOf(texture, withHat);
                LOGGER.debug("Face rig for {} ({}): {}", texture, withHat ? "with the hat layer" : "face layer alone", reads[slot].rig() == NONE ? "none" : reads[slot].rig().eyes());
            }
            return reads[slot];
        } finally {
            // Released in finally, so a throwing read does not block this texture for good.
            READING.remove(texture);
        }
    }

    private static void forget(ResourceLocation texture) {
        RIGS.remove(texture);
        PIXELS.remove(texture);
        SCALES.remove(texture);
        MARKERS.remove(texture);
        STYLES.remove(texture);
        // The mark, palette and glint caches derive from these pixels and must be dropped with
        // them.
        FaceMarks.invalidateRig(texture);
        FacePalette.invalidate(texture);
        FaceGlints.invalidate(texture);
    }

    private static void readPixels(Minecraft minecraft, ResourceLocation texture, SkinImageSource.Image downloaded, NativeImage image) {
        SkinGrid grid;
        if (downloaded != null) {
            // A scaled download keeps its scale. Everything else goes through SkinGrid.of at its
            // own width and height.
            grid = downloaded.scale() > 1 ? new SkinGrid(downloaded.argb(), downloaded.height(), downloaded.scale()) : SkinGrid.of(downloaded.argb(), downloaded.width(), downloaded.height());
        } else {
            Pixels full = image != null ? new Pixels(image.makePixelArray(), image.getWidth(), image.getHeight()) : fromResource(minecraft, texture);
            grid = full == null ? null : SkinGrid.of(full.argb(), full.width(), full.height());
        }
        if (grid == null) {
            return;
        }
        PIXELS.put(texture, grid.argb());
        if (grid.scale() > 1) {
            SCALES.put(texture, grid.scale());
        }
        // Cached pixels are taken as 64 wide here and wherever PIXELS is read, with height as
        // length / 64.
        int[] marks = FaceMarker.read(grid.argb(), 64, grid.height());
        if (marks != null) {
            MARKERS.put(texture, marks);
            // A style is read only from a skin that carries markers.
            FaceStyle style = FaceMarker.style(grid.argb(), 64, grid.height());
            if (style != null) {
                STYLES.put(texture, style);
            }
        }
    }

    private static Read rigOf(ResourceLocation texture, boolean withHat) {
        int[] pixels = PIXELS.get(texture);
        if (pixels == null) {
            // No pixels gives the unsure NONE read, which is cached like any other.
            return new Read(NONE, false);
        }
        int[] marks = MARKERS.get(texture);
        if (marks != null) {
            // Marks are always treated as sure.
            return new Read(FaceMarks.build(marks, pixels, withHat), true);
        }
        FaceFinder.Found found = FaceFinder.read(pixels, 64, pixels.length / 64, withHat);
        return new Read(found.rig() == null ? NONE : found.rig(), found.sure());
    }

    /** Drops every cached read, here and in the palette, glint and mark caches. */
    public static void clear() {
        RIGS.clear();
        SOURCES.clear();
        READING.clear();
        PIXELS.clear();
        SCALES.clear();
        MARKERS.clear();
        STYLES.clear();
        FaceMarks.clearCache();
        FacePalette.clear();
        FaceGlints.clear();
    }

    public static FaceStyle style(ResourceLocation texture, boolean own) {
        return FaceSettings.styleFor(own, STYLES.get(texture), FaceMarks.key(texture));
    }

    /** Whether the face texture uses the head's hat layer; true unless the skin's style says otherwise. */
    static boolean carriesHatLayer(ResourceLocation texture) {
        FaceStyle style = STYLES.get(texture);
        return style == null || style.hatLayer();
    }

    public static boolean marked(ResourceLocation texture) {
        return MARKERS.containsKey(texture);
    }

    public static int[] pixels(ResourceLocation texture) {
        return PIXELS.get(texture);
    }

    /** The skin's grid scale, 1 unless the skin is larger than the classic size. */
    public static int scale(ResourceLocation texture) {
        // Only scaled grids are stored, so a missing entry means 1.
        return SCALES.getOrDefault(texture, 1);
    }

    /**
     * The skin at its real size: the cached pixels when the skin is classic-size, otherwise the texture's
     * own pixels, then a read from the resource. Null for a scaled download.
     */
    static Pixels fullSize(ResourceLocation texture) {
        int[] pixels = PIXELS.get(texture);
        // A scaled grid is not the skin's real size, so only scale 1 reuses the cache.
        if (pixels != null && scale(texture) == 1) {
            return new Pixels(pixels, 64, pixels.length / 64);
        }
        Minecraft minecraft = Minecraft.getInstance();
        AbstractTexture loaded = minecraft.getTextureManager().getTexture(texture);
        SkinImageSource.Image downloaded = loaded instanceof SkinImageSource source ? source.solletro$skinImage() : null;
        if (downloaded != null) {
            // A scaled download has no full-size pixels here, so this returns null.
            return downloaded.scale() == 1 ? new Pixels(downloaded.argb(), downloaded.width(), downloaded.height()) : null;
        }
        NativeImage image = loaded instanceof DynamicTexture dynamic ? dynamic.getPixels() : null;
        return image != null ? new Pixels(image.makePixelArray(), image.getWidth(), image.getHeight()) : fromResource(minecraft, texture);
    }

    /** The local player's skin, or null when there is no local player. */
    static ResourceLocation ownSkin() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        return player == null ? null : player.getSkin().texture();
    }

    /** The skin key the local avatar's settings live under, or null when there is no local player. */
    public static String ownSkinKey() {
        ResourceLocation skin = ownSkin();
        return skin == null ? null : FaceMarks.key(skin);
    }

    /** Whether your own face takes the hat layer: the settings want it and the skin carries it. */
    public static boolean ownWithHat() {
        String skin = ownSkinKey();
        return skin != null && FaceSettings.hatLayer(skin) && carriesHatLayer(ownSkin());
    }

    /**
     * The local player's 8x8 face as it shows, layer pixels over the base, or null until the skin's
     * pixels are read.
     */
    public static int[] ownFace() {
        ResourceLocation skin = ownSkin();
        if (skin == null) {
            return null;
        }
        boolean withHat = ownWithHat();
        // Called only so that PIXELS is filled for this skin; the returned read is not needed.
        read(skin, withHat);
        int[] pixels = PIXELS.get(skin);
        if (pixels == null || pixels.length < 1024) {
            return null;
        }
        // Row-major 8x8, index r * 8 + c, e.g. row 2, column 3 lands at 19.
        int[] face = new int[64];
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                face[r * 8 + c] = FacePalette.visible(pixels, c, r, withHat);
            }
        }
        return face;
    }

    /** The skin-picked lid colour for the local player, or a fixed skin tone when no eyes are found. */
    public static int ownLidColor() {
        ResourceLocation skin = ownSkin();
        boolean withHat = ownWithHat();
        FaceRig rig = skin == null ? null : rig(skin, withHat, true);
        // The fixed tone is used when there is no skin, no rig, or a rig without eyes.
        return rig != null && !rig.eyes().isEmpty() ? FacePalette.of(skin, rig, withHat).lid(0) : FacePalette.PLAIN_SKIN;
    }

    private static Pixels fromResource(Minecraft minecraft, ResourceLocation texture) {
        Optional<Resource> resource = minecraft.getResourceManager().getResource(texture);
        if (resource.isEmpty()) {
            return null;
        }
        // Both the stream and the image are closed when this block ends.
        try (InputStream in = resource.get().open(); NativeImage image = NativeImage.read(in)) {
            return new Pixels(image.makePixelArray(), image.getWidth(), image.getHeight());
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not read the skin {} for its face rig", texture, e);
            return null;
        }
    }
}
