package net.minecraft.client.main;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/**
 * Stand-in for the client's main: starts the client in a game directory, puts a local player in
 * a small level (a stone floor), runs the given number of ticks (each followed by a frame) and
 * can write the last frame's GUI as a PNG.
 * Arguments: {@code [--gameDir dir] [--ticks n] [--png file] [--width pixels] [--height pixels]}.
 */
public final class Main {
    /** The window's default size in pixels, the game's own default. */
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;

    private Main() {}

    public static void main(String[] args) throws IOException {
        // Minecraft's main defaults to the working directory instead.
        Path gameDir = Path.of("run");
        int ticks = 20;
        Path png = null;
        int width = WIDTH;
        int height = HEIGHT;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[i + 1]);
                case "--ticks" -> ticks = Integer.parseInt(args[i + 1]);
                case "--png" -> png = Path.of(args[i + 1]);
                case "--width" -> width = Integer.parseInt(args[i + 1]);
                case "--height" -> height = Integer.parseInt(args[i + 1]);
                // Minecraft's own argument parsing ignores unrecognized options instead of
                // throwing.
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        Minecraft minecraft = start(gameDir, width, height);
        // A fixed tick count replaces Minecraft's loop, which runs until the game is closed.
        minecraft.runTicks(ticks);
        if (png != null) minecraft.getWindow().writeGuiImage(png);
        System.out.println("Ran " + ticks + " ticks");
    }

    /** Starts the client in the game directory, in the window's default size. */
    public static Minecraft start(Path gameDir) throws IOException {
        return start(gameDir, WIDTH, HEIGHT);
    }

    /** Starts the client in the game directory and a window of this size, with the local player standing in a small level. */
    public static Minecraft start(Path gameDir, int width, int height) throws IOException {
        Files.createDirectories(gameDir);
        File dir = gameDir.toFile();
        Minecraft minecraft = new Minecraft(dir, width, height);
        ClientLevel level = new ClientLevel();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState());
        }
        LocalPlayer player = new LocalPlayer(minecraft, level, "Player");
        player.moveTo(0.5, 0.0, 0.5, 0.0F, 0.0F);
        minecraft.setLevel(level, player);
        return minecraft;
    }
}
