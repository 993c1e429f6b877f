/*
 * Opens the companion mod's settings menu when that mod is loaded. It calls the static entry point
 * by reflection and reports whether the call got through.
 */
package solletro.client.ui;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;

import org.slf4j.LoggerFactory;

/**
 * The link to the Punchy settings menu that the first-person companion mod carries: its entry
 * point {@code solletro.fpa.PunchyMenu.open(Screen parent, String tab)}, reached by reflection so
 * that this mod runs without the companion.
 */
public final class PunchyMenuLink {
    private PunchyMenuLink() {}

    /** Opens the menu at the tab, returning to the parent when it closes; false when the companion is not loaded or its menu cannot be reached. */
    public static boolean open(Screen parent, String tab) {
        // Checking the mod id first avoids a reflective lookup that could only fail and log.
        if (!FabricLoader.getInstance().isModLoaded("punchy_fpa")) return false;
        try {
            Class.forName("solletro.fpa.PunchyMenu").getMethod("open", Screen.class, String.class).invoke(null, parent, tab);
            return true;
        } catch (ReflectiveOperationException | LinkageError e) {
            LoggerFactory.getLogger("punchy_moves").warn("[Punchy Moves] Could not open the companion's menu: {}", e.toString());
            return false;
        }
    }
}
