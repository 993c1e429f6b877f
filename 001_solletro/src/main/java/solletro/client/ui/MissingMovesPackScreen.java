/*
 * Shows a centered card saying the moves resource pack is missing, with three stacked buttons:
 * open the download page in the system browser, open resource pack selection, or close. init sizes
 * the card from the wrapped body text and pins the buttons to its bottom. render draws the card
 * and as much body text as fits, then paints each button itself through GoldUi. The actions list
 * is filled in init and read in render.
 */
package solletro.client.ui;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import solletro.client.face.ui.GoldUi;
import solletro.client.face.ui.MenuText;

/**
 * Explains that the moves resource pack is missing and offers to download it,
 * open the resource pack selection, or close the screen.
 */
public final class MissingMovesPackScreen extends Screen {
    public static final String DOWNLOAD_URL = "https://packs.example/resourcepack/moves-pack";
    private final List<Button> actions = new ArrayList<>();
    private int left, top, cardWidth, cardHeight;

    public MissingMovesPackScreen() {
        super(text("title"));
    }

    private static Component text(String key) {
        return Component.translatable("punchy_moves.missing_pack." + key);
    }

    @Override
    protected void init() {
        // init runs again on every resize, so clearing stops actions from keeping stale buttons
        // next to the new ones.
        actions.clear();
        cardWidth = Math.min(390, width - 20);
        int bodyLines = Math.max(font.lineHeight,
                MenuText.split(font, text("body"), cardWidth - 28).size() * (font.lineHeight + 3) - 3);
        // Adds a 38 px header, the body, and 92 px for margins and three 20 px buttons spaced 24
        // apart; e.g. three body lines in a 9 px font give 3*12-3 = 33, so 163, capped at screen
        // height minus 16.
        cardHeight = Math.min(38 + bodyLines + 12 + 68 + 12, height - 16);
        left = (width - cardWidth) / 2;
        top = (height - cardHeight) / 2;
        int buttonWidth = cardWidth - 24;
        int y = top + cardHeight - 80;
        actions.add(addRenderableWidget(Button.builder(text("download"),
                button -> Util.getPlatform().openUri(URI.create(DOWNLOAD_URL)))
                .bounds(left + 12, y, buttonWidth, 20).build()));
        actions.add(addRenderableWidget(Button.builder(text("packs"),
                button -> openPacks())
                .bounds(left + 12, y + 24, buttonWidth, 20).build()));
        actions.add(addRenderableWidget(Button.builder(text("later"),
                button -> onClose())
                .bounds(left + 12, y + 48, buttonWidth, 20).build()));
    }

    private void openPacks() {
        minecraft.setScreen(new PackSelectionScreen(minecraft.getResourcePackRepository(),
                packs -> {
                    minecraft.options.updateResourcePacks(packs);
                    // After the chosen packs are applied, the game closes to no screen rather than
                    // coming back here.
                    minecraft.setScreen(null);
                },
                minecraft.getResourcePackDirectory(),
                Component.translatable("resourcePack.title")));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, GoldUi.BACKDROP);
        GoldUi.window(g, left, top, left + cardWidth, top + cardHeight, 26, GoldUi.PANE);
        GoldUi.drawInk(g, font, GoldUi.heading(title.getString(), GoldUi.menuFont()),
                left + 12, top + 8, GoldUi.TITLE_INK);

        int textY = top + 38;
        for (FormattedCharSequence line : MenuText.split(font, text("body"), cardWidth - 28)) {
            // Stops before a line would reach the 8 px gap above the first button, so a short card
            // cuts the body instead of overlapping the buttons.
            if (textY + font.lineHeight > top + cardHeight - 88) break;
            MenuText.drawString(g, font, line, left + 14, textY, GoldUi.TEXT_1, false);
            textY += font.lineHeight + 3;
        }
        // super.render is not called, so the widgets are painted only here; only the first
        // (download) button gets true as the seventh argument, and hover or keyboard focus both
        // count as highlighted.
        for (int i = 0; i < actions.size(); i++) {
            Button button = actions.get(i);
            GoldUi.button(g, font, button.getX(), button.getY(), button.getWidth(),
                    button.getHeight(), button.getMessage(), i == 0,
                    button.isMouseOver(mouseX, mouseY) || button.isFocused(),
                    button.active);
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(null);
    }
}
