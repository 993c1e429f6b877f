package net.minecraft.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.repository.PackRepository;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's options: the perspective, the field of view, the key bindings and the
 * selected resource packs. They are read from {@code options.txt} in the game directory: the packs
 * as the line {@code resourcePacks:["file/<folder>", ...]} (bottom pack first), each key binding
 * as a line {@code key_<name>:<key>}.
 */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", GLFW.GLFW_KEY_F, "key.categories.inventory");
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", GLFW.GLFW_KEY_F5, "key.categories.misc");
    /**
     * Only these bindings exist here; Minecraft also has drop, chat, hotbar slots and others.
     */
    public final KeyMapping[] keyMappings = {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keyInventory, keySwapOffhand, keyTogglePerspective};

    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public List<String> resourcePacks = new ArrayList<>();

    private final Minecraft minecraft;
    private final File optionsFile;

    public Options(Minecraft minecraft, File gameDirectory) {
        this.minecraft = minecraft;
        optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    /** Takes the repository's selection, saves it and reloads the resources with it. */
    public void updateResourcePacks(PackRepository repository) {
        resourcePacks = new ArrayList<>(repository.getSelectedIds());
        save();
        minecraft.reloadResourcePacks();
    }

    /** Binds the mapping to the key and saves the options. */
    public void setKey(KeyMapping mapping, InputConstants.Key key) {
        mapping.setKey(key);
        save();
    }

    public void save() {
        // Only the packs and key bindings are written here, replacing the whole file, so any other
        // line in it is lost; Minecraft writes every option.
        StringBuilder text = new StringBuilder("resourcePacks:" + new Gson().toJson(resourcePacks) + System.lineSeparator());
        for (KeyMapping mapping : keyMappings) text.append("key_").append(mapping.getName()).append(':').append(mapping.saveString()).append(System.lineSeparator());
        try {
            Files.writeString(optionsFile.toPath(), text);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + optionsFile, e);
        }
    }

    public void load() {
        if (!optionsFile.isFile()) return;
        try {
            for (String line : Files.readAllLines(optionsFile.toPath())) {
                if (line.startsWith("resourcePacks:")) {
                    resourcePacks = new ArrayList<>();
                    for (JsonElement pack : JsonParser.parseString(line.substring("resourcePacks:".length())).getAsJsonArray()) {
                        resourcePacks.add(pack.getAsString());
                    }
                }
                for (KeyMapping mapping : keyMappings) {
                    if (line.startsWith("key_" + mapping.getName() + ":")) mapping.setKey(InputConstants.getKey(line.substring(line.indexOf(':') + 1)));
                }
            }
        } catch (IOException | RuntimeException e) {
            // A line that cannot be read stops the load here, while Minecraft logs the failure and
            // goes on.
            throw new IllegalStateException("Could not read " + optionsFile, e);
        }
        KeyMapping.resetMapping();
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }
}
