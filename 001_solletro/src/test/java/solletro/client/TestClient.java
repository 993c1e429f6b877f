package solletro.client;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.lwjgl.glfw.GLFW;

/** Starts the stand-in client and closes the notices it opens at start, one a free tick, as a player does. */
public final class TestClient {
    private TestClient() {}

    public static Minecraft start(Path game) throws IOException {
        Minecraft minecraft = Main.start(game);
        for (int i = 0; i < 4; i++) {
            if (minecraft.screen != null) minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
            minecraft.tick();
        }
        if (minecraft.screen != null) minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
        return minecraft;
    }
}
