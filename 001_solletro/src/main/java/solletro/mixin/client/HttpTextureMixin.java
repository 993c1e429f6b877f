/*
 * Copies each downloaded skin's pixels as its texture uploads and exposes them through
 * SkinImageSource. SkinGrid.of decides whether only a grid is kept; a null result keeps the full
 * ARGB array.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.HttpTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.face.SkinGrid;
import solletro.client.face.SkinImageSource;

/**
 * A downloaded skin keeps its pixels for the face engine as it is uploaded: the whole image at the
 * classic size, only its 64-wide grid when larger. Each upload makes a new image.
 */
@Mixin(HttpTexture.class)
public abstract class HttpTextureMixin implements SkinImageSource {
    /**
     * volatile, so a reader on another thread sees the latest Image reference; each upload
     * replaces the reference and never changes an Image it has already stored. The field is null
     * until the first upload.
     */
    @Unique
    private volatile SkinImageSource.Image solletro$image;

    @Inject(method = "upload", at = @At("HEAD"))
    private void solletro$keepImage(NativeImage image, CallbackInfo info) {
        // The pixels are copied out at HEAD, before the upload goes on with the NativeImage.
        int[] argb = image.makePixelArray();
        SkinGrid grid = SkinGrid.of(argb, image.getWidth(), image.getHeight());
        // A grid keeps the image's width but takes the grid's height and scale; with no grid the
        // whole image is kept, at scale 1.
        solletro$image = grid != null
                ? new SkinImageSource.Image(grid.argb(), image.getWidth(), grid.height(), grid.scale())
                : new SkinImageSource.Image(argb, image.getWidth(), image.getHeight(), 1);
    }

    @Override
    public SkinImageSource.Image solletro$skinImage() {
        // Null until this texture has uploaded once.
        return solletro$image;
    }
}
