/*
 * Keeps the mod's key mappings in static state. reload rebuilds the emote list after each resource
 * load, reusing mappings by name, and reloads the options so saved keys apply. register removes
 * this category's mappings from the game's array and appends the current ones, so repeated calls
 * never add duplicates. tick polls the keys once per client tick.
 */
package solletro.client.emote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.glfw.GLFW;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import solletro.client.camera.ShoulderCameraController;
import solletro.client.camera.ShoulderCameraScreen;
import solletro.client.camera.ShoulderCameraSettings;
import solletro.client.ui.input.KeyEvent;

/**
 * The mod's key mappings, in the game's options under the mod's category: the shortcuts that
 * switch the shoulder camera on and off, hold free look, open the camera editor and the emote
 * wheel, and one mapping per emote of the animation packs (unbound until the player binds it).
 * Each name is a translation key.
 */
public final class EmoteKeybindManager {
    private static final String CATEGORY = "key.categories.punchy_moves";
    /**
     * The default keys are V, left Alt, O and B. Emote mappings instead start as GLFW_KEY_UNKNOWN,
     * which leaves them unbound.
     */
    private static final KeyMapping CAMERA_TOGGLE = new KeyMapping("key.punchy_moves.camera_toggle_v", GLFW.GLFW_KEY_V, CATEGORY);
    private static final KeyMapping FREE_CAMERA = new KeyMapping("key.punchy_moves.free_camera", GLFW.GLFW_KEY_LEFT_ALT, CATEGORY);
    private static final KeyMapping CAMERA_EDITOR = new KeyMapping("key.punchy_moves.camera_editor", GLFW.GLFW_KEY_O, CATEGORY);
    private static final KeyMapping EMOTE_MENU = new KeyMapping("key.punchy_moves.emote_menu", GLFW.GLFW_KEY_B, CATEGORY);
    private static final List<Shortcut> SHORTCUTS = List.of(new Shortcut(CAMERA_TOGGLE), new Shortcut(FREE_CAMERA),
            new Shortcut(CAMERA_EDITOR), new Shortcut(EMOTE_MENU));
    /** Each emote's mapping by its name, kept across resource loads so that its key stays with it. */
    private static final Map<String, KeyMapping> EMOTE_MAPPINGS = new HashMap<>();
    /**
     * Replaced wholesale on each reload with an unmodifiable copy, so readers never see a
     * half-built list.
     */
    private static List<RegisteredEmote> entries = List.of();

    /** One of the mod's shortcuts. */
    public record Shortcut(KeyMapping mapping) {}

    /** An emote of the packs: its name, its key and its clip. */
    public record RegisteredEmote(String displayName, KeyMapping mapping, AnimationLibrary.Clip clip) {}

    private EmoteKeybindManager() {}

    public static List<Shortcut> shortcuts() {
        return SHORTCUTS;
    }

    /** The emotes of the last resource load, in the pack's order. */
    public static List<RegisteredEmote> entries() {
        return entries;
    }

    /** After each resource load: the packs' emotes; the options load again, so their mappings join them with their saved keys. */
    public static void reload(ResourceManager resources) {
        List<RegisteredEmote> emotes = new ArrayList<>();
        // The order follows the iteration of emotes(). Each mapping's translation key is built
        // from the emote's name.
        AnimationLibrary.current().emotes().forEach((name, clip) -> emotes.add(new RegisteredEmote(name, EMOTE_MAPPINGS.computeIfAbsent(name,
                ignored -> new KeyMapping("key.punchy_moves.emote." + name, GLFW.GLFW_KEY_UNKNOWN, CATEGORY)), clip)));
        entries = List.copyOf(emotes);
        Minecraft.getInstance().options.load();
    }

    /** The options' mappings without the mod's, then the shortcuts and the emotes' mappings. */
    public static KeyMapping[] register(KeyMapping[] mappings) {
        List<KeyMapping> all = new ArrayList<>();
        // Filtering by category also drops stale copies of this mod's mappings, including emotes
        // that are no longer loaded.
        for (KeyMapping mapping : mappings) if (!mapping.getCategory().equals(CATEGORY)) all.add(mapping);
        for (Shortcut shortcut : SHORTCUTS) all.add(shortcut.mapping());
        for (RegisteredEmote emote : entries) all.add(emote.mapping());
        return all.toArray(KeyMapping[]::new);
    }

    /** Whether the key is the one that opens the emote wheel. */
    public static boolean isMenuKey(KeyEvent event) {
        return EMOTE_MENU.matches(event.key(), event.scancode());
    }

    /** Plays the emote on the local player. */
    public static void trigger(RegisteredEmote entry) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) PlayerAnimationEngine.triggerEmote(minecraft.player, entry.clip());
    }

    /**
     * Each client tick: the toggle switches the shoulder camera, free look holds while its key
     * does, the editor and the emote wheel open, and each emote's key plays it.
     */
    public static void tick(Minecraft minecraft) {
        while (CAMERA_TOGGLE.consumeClick()) ShoulderCameraSettings.set("enabled", !ShoulderCameraSettings.enabled());
        // Free look works only with no screen open. A null player turns it off in
        // updateFreeCamera.
        ShoulderCameraController.updateFreeCamera(FREE_CAMERA.isDown() && minecraft.screen == null, minecraft.player);
        while (CAMERA_EDITOR.consumeClick()) minecraft.setScreen(new ShoulderCameraScreen(null, "CAMERA"));
        while (EMOTE_MENU.consumeClick()) minecraft.setScreen(new EmoteWheelScreen());
        // Every queued press of an emote's key plays that emote once.
        for (RegisteredEmote emote : entries) while (emote.mapping().consumeClick()) trigger(emote);
    }
}
