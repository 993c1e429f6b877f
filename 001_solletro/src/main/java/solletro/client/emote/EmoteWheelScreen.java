/*
 * Shows up to four registered emotes per page as plates around the screen centre, with a centre
 * close button and paging buttons. init builds buttons from EmoteKeybindManager's entries for the
 * current page and records each one as a Tile. render ignores the widgets' own look and draws
 * every tile itself from that list. Paging changes the page field and rebuilds the widgets, so
 * init runs again with the new page.
 */
package solletro.client.emote;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import solletro.client.face.ui.GoldUi;
import solletro.client.face.ui.MenuText;
import solletro.client.ui.PortScreen;
import solletro.client.ui.input.KeyEvent;

/** Four-slot emote chooser that does not pause the game. */
public final class EmoteWheelScreen extends PortScreen {
    /**
     * Parallel to the added widgets, with entry null for the close and paging buttons.
     */
    private final List<Tile> tiles = new ArrayList<>();
    /**
     * Survives rebuildWidgets, so paging keeps its place.
     */
    private int page;

    public EmoteWheelScreen() {
        super(Component.translatable("punchy_moves.ui.emotes"));
    }

    protected void init() {
        clearWidgets();
        tiles.clear();
        List<EmoteKeybindManager.RegisteredEmote> entries = EmoteKeybindManager.entries();
        // This is a ceiling division by 4: 5 entries give 2 pages, and 0 entries still give 1.
        int pages = Math.max(1, (entries.size() + 3) / 4);
        // Clamps the page if the number of entries shrank since the last build.
        page = Math.min(page, pages - 1);
        int cx = width / 2, cy = height / 2 + 3;
        // Four equal plates at N/E/S/W around the centre, each triggering its emote.
        int w = Math.min(138, (width - 36) / 3), h = Math.min(52, Math.max(34, (height - 100) / 3));
        int rx = w + 8, ry = h + 12;
        int[][] positions = {{cx, cy - ry}, {cx + rx, cy}, {cx, cy + ry}, {cx - rx, cy}};
        for (int slot = 0; slot < 4; slot++) {
            int index = page * 4 + slot;
            // The last page may fill fewer than four slots.
            if (index >= entries.size()) break;
            EmoteKeybindManager.RegisteredEmote entry = entries.get(index);
            Button button = Button.builder(Component.literal(
                            entry.displayName() + " \u2014 "
                                    + entry.mapping().getTranslatedKeyMessage().getString()),
                            ignored -> { EmoteKeybindManager.trigger(entry); onClose(); })
                    .bounds(positions[slot][0] - w / 2, positions[slot][1] - h / 2, w, h).build();
            addRenderableWidget(button);
            tiles.add(new Tile(button, entry.displayName(), entry));
        }
        Button close = Button.builder(Component.translatable("punchy_moves.ui.close"), ignored -> onClose())
                .bounds(cx - 11, cy - 11, 22, 22).build();
        addRenderableWidget(close);
        tiles.add(new Tile(close, "X", null));
        if (pages > 1) {
            Button previous = addRenderableWidget(Button.builder(Component.translatable("punchy_moves.ui.previous"),
                            ignored -> { page = Math.floorMod(page - 1, pages); rebuildWidgets(); })
                    .bounds(cx - 76, height - 32, 28, 22).build());
            Button next = addRenderableWidget(Button.builder(Component.translatable("punchy_moves.ui.next_page"),
                            ignored -> { page = (page + 1) % pages; rebuildWidgets(); })
                    .bounds(cx + 48, height - 32, 28, 22).build());
            tiles.add(new Tile(previous, "<", null));
            tiles.add(new Tile(next, ">", null));
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dim the world behind the wheel.
        g.fill(0, 0, width, height, 0x35000000);
        for (Tile tile : tiles) {
            Button b = tile.button;
            boolean selected = b.isMouseOver(mouseX, mouseY) || b.isFocused();
            int x = b.getX(), y = b.getY(), w = b.getWidth(), h = b.getHeight();
            raised(g, x, y, x + w, y + h, selected);
            String label = tile.label;
            // Overlong labels are cut to w − 24 and given an ellipsis, so the result fits inside
            // the w − 12 limit.
            if (MenuText.width(font, label) > w - 12)
                label = MenuText.plainSubstrByWidth(font, label, w - 24) + "...";
            int textColor = selected ? GoldUi.GOLD_INK : GoldUi.BUTTON_INK;
            if (tile.entry == null) { // close and paging buttons show only their label
                centered(g, label, x + w / 2, y + (h - 9) / 2 - 1, textColor);
                continue;
            }
            centered(g, label, x + w / 2, y + 7, textColor);
            String key = MenuText.plainSubstrByWidth(font, tile.entry.mapping()
                    .getTranslatedKeyMessage().getString(), w - 26);
            // The key plate is at least 20 wide and is otherwise the text width plus 10 padding,
            // centred in the tile.
            int kw = Math.max(20, MenuText.width(font, key) + 10), kx = x + (w - kw) / 2, ky = y + h - 21;
            GoldUi.outline(g, kx, ky, kx + kw, ky + 13, GoldUi.WINDOW_EDGE);
            g.fill(kx + 1, ky + 1, kx + kw - 1, ky + 12, selected ? GoldUi.GOLD_700 : GoldUi.WELL);
            centered(g, key, x + w / 2, ky + 3, GoldUi.TEXT_1);
        }
        // The page count is recomputed from the live entries rather than the value init used.
        int pages = Math.max(1, (EmoteKeybindManager.entries().size() + 3) / 4);
        if (pages > 1) centered(g, (page + 1) + " / " + pages, width / 2, height - 25, GoldUi.TEXT_1);
        if (EmoteKeybindManager.entries().isEmpty())
            centered(g, Component.translatable("punchy_moves.ui.no_emotes").getString(), width / 2, height / 2 + 28, GoldUi.TEXT_1);
    }

    private void centered(GuiGraphics g, String label, int x, int y, int color) {
        MenuText.drawString(g, font, label, x - MenuText.width(font, label) / 2, y, color, false);
    }

    /** Two offset drop shadows plus a bevelled face, gold when selected. */
    private static void raised(GuiGraphics g, int x, int y, int right, int bottom, boolean selected) {
        g.fill(x + 4, y + 4, right + 4, bottom + 4, GoldUi.SHADOW);
        g.fill(x + 2, y + 2, right + 2, bottom + 2, GoldUi.SHADOW);
        GoldUi.bevel(g, x, y, right, bottom, selected ? GoldUi.GOLD : GoldUi.LIGHT, 2, false);
    }

    /**
     * Left empty so no default background is drawn; render's translucent fill dims the world
     * instead.
     */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    public void renderTransparentBackground(GuiGraphics guiGraphics) {
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The menu key closes the wheel, so one key both opens and dismisses it.
        if (EmoteKeybindManager.isMenuKey(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    public boolean isPauseScreen() {
        return false;
    }

    private record Tile(Button button, String label, EmoteKeybindManager.RegisteredEmote entry) {
    }
}
