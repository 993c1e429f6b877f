/*
 * Helpers that tests combine to drive the client in process: write a pack and select it, start and
 * dismiss the opening screens, press or release the use button between timed frames, then read
 * back the vertices a render batch drew. Timing matters because frames sleep in real time before
 * each tick, so camera easing sees the same gaps as in play.
 */
package solletro.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/** The tests' hands on the stand-in client: its start, a moves pack, timed frames, the use button and what a frame drew. */
public final class TestClient {
    private TestClient() {}

    /** Starts the client and closes the notices it opens at start, one a free tick, as a player does. */
    public static Minecraft start(Path game) throws IOException {
        Minecraft minecraft = Main.start(game);
        // Up to four ticks, each after closing any open screen, so notices that appear one per
        // tick are closed in turn; the Escape after the loop closes one opened by the last tick.
        for (int i = 0; i < 4; i++) {
            if (minecraft.screen != null) minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
            minecraft.tick();
        }
        if (minecraft.screen != null) minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
        return minecraft;
    }

    /** Starts it so with a moves pack of these files, which the options select. */
    public static Minecraft start(Path game, String compat, String clips) throws IOException {
        pack(game, "moves", compat, clips);
        // Appending with CREATE keeps options already written and adds the pack selection; it must
        // happen before start so the first resource load already uses the pack.
        Files.writeString(game.resolve("options.txt"), "resourcePacks:[\"vanilla\",\"file/moves\"]\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return start(game);
    }

    /** Puts a moves pack of these files among the game's resource packs. */
    public static void pack(Path game, String name, String compat, String clips) throws IOException {
        // Existing directories are reused, and writeString replaces same-named files, so packing
        // again under one name overwrites that pack's files.
        Path dir = Files.createDirectories(game.resolve("resourcepacks/" + name + "/assets/punchy_moves/animations"));
        Files.writeString(dir.resolve("compat.json"), compat);
        Files.writeString(dir.resolve("clips.json"), clips);
    }

    /** Presses or lets go of the use button; a new press needs a tick with the button up before it. */
    public static void use(boolean down) {
        Minecraft minecraft = Minecraft.getInstance();
        // The event goes to the client's own window handle with modifier bits 0.
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_RIGHT, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
    }

    /** Ticks, each with a frame 0.1 s after the last, so the camera's easing runs as in the game. */
    public static void frames(Minecraft minecraft, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // Sleeping before the tick means even the first frame comes 0.1 s after whatever the
            // test did just before.
            Thread.sleep(100);
            minecraft.runTicks(1);
        }
    }

    /** Where the first batch this frame of the render type named so (its name and texture) put its vertices, from the camera. */
    public static List<Vec3> drawn(String type) {
        // Matches by substring of the render type's text and takes the first matching batch in
        // recording order; with no match the result is an empty list, not an error.
        return MultiBufferSource.BufferSource.drawn().stream().filter(batch -> batch.type().toString().contains(type)).findFirst()
                .map(batch -> batch.vertices().stream().map(vertex -> new Vec3(vertex.x(), vertex.y(), vertex.z())).toList())
                .orElse(List.of());
    }
}
