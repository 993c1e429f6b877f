/*
 * The host is held in a volatile static, so one registered at start is visible to rendering
 * threads; registering again replaces it.
 */
package solletro.client.face.api;

/** Where the face engine finds its host: the mod registers it once when the client starts. */
public final class Faces {
    private static volatile FaceHost host;

    private Faces() {}

    /** The registered host, or null before one is registered. */
    public static FaceHost host() {
        return host;
    }

    public static void register(FaceHost host) {
        Faces.host = host;
    }
}
