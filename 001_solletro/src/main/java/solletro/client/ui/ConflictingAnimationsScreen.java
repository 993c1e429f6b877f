/*
 * Shows a modal card that lists the conflicting animation projects it was given and offers buttons
 * to continue or, when FA_PLAYER is among them, to open the resource pack screen. The constructor
 * keeps an immutable copy of the set. init sizes the card from the wrapped body text, centres it
 * and stacks the buttons at its bottom. render then draws the backdrop, window, title and body
 * lines, and paints each button itself through GoldUi. The body text is wrapped by MenuText in
 * both places, so the measured height and the drawn lines use the same font metrics.
 */
package solletro.client.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import solletro.client.face.ui.GoldUi;
import solletro.client.face.ui.MenuText;

/** Modal shown when conflicting animation-library resources are installed. */
public final class ConflictingAnimationsScreen extends Screen {
    /**
     * Fixed at construction; init and render both read it to build the body and to decide whether
     * the packs button exists.
     */
    private final Set<ConflictingAnimationsState.Project> projects;
    /**
     * Kept in the order added, so index 0 is always the topmost button. render paints it as
     * primary and uses its y to stop the body text.
     */
    private final List<Button> actions = new ArrayList<>();
    private int left;
    private int top;
    private int cardWidth;
    private int cardHeight;

    public ConflictingAnimationsScreen(Set<ConflictingAnimationsState.Project> projects) {
        super(text("title"));
        // Set.copyOf makes an unmodifiable copy and throws on a null set or a null element, so
        // later changes to the caller's set never reach this screen.
        this.projects = Set.copyOf(projects);
    }

    private Component body() {
        // Set.copyOf gives no fixed iteration order, so sorting by Project's natural order keeps
        // the bullet list the same each time it is built.
        String names = projects.stream()
                .sorted()
                .map(project -> "• " + project.title())
                .collect(Collectors.joining("\n"));
        return Component.translatable(
                "punchy_moves.conflicting_animations.body",
                names
        );
    }

    private static Component text(String key) {
        return Component.translatable("punchy_moves.conflicting_animations." + key);
    }

    @Override
    protected void init() {
        this.actions.clear();
        // The card is 390 wide on screens at least 410 wide, and otherwise keeps a 10 px margin
        // each side (a 300 px screen gives 280).
        this.cardWidth = Math.min(390, this.width - 20);
        // Each wrapped line takes lineHeight plus a 3 px gap, less the trailing gap. With
        // lineHeight 9 and three lines that is 3*12-3 = 33. With zero lines the max keeps one line
        // height instead of -3.
        int bodyHeight = Math.max(
                this.font.lineHeight,
                MenuText.split(this.font, this.body(),
                        this.cardWidth - 28).size() * (this.font.lineHeight + 3) - 3);
        // Two 20 px buttons with a 4 px gap need 44 px; a single button needs 20.
        int actionHeight = projects.contains(ConflictingAnimationsState.Project.FA_PLAYER) ? 44 : 20;
        // The height is title band area 38, body, 12 padding, actions, 12 padding, clamped to
        // leave 8 px above and below. Example: 38+33+12+44+12 = 139.
        this.cardHeight = Math.min(38 + bodyHeight + 12 + actionHeight + 12, this.height - 16);
        this.left = (this.width - this.cardWidth) / 2;
        this.top = (this.height - this.cardHeight) / 2;

        // Buttons are anchored to the card bottom, not to the body, so they stay visible even when
        // the clamp cuts off text.
        int y = this.top + this.cardHeight - actionHeight - 12;
        if (projects.contains(ConflictingAnimationsState.Project.FA_PLAYER)) {
            this.actions.add(this.addRenderableWidget(Button.builder(
                    text("packs"), button -> this.openPacks())
                    .bounds(this.left + 12, y, this.cardWidth - 24, 20)
                    .build()));
            // Steps past the 20 px packs button plus a 4 px gap, putting continue below it.
            y += 24;
        }
        this.actions.add(this.addRenderableWidget(Button.builder(
                text("continue"), button -> this.onClose())
                .bounds(this.left + 12, y, this.cardWidth - 24, 20)
                .build()));
    }

    private void openPacks() {
        this.minecraft.setScreen(new PackSelectionScreen(
                this.minecraft.getResourcePackRepository(),
                packs -> {
                    // Applies the chosen packs, then closes to the game rather than coming back to
                    // this modal.
                    this.minecraft.options.updateResourcePacks(packs);
                    this.minecraft.setScreen(null);
                },
                this.minecraft.getResourcePackDirectory(),
                Component.translatable("resourcePack.title")));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, GoldUi.BACKDROP);
        GoldUi.window(g, this.left, this.top,
                this.left + this.cardWidth, this.top + this.cardHeight, 26, GoldUi.PANE);
        GoldUi.drawInk(g, this.font, GoldUi.heading(this.title.getString(), GoldUi.menuFont()),
                this.left + 12, this.top + 8, GoldUi.TITLE_INK);

        int y = this.top + 38;
        for (FormattedCharSequence line : MenuText.split(this.font, this.body(),
                this.cardWidth - 28)) {
            // When the card height was clamped, lines that would reach within 8 px of the first
            // button are dropped instead of overlapping it.
            if (y + this.font.lineHeight
                    > this.actions.get(0).getY() - 8) break;
            MenuText.drawString(g, this.font, line,
                    this.left + 14, y, GoldUi.TEXT_1, false);
            y += this.font.lineHeight + 3;
        }

        for (int i = 0; i < this.actions.size(); i++) {
            Button button = this.actions.get(i);
            // The first button (packs when present, else continue) gets the gold primary style.
            // Focus counts as hot, so keyboard navigation highlights it like a hover.
            GoldUi.button(g, this.font, button.getX(), button.getY(),
                    button.getWidth(), button.getHeight(), button.getMessage(), i == 0,
                    button.isMouseOver(mouseX, mouseY) || button.isFocused(), button.active);
        }
    }

    @Override
    public void onClose() {
        // Closes to no screen instead of returning to the screen that opened this one.
        this.minecraft.setScreen(null);
    }
}
