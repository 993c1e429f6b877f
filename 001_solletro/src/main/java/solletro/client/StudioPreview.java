/*
 * Reports whether a studio preview is running; active() always returns false, so callers always
 * take their non-preview path.
 */
package solletro.client;

/**
 * Whether an animation studio previews a player now, so that attachments follow the previewed
 * pose as they follow pack animations. This build has no studio, so no preview ever runs.
 */
public final class StudioPreview {
    private StudioPreview() {}

    public static boolean active() {
        return false;
    }
}
