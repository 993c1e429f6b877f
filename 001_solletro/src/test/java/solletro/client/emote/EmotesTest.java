/*
 * Drives a test client through emote playback and the emote wheel screen, reading the posed
 * model's bone angles and the wheel's drawn text. Each test starts a fresh client in a temporary
 * game folder and switches to the third-person camera, so the player model is posed and drawn. Key
 * B opens and closes the wheel, a tile click plays its emote, and wheel reads the screen's text
 * after one tick, in drawing order.
 */
package solletro.client.emote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import solletro.client.TestClient;

class EmotesTest {
    @TempDir
    Path game;
    private Minecraft minecraft;

    /** Starts the client with a pack of these emotes (none: no pack), "wave" bound to G, and closes what opens at the start. */
    private PlayerModel<?> start(String emotes) throws Exception {
        if (emotes == null) {
            minecraft = TestClient.start(game);
        } else {
            // The binding must be written before TestClient.start so the client loads it at
            // launch; the pack then maps several emote names onto the same two clips.
            Files.writeString(game.resolve("options.txt"), "key_key.punchy_moves.emote.wave:key.keyboard.71\n");
            minecraft = TestClient.start(game, "{\"format_version\": 2, \"emotes\": " + emotes + "}",
                    "{\"wave\": {\"length\": 1, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-150, 0, 0]}}}},"
                    + " \"bow\": {\"length\": 1, \"bones\": {\"body\": {\"rotation\": {\"0\": [40, 0, 0]}}}}}");
        }
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // The renderer's model is the one the emote poses, so bone rotations can be read from it
        // after ticks run.
        return ((PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(minecraft.player)).getModel();
    }

    private List<String> wheel() {
        // One tick lets a screen opened by a key press or click draw before its text is read.
        minecraft.runTicks(1);
        return minecraft.getWindow().guiText();
    }

    @Test
    void anEmotesKeyPlaysItAndTheWheelPagesPlaysOneAndClosesOnItsKey() throws Exception {
        PlayerModel<?> model = start("{\"wave\": {\"clip\": \"wave\"}, \"b\": {\"clip\": \"wave\"}, \"c\": {\"clip\": \"wave\"},"
                + " \"d\": {\"clip\": \"wave\"}, \"e\": {\"clip\": \"bow\"}}");
        minecraft.pressKey(GLFW.GLFW_KEY_G);
        // After four ticks the right arm holds the wave clip's only keyframe, -150 degrees of
        // pitch, compared in degrees within 1e-3.
        minecraft.runTicks(4);
        assertEquals(-150.0F, model.rightArm.xRot * Mth.RAD_TO_DEG, 1.0E-3F);
        minecraft.pressKey(GLFW.GLFW_KEY_B);
        // Each tile lists its name, then its key; only wave has a binding. Five emotes over four
        // tiles a page give the footer "1 / 2".
        assertEquals(List.of("wave", "G", "b", "Not Bound", "c", "Not Bound", "d", "Not Bound", "X", "<", ">", "1 / 2"), wheel());
        // The next page's arrow, then the fifth emote's tile at the top.
        minecraft.click(270, 218);
        assertEquals(List.of("e", "Not Bound", "X", "<", ">", "2 / 2"), wheel());
        // Clicking a tile plays its emote and closes the wheel at once, so the screen is already
        // null before any tick.
        minecraft.click(200, 60);
        assertNull(minecraft.screen);
        minecraft.runTicks(4);
        assertEquals(40.0F, model.body.xRot * Mth.RAD_TO_DEG, 1.0E-3F);
        minecraft.pressKey(GLFW.GLFW_KEY_B);
        // The press needs a tick to open the wheel, while the second press closes it with no tick
        // between.
        minecraft.tick();
        assertInstanceOf(EmoteWheelScreen.class, minecraft.screen);
        minecraft.pressKey(GLFW.GLFW_KEY_B);
        assertNull(minecraft.screen);
    }

    @Test
    void withNoEmotesTheWheelSaysSo() throws Exception {
        start(null);
        minecraft.pressKey(GLFW.GLFW_KEY_B);
        // With no pack, the wheel shows only its close button and the empty message.
        assertEquals(List.of("X", "The animation packs bring no emotes"), wheel());
    }
}
