/*
 * Shows a modal card explaining that a required companion is missing, with a primary button that
 * opens its download page through the platform and a second button to dismiss. init sizes the card
 * from the wrapped body text and always reserves room for two stacked buttons. render draws the
 * backdrop, window, title and body lines and paints the buttons through GoldUi. The layout numbers
 * follow the same scheme as the conflicting animations modal, with the action block fixed at 44
 * px.
 */
package solletro.client.ui;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import solletro.client.face.ui.GoldUi;
import solletro.client.face.ui.MenuText;

/** Modal shown when FPA is absent. */
public final class MissingFirstPersonScreen extends Screen {
    /**
     * Handed to URI.create at click time, which throws on a malformed string.
     */
    public static final String DOWNLOAD_URL = "https://modrinth.com/mod/punchy-fpa";
    private final List<Button> actions = new ArrayList<>();
    private int left;
    private int top;
    private int cardWidth;
    private int cardHeight;

    public MissingFirstPersonScreen() {
        super(text("title"));
    }

    private static Component text(String key) {
        return Component.translatable("punchy_moves.missing_first_person." + key);
    }

    @Override
    protected void init() {
        this.actions.clear();
        this.cardWidth = Math.min(390, this.width - 20);
        // Lines cost lineHeight + 3, less the trailing gap; an empty body still reserves one line
        // height.
        int bodyHeight = Math.max(
                this.font.lineHeight,
                MenuText.split(this.font, text("body"),
                        this.cardWidth - 28).size() * (this.font.lineHeight + 3) - 3);
        // Title area 38, body, 12, the fixed 44 px action block and 12 more, clamped to leave 8 px
        // above and below.
        this.cardHeight = Math.min(38 + bodyHeight + 12 + 44 + 12, this.height - 16);
        this.left = (this.width - this.cardWidth) / 2;
        this.top = (this.height - this.cardHeight) / 2;

        // 56 = 44 px of buttons plus 12 px bottom padding, so the download button's top sits 56 px
        // above the card's bottom edge.
        int y = this.top + this.cardHeight - 56;
        this.actions.add(this.addRenderableWidget(Button.builder(
                text("download"),
                button -> Util.getPlatform().openUri(URI.create(DOWNLOAD_URL)))
                .bounds(this.left + 12, y, this.cardWidth - 24, 20)
                .build()));
        this.actions.add(this.addRenderableWidget(Button.builder(
                text("later"), button -> this.onClose())
                .bounds(this.left + 12, y + 24, this.cardWidth - 24, 20)
                .build()));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, GoldUi.BACKDROP);
        GoldUi.window(g, this.left, this.top,
                this.left + this.cardWidth, this.top + this.cardHeight, 26, GoldUi.PANE);
        GoldUi.drawInk(g, this.font, GoldUi.heading(this.title.getString(), GoldUi.menuFont()),
                this.left + 12, this.top + 8, GoldUi.TITLE_INK);

        int y = this.top + 38;
        for (FormattedCharSequence line : MenuText.split(this.font, text("body"),
                this.cardWidth - 28)) {
            if (y + this.font.lineHeight
                    > this.top + this.cardHeight - 64) break;
            MenuText.drawString(g, this.font, line,
                    this.left + 14, y, GoldUi.TEXT_1, false);
            y += this.font.lineHeight + 3;
        }

        for (int i = 0; i < this.actions.size(); i++) {
            Button button = this.actions.get(i);
            // Index 0, download, is painted gold as the primary action.
            GoldUi.button(g, this.font, button.getX(), button.getY(),
                    button.getWidth(), button.getHeight(), button.getMessage(), i == 0,
                    button.isMouseOver(mouseX, mouseY) || button.isFocused(), button.active);
        }
    }

    @Override
    public void onClose() {
        // Closes to no screen, not back to whatever screen opened this modal.
        this.minecraft.setScreen(null);
    }
}
