package solletro.client.face;

/** A skin texture that keeps the pixels it was made from, such as a downloaded skin. */
public interface SkinImageSource {
    /**
     * The skin's pixels. At scale 1 {@code argb} is the full image {@code width} x {@code height};
     * above it, only the 64-wide grid of {@code height} rows is kept.
     */
    record Image(int[] argb, int width, int height, int scale) {}

    /** The skin's pixels, or null before it has loaded; the same object until the image changes. */
    Image solletro$skinImage();
}
