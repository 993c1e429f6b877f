package solletro.fpa;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in for the first-person companion mod's Punchy settings menu: opened at a tab, it shows the tab and returns to the screen it came from. */
public class PunchyMenu extends Screen {
    private final Screen parent;

    private PunchyMenu(Screen parent, String tab) {
        super(Component.literal("Punchy menu: " + tab));
        this.parent = parent;
    }

    /** Opens the menu at the tab; closing it returns to the parent. */
    public static void open(Screen parent, String tab) {
        Minecraft.getInstance().setScreen(new PunchyMenu(parent, tab));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, title, 8, 8, 0xFFFFFFFF, false);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
