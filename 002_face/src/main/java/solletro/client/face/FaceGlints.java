package solletro.client.face;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

import solletro.client.face.api.FacePose;

/**
 * Edited copies of skins: the hat pixels over glint cells are cleared, and the face pixels of hidden cells are covered
 * with the hat pixel above them. One copy is kept per skin and made again when the palette changes.
 */
public final class FaceGlints {

    /** Skins scaled beyond this are not copied. */
    static final int MAX_SCALE = 4;

    private static final Map<ResourceLocation, Copy> COPIES = new HashMap<>();
    /**
     * This counter only ever grows, so every copy gets a path never used before.
     */
    private static int made;

    private FaceGlints() {
    }

    /** @param glints per 8x8 head pixel bit masks of the glint cells
     * @param hidden  per 8x8 head pixel bit mask of the hidden cells */
    private record Copy(long[] glints, long hidden, ResourceLocation id) {}

    /**
     * The texture to bind for this skin: an edited copy carrying the glint and hidden cells, or {@code skin} when there
     * is nothing to change or the copy cannot be made.
     */
    public static ResourceLocation texture(FacePose state, ResourceLocation skin, boolean hatShown, boolean own) {
        if (!FaceSettings.faces() || state.isSpectator() || state.skinTexture() == null || state.isInvisibleToPlayer()
            || !skin.equals(state.skinTexture()) || !FaceStates.withHat(hatShown, skin)) return skin;

        FaceRig rig = FaceSkins.rig(skin, true, own);
        if (rig == null) return skin;

        FacePalette palette = FacePalette.of(skin, rig, true);
        if (!palette.anyGlint() && palette.hidden == 0) return skin;

        Copy copy = COPIES.get(skin);
        if (copy == null || !Arrays.equals(copy.glints(), palette.glints) || copy.hidden() != palette.hidden) {
            if (copy != null) {
                // The old texture is released before its replacement is made, so each skin holds
                // at most one copy.
                Minecraft.getInstance().getTextureManager().release(copy.id());
                COPIES.remove(skin);
            }
            copy = make(skin, palette);
            if (copy == null) return skin; // no full-size pixels to copy from: keep the skin as it is
            COPIES.put(skin, copy);
        }
        return copy.id();
    }

    /** Throw the edited copy of one skin away, so that its next drawing is made from the source again. */
    static void invalidate(ResourceLocation skin) {
        Copy copy = COPIES.remove(skin);
        if (copy != null) Minecraft.getInstance().getTextureManager().release(copy.id());
    }

    static void clear() {
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        for (Copy copy : COPIES.values()) textures.release(copy.id());
        COPIES.clear();
    }

    /** Makes and registers the edited copy, or {@code null} when the skin's full-size pixels are not usable. */
    private static Copy make(ResourceLocation skin, FacePalette palette) {
        int scale = FaceSkins.scale(skin);
        FaceSkins.Pixels texture = scale > MAX_SCALE ? null : FaceSkins.fullSize(skin);
        // Rows must be exactly 64 * scale wide, and the array must hold every pixel.
        if (texture == null || texture.width() != 64 * scale || texture.argb().length < texture.width() * texture.height())
            return null;

        // The edits go into a clone, so the source pixels stay as they were.
        int[] argb = texture.argb().clone();
        // Clear the hat pixel over every glint cell.
        for (long glints : palette.glints)
            for (int pixel = 0; pixel < 64; pixel++)
                if ((glints >>> pixel & 1) != 0)
                    SkinGrid.writeBlock(argb, texture.width(), scale, 40 + pixel % 8, 8 + pixel / 8, 0);

        // Cover every hidden face pixel with the hat pixel above it, made opaque.
        int[] grid = FaceSkins.pixels(skin);
        // Without the 64 x 64 grid the hidden cells are left alone, but the glints still apply.
        for (int pixel = 0; pixel < 64 && grid != null; pixel++) {
            if ((palette.hidden >>> pixel & 1) == 0) continue;
            // Face cell (8 + p % 8, 8 + p / 8) takes hat cell (40 + p % 8, 8 + p / 8) from the
            // untouched 64-wide grid, so a glint cleared above it still covers it. Pixel 10 copies
            // (42, 9) onto (10, 9).
            SkinGrid.writeBlock(argb, texture.width(), scale,
                8 + pixel % 8, 8 + pixel / 8,
                grid[(8 + pixel / 8) * 64 + 40 + pixel % 8] | 0xFF000000);
        }

        // Made at the skin's own scale, so a high-res skin keeps its resolution.
        NativeImage image = new NativeImage(texture.width(), texture.height(), false);
        for (int y = 0; y < texture.height(); y++)
            for (int x = 0; x < texture.width(); x++)
                image.setPixelRGBA(x, y, NativePixels.abgr(argb[y * texture.width() + x]));

        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
            "punchy_moves", "face_glints/" + made++);
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(image));
        // The glints are cloned so that later palette changes cannot alter the key compared in
        // texture.
        return new Copy(palette.glints.clone(), palette.hidden, id);
    }

}
