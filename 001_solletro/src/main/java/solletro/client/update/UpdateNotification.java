/*
 * Connects the background update check to the toast. initialize records the download target and
 * starts the checker. render, called every frame, loads the ignored version on first use and
 * passes any finished result to the shared UpdateToastState. It then draws the toast when a screen
 * is open and no overlay is active. click repeats that visibility test and hit-tests the same
 * layout, routing a press to close, update or ignore.
 */
package solletro.client.update;

import java.net.URI;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.slf4j.LoggerFactory;

import solletro.client.face.ui.GoldUi;
import solletro.client.face.ui.MenuText;

/**
 * Runs the update check and draws a small toast in the top-right.
 */
public final class UpdateNotification {
    private static final UpdateChecker CHECKER = new UpdateChecker();
    private static final UpdateToastState STATE = new UpdateToastState();

    private UpdateNotification() {}

    /** Sets the download target and starts the update check. */
    public static void initialize(String installed, String gameVersion, String loader) {
        STATE.target(gameVersion, loader);
        CHECKER.start(installed, gameVersion, loader);
    }

    public static void render(Minecraft game, GuiGraphics graphics) {
        // Loads lazily because the folder comes from the running client; the game directory is
        // only available here.
        if (!STATE.loaded()) STATE.load(game.gameDirectory.toPath());
        // Polled every frame; STATE keeps only the first result it is offered.
        CHECKER.result().ifPresent(STATE::offer);
        // Only shown over an open screen, never while an overlay is active.
        if (!STATE.visible(game.screen != null && game.getOverlay() == null)) return;

        UpdateToastState.Layout box = UpdateToastState.layout(graphics.guiWidth());
        // Mouse positions arrive in window pixels and are scaled to GUI units, e.g. x 960 on a
        // 1920-pixel window with GUI width 480 becomes 240.
        double mx = game.mouseHandler.xpos() * game.getWindow().getGuiScaledWidth()
                / game.getWindow().getScreenWidth();
        double my = game.mouseHandler.ypos() * game.getWindow().getGuiScaledHeight()
                / game.getWindow().getScreenHeight();
        graphics.pose().pushPose();
        graphics.pose().translate(0F, 0F, 1000F); // above the host screen
        // The finally keeps the pose stack balanced even if drawing throws.
        try {
            draw(graphics, game.font, box, mx, my);
        } finally {
            graphics.pose().popPose();
        }
    }

    private static void draw(GuiGraphics g, Font font,
                             UpdateToastState.Layout box, double mx, double my) {
        int x = box.x();
        int y = box.y();
        int right = x + box.width();
        // Leaves 8 px margins per side, matching the button hit areas in Layout.
        int inner = box.width() - 16;
        GoldUi.window(g, x, y, right, y + box.height(), UpdateToastState.Layout.TITLE, GoldUi.PANE);
        // Cut 34 px short of the box width to leave room for the close badge.
        String title = GoldUi.ellipsize(font,
                Component.translatable("punchy_moves.update.title").getString(),
                box.width() - 34);
        GoldUi.drawInk(g, font, GoldUi.heading(title, GoldUi.menuFont()), x + 8, y + 6, GoldUi.TITLE_INK);

        // Close badge, highlighted on hover.
        if (box.close(mx, my)) g.fill(right - 18, y + 3, right - 4, y + UpdateToastState.Layout.TITLE - 3, 0xFFB1B2B5);
        GoldUi.drawInk(g, font, Component.literal("×"), right - 14, y + 6, GoldUi.TITLE_INK);

        String body = GoldUi.ellipsize(font,
                Component.translatable("punchy_moves.update.body").getString(), inner);
        MenuText.drawString(g, font, body, x + 8, y + 27, GoldUi.TEXT_2, false);

        UpdateInfo info = STATE.info();
        String from = "v" + info.installedVersion() + "  →  ";
        MenuText.drawString(g, font, from, x + 8, y + 40, GoldUi.TEXT_1, false);
        // The new version gets only the width left after the installed-version prefix.
        String to = GoldUi.ellipsize(font, "v" + info.latestVersion(),
                inner - MenuText.width(font, from));
        MenuText.drawString(g, font, to, x + 8 + MenuText.width(font, from), y + 40, GoldUi.GOLD_300, false);

        GoldUi.button(g, font, x + 8, y + UpdateToastState.Layout.UPDATE_TOP, inner, UpdateToastState.Layout.BUTTON,
                Component.translatable("punchy_moves.update.now"), true,
                box.update(mx, my), true);
        GoldUi.button(g, font, x + 8, y + UpdateToastState.Layout.IGNORE_TOP, inner, UpdateToastState.Layout.BUTTON,
                Component.translatable("punchy_moves.update.ignore"), false,
                box.ignore(mx, my), true);
    }

    public static boolean click(Minecraft game, double mouseX, double mouseY) {
        if (game.screen == null || game.getOverlay() != null || !STATE.visible(true)) return false;
        UpdateToastState.Layout box = UpdateToastState.layout(game.getWindow().getGuiScaledWidth());
        // A click outside returns false so the host screen still handles it; any click inside
        // returns true and is consumed, even when it misses every button.
        if (!box.contains(mouseX, mouseY)) return false;
        if (box.close(mouseX, mouseY)) {
            STATE.dismiss();
        } else if (box.update(mouseX, mouseY)) {
            // Dismisses for this session only, then opens the download page built by target, or
            // the project page if no target was set.
            STATE.dismiss();
            URI page = STATE.downloads();
            LoggerFactory.getLogger("punchy_moves").info("Opening the update page {}", page);
            Util.getPlatform().openUri(page);
        } else if (box.ignore(mouseX, mouseY)) {
            STATE.ignore();
            LoggerFactory.getLogger("punchy_moves")
                    .info("Update {} ignored", STATE.info().latestVersion());
        }
        return true;
    }
}
