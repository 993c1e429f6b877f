package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.impl.ModList;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the Minecraft client: the game directory, options, input, the level and player,
 * ticks and frames. Starting it calls the mods' client entrypoints, as the loader does from the
 * client's constructor, then loads resources. A program drives it as a user would: key presses,
 * mouse moves and clicks, ticks and frames. Each tick picks what the player looks at, then the
 * keys act: the use key uses the hands on the target or in the air, and letting it go lets go of
 * the item in use.
 */
public class Minecraft {
    /**
     * Always false here; Minecraft sets it when running on macOS.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Entity crosshairPickEntity;

    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final ReloadableResourceManager resourceManager;
    private final EntityModelSet entityModels;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final TextureManager textureManager;
    private final PackRepository resourcePackRepository;
    private Entity cameraEntity;
    private ClientPacketListener connection;
    private InputType lastInputType = InputType.NONE;

    /** A client whose window is the given size in pixels. */
    public Minecraft(File gameDirectory, int width, int height) {
        instance = this;
        this.gameDirectory = gameDirectory;
        // The mods start before the options and the resource manager exist, as in the game.
        ModList.startClient();
        resourcePackRepository = new PackRepository(getResourcePackDirectory());
        options = new Options(this, gameDirectory);
        window = new Window(width, height);
        mainRenderTarget = new TextureTarget(width, height, true, ON_OSX);
        mouseHandler = new MouseHandler(this);
        keyboardHandler = new KeyboardHandler(this);
        resourceManager = new ReloadableResourceManager();
        textureManager = new TextureManager(resourceManager);
        entityModels = new EntityModelSet();
        entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
        gameRenderer = new GameRenderer(this);
        levelRenderer = new LevelRenderer(this);
        loadResources();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Loads the resources again; the first load is the constructor's own. */
    public CompletableFuture<Void> reloadResourcePacks() {
        // Resources load at once and the future is already complete, while Minecraft reloads in
        // the background behind a loading overlay.
        loadResources();
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Loads the resources from the packs the options select (the folders
     * {@code resourcepacks/<name>} named {@code file/<name>}): the registered reload listeners,
     * languages, model layers and the renderers built from them.
     */
    private void loadResources() {
        resourcePackRepository.reload();
        resourcePackRepository.setSelected(options.resourcePacks);
        List<Path> packs = new ArrayList<>();
        for (String pack : resourcePackRepository.getSelectedIds()) {
            Path folder = getResourcePackDirectory().resolve(pack.substring(pack.indexOf('/') + 1));
            if (pack.startsWith("file/") && Files.isDirectory(folder)) packs.add(folder);
        }
        resourceManager.reload(packs);
        Set<String> namespaces = new HashSet<>();
        namespaces.add("minecraft");
        for (ModList.Mod mod : ModList.mods()) namespaces.add(mod.id());
        Language.load(resourceManager, namespaces);
        entityModels.onResourceManagerReload();
        entityRenderDispatcher.onResourceManagerReload();
    }

    /** Enters a level with the local player, who becomes the camera entity and is listed by the connection. */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        connection = new ClientPacketListener();
        connection.addPlayer(new PlayerInfo(player.getUUID(), GameType.SURVIVAL));
        gameMode = new MultiPlayerGameMode();
        level.addEntity(player);
        cameraEntity = player;
    }

    /** Leaves the level: the player and the level are let go. */
    public void disconnect() {
        level = null;
        player = null;
        cameraEntity = null;
    }

    public void tick() {
        if (level != null && player != null) gameRenderer.pick(1.0F);
        if (screen == null) handleKeybinds();
        else screen.tick();
        gameRenderer.tick();
        if (level != null) level.tickEntities();
    }

    private void handleKeybinds() {
        while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
        if (player == null) return;
        while (options.keyInventory.consumeClick()) setScreen(new InventoryScreen(player));
        while (options.keySwapOffhand.consumeClick()) {
            // The hands swap locally here; Minecraft asks the server to swap them.
            ItemStack offhand = player.getOffhandItem();
            player.setItemInHand(InteractionHand.OFF_HAND, player.getMainHandItem());
            player.setItemInHand(InteractionHand.MAIN_HAND, offhand);
        }
        if (player.isUsingItem()) {
            if (!options.keyUse.isDown()) gameMode.releaseUsingItem(player);
            while (options.keyUse.consumeClick());
        } else {
            while (options.keyUse.consumeClick()) startUseItem();
        }
    }

    /** Each hand in turn: on the entity or block looked at, else in the air; the first use that takes the action ends it. */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = InteractionResult.PASS;
            if (hitResult instanceof EntityHitResult entityHit) {
                result = gameMode.interactAt(player, entityHit.getEntity(), entityHit, hand);
                if (!result.consumesAction()) result = gameMode.interact(player, entityHit.getEntity(), hand);
            } else if (hitResult instanceof BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK) {
                result = gameMode.useItemOn(player, hand, blockHit);
                if (result == InteractionResult.FAIL) return;
            }
            if (!result.consumesAction() && !player.getItemInHand(hand).isEmpty()) result = gameMode.useItem(player, hand);
            if (result.consumesAction()) {
                if (result.shouldSwing()) player.swing(hand);
                return;
            }
        }
    }

    /** Renders one frame at the given partial tick. */
    public void render(float partialTick) {
        timer.setPartialTick(partialTick);
        gameRenderer.render(timer, true);
    }

    /** Runs ticks, each followed by a frame at the end of the tick. */
    public void runTicks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
            render(1.0F);
        }
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        // Minecraft also lets go of all held keys when a screen opens, and opens the title screen
        // for null when there is no level; neither happens here.
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Presses and releases a key, as a user does. */
    public void pressKey(int key) {
        keyboardHandler.keyPress(window.getWindow(), key, 0, GLFW.GLFW_PRESS, 0);
        keyboardHandler.keyPress(window.getWindow(), key, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** Holds a key down or lets it go. */
    public void holdKey(int key, boolean down) {
        keyboardHandler.keyPress(window.getWindow(), key, 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
    }

    /** Moves the cursor to GUI coordinates and clicks the left button there. */
    public void click(double guiX, double guiY) {
        double scale = window.getGuiScale();
        mouseHandler.onMove(window.getWindow(), guiX * scale, guiY * scale);
        mouseHandler.onPress(window.getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        mouseHandler.onPress(window.getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
    }

    /** The loading overlay: resources load at once here, so there is never one up. */
    public Overlay getOverlay() {
        return null;
    }

    public InputType getLastInputType() {
        return lastInputType;
    }

    public void setLastInputType(InputType type) {
        lastInputType = type;
    }

    public boolean isWindowActive() {
        // Always true here; Minecraft reports whether the window has focus.
        return true;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public Path getResourcePackDirectory() {
        return gameDirectory.toPath().resolve("resourcepacks");
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }
}
