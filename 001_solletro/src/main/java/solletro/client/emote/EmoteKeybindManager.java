package solletro.client.emote;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

import solletro.client.camera.ShoulderCameraController;
import solletro.client.camera.ShoulderCameraScreen;
import solletro.client.camera.ShoulderCameraSettings;

/**
 * The mod's key mappings, in the game's options under the mod's category: the shortcuts that
 * switch the shoulder camera on and off, hold free look and open the camera editor. Each name is a
 * translation key.
 */
public final class EmoteKeybindManager {
    private static final String CATEGORY = "key.categories.punchy_moves";
    private static final KeyMapping CAMERA_TOGGLE = new KeyMapping("key.punchy_moves.camera_toggle_v", GLFW.GLFW_KEY_V, CATEGORY);
    private static final KeyMapping FREE_CAMERA = new KeyMapping("key.punchy_moves.free_camera", GLFW.GLFW_KEY_LEFT_ALT, CATEGORY);
    private static final KeyMapping CAMERA_EDITOR = new KeyMapping("key.punchy_moves.camera_editor", GLFW.GLFW_KEY_O, CATEGORY);
    private static final List<Shortcut> SHORTCUTS = List.of(new Shortcut(CAMERA_TOGGLE), new Shortcut(FREE_CAMERA),
            new Shortcut(CAMERA_EDITOR));

    /** One of the mod's shortcuts. */
    public record Shortcut(KeyMapping mapping) {}

    private EmoteKeybindManager() {}

    public static List<Shortcut> shortcuts() {
        return SHORTCUTS;
    }

    /** The options' mappings with the mod's added after them, once. */
    public static KeyMapping[] register(KeyMapping[] mappings) {
        if (Arrays.asList(mappings).contains(CAMERA_TOGGLE)) return mappings;
        KeyMapping[] all = Arrays.copyOf(mappings, mappings.length + SHORTCUTS.size());
        for (int i = 0; i < SHORTCUTS.size(); i++) all[mappings.length + i] = SHORTCUTS.get(i).mapping();
        return all;
    }

    /** Each client tick: the toggle switches the shoulder camera, free look holds while its key does, the editor opens. */
    public static void tick(Minecraft minecraft) {
        while (CAMERA_TOGGLE.consumeClick()) ShoulderCameraSettings.set("enabled", !ShoulderCameraSettings.enabled());
        ShoulderCameraController.updateFreeCamera(FREE_CAMERA.isDown() && minecraft.screen == null, minecraft.player);
        while (CAMERA_EDITOR.consumeClick()) minecraft.setScreen(new ShoulderCameraScreen(null, "CAMERA"));
    }
}
