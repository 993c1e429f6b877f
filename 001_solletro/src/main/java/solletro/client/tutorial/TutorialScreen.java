/*
 * A seven-chapter guide screen drawn entirely with GoldUi. `init` sizes the window to fit the
 * tallest chapter, so the height never changes between chapters, and builds the footer buttons for
 * the current `step`; `go` changes `step` and re-runs `init` through `rebuildWidgets`. `render`
 * draws the header, the clickable progress track, the key hints and the prose clipped to a
 * scrollable band, then paints every visible button itself. The band's bounds and scroll limit are
 * worked out during `render` and read by the keyboard and wheel handlers, so scrolling does
 * nothing until a frame has been drawn. `textOffset`, `keyRows` and `neededHeight` repeat
 * `render`'s spacing, so layout changes must be made in both.
 */
package solletro.client.tutorial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

import solletro.client.camera.ShoulderCameraScreen;
import solletro.client.emote.EmoteKeybindManager;
import solletro.client.face.ui.GoldUi;
import solletro.client.face.ui.MenuText;
import solletro.client.ui.PortScreen;
import solletro.client.ui.PunchyMenuLink;
import solletro.client.ui.input.KeyEvent;
import solletro.client.ui.input.MouseButtonEvent;

/**
 * The guide. A window with a segmented progress track across the top and one small chapter per
 * step; some chapters end with a button that opens the matching tab of the settings editor.
 */
public final class TutorialScreen extends PortScreen {

    /**
     * The window is at most 440 wide and never shorter than 180 unless the screen itself is; FOOT
     * is the footer band under the groove, and LINE is the height of one wrapped text line.
     */
    private static final int MAX_W = 440, MIN_H = 180, PAD = 12, TITLE_BAR = 29;
    private static final int FOOT = 38, BUTTON_H = 22, LINE = 11, KEY_H = 16;
    /**
     * STEPS is used as the chapter count everywhere and matches GUIDE's seven entries; changing
     * one without the other makes GUIDE.get throw or leaves chapters unreachable.
     */
    private static final int STEPS = 7, SEGMENT_H = 6;

    /**
     * mapping is a suffix matched against keybinding names by key(); label is a translation suffix
     * for the text beside the keycap.
     */
    private record KeyHint(String mapping, String label) { }

    /**
     * area picks the small upper-case heading; a non-null tab gives the chapter an open button
     * whose caption is the openLabel translation.
     */
    private record Step(String area, List<KeyHint> keys, String tab, String openLabel) { }

    private final Screen parent;
    private final List<Button> buttons = new ArrayList<>();
    /**
     * Index into GUIDE, from 0 to STEPS-1; it survives rebuildWidgets because init reads it rather
     * than resetting it.
     */
    private int step;

    // Geometry - resolved in init(), shared by render and hit-testing.
    private int x, y, panelWidth, panelHeight;
    private int trackY, footTop;
    private Button next;
    private Button back;
    private Button skip;
    private Button open;
    /**
     * textTop, textBottom and maxTextScroll are written by render each frame and read by
     * mouseScrolled and keyPressed; textScroll is the pixel offset of the prose.
     */
    private int textScroll, maxTextScroll, textTop, textBottom;
    private boolean menuFont;

    public TutorialScreen(Screen parent) {
        super(Component.literal("Punchy Moves"));
        this.parent = parent;
    }

    private static Component text(String suffix, Object... args) {
        return Component.translatable("punchy_moves.tutorial." + suffix, args);
    }

    /** The player's CURRENT binding - never a hardcoded key - read from the loaded keybind set. */
    private String key(String suffix) {
        // Takes the first shortcut whose mapping name ends with the suffix, so the suffix must be
        // distinct enough; if none matches, the translated "unbound" text is shown.
        return EmoteKeybindManager.shortcuts().stream()
                .filter(shortcut -> shortcut.mapping().getName().endsWith(suffix))
                .map(shortcut -> shortcut.mapping().getTranslatedKeyMessage().getString())
                .findFirst().orElse(text("unbound").getString());
    }

    protected void init() {
        clearWidgets();
        buttons.clear();
        textScroll = 0;
        menuFont = GoldUi.menuFont();
        // Leaves 8 px on each side on narrow screens, e.g. a 400-wide screen gives a 384-wide
        // panel.
        panelWidth = Math.min(MAX_W, this.width - 16);
        // Size the window to the WORST chapter so navigation never changes its height; if the content
        // still exceeds the space, only the prose scrolls (below).
        int needed = MIN_H;
        for (int index = 0; index < STEPS; index++) needed = Math.max(needed, neededHeight(index));
        // Clamped to the screen; when this cuts the height, the prose band shrinks and scrolls
        // instead.
        panelHeight = Math.min(needed, this.height - 16);
        x = (this.width - panelWidth) / 2;
        y = (this.height - panelHeight) / 2;
        trackY = y + TITLE_BAR + 8;
        footTop = y + panelHeight - FOOT;

        Step current = GUIDE.get(step);
        // Buttons sit 9 px below the footer top; with a 22-px height that fills 31 of the 38-px
        // footer.
        int footY = footTop + 8 + 1;

        // Forward nav sits on the right.
        boolean last = step == STEPS - 1;
        Component goLabel = text(last ? "finish" : "next");
        int nextWidth = buttonWidth(goLabel);
        // On the last chapter this button reads Finish and go(STEPS) closes the screen.
        next = add(goLabel, x + panelWidth - PAD - nextWidth, footY, nextWidth, () -> go(step + 1));
        int backWidth = buttonWidth(text("back"));
        back = add(text("back"), next.getX() - 6 - backWidth, footY, backWidth, () -> go(step - 1));
        back.visible = step > 0;
        back.active = step > 0;

        // Skip is drawn as an underlined text link rather than a full button.
        skip = add(text("skip"), x + PAD - 4, footY, MenuText.width(font, text("skip")) + 8, this::onClose);
        skip.visible = !last;
        skip.active = !last;

        // Chapters tied to an editor tab get a button that opens that tab.
        this.open = null;
        if (current.tab() != null) {
            Component label = text(current.openLabel());
            // Placed 10 px under the prose, but never lower than 8 px above the footer, e.g. a
            // footTop of 300 caps it at y 270.
            int openY = Math.min(footTop - 8 - BUTTON_H, y + textOffset(step) + bodyHeight(step) + 10);
            this.open = add(label, x + PAD, openY, buttonWidth(label), () -> openTab(current.tab()));
        }
        setInitialFocus(next);
    }

    private int bodyWidth() {
        // The 10 px kept back leave room for the 5-px scrollbar drawn at the right padding.
        return panelWidth - PAD * 2 - 10;
    }

    /** Where the (scrollable) prose starts, below the chapter keys. */
    private int textOffset(int index) {
        int offset = TITLE_BAR + 40 + MenuText.split(font, text("title." + index), panelWidth - PAD * 2).size() * LINE + 5;
        Step chapter = GUIDE.get(index);
        return chapter.keys().isEmpty() ? offset : offset + keyRows(chapter) * (KEY_H + 6) - 6 + 8;
    }

    private int bodyHeight(int index) {
        return MenuText.split(font, text("body." + index), bodyWidth()).size() * LINE;
    }

    private int neededHeight(int index) {
        // Prose top plus prose, plus the open button and its gap, a margin and the footer, e.g.
        // 120 + 55 + 32 + 8 + 38 = 253.
        return textOffset(index) + bodyHeight(index) + (GUIDE.get(index).tab() != null ? BUTTON_H + 10 : 0) + 8 + FOOT;
    }

    private int keyRows(Step chapter) {
        // Repeats renderKeys' wrapping with the same room so that the reserved height equals the
        // drawn rows; a hint wraps only when it is not the first one in its row.
        int kx = 0, rows = 1, room = panelWidth - PAD * 2;
        for (KeyHint hint : chapter.keys()) {
            int width = keyWidth(hint);
            if (kx > 0 && kx + width > room) {
                kx = 0;
                rows++;
            }
            kx += width + 16;
        }
        return rows;
    }

    private int keyWidth(KeyHint hint) {
        return capWidth(key(hint.mapping())) + 6 + MenuText.width(font, text(hint.label()));
    }

    private int capWidth(String name) {
        // The cap is the name plus 12, held between 22 and 120 px, e.g. a 30-px name gives 42.
        return Math.max(KEY_H + 6, Math.min(120, MenuText.width(font, name) + 12));
    }

    private int buttonWidth(Component label) {
        return Math.max(64, MenuText.width(font, label) + 24);
    }

    /**
     * Each button is also kept in buttons, because render never calls super.render and paints the
     * widgets from this list.
     */
    private Button add(Component label, int bx, int by, int w, Runnable action) {
        Button button = addRenderableWidget(
                Button.builder(label, ignored -> action.run()).bounds(bx, by, w, BUTTON_H).build());
        buttons.add(button);
        return button;
    }

    /**
     * Any target at or past the end closes the guide; negative targets and the current chapter are
     * ignored. rebuildWidgets re-runs init, which builds the new chapter's buttons and resets the
     * prose scroll.
     */
    private void go(int target) {
        if (target >= STEPS) {
            onClose();
            return;
        }
        if (target < 0 || target == step) return;
        step = target;
        rebuildWidgets();
    }

    /** Opens the tab through the menu link; if that is unavailable, opens ShoulderCameraScreen
     *  preselected to the tab the chapter names. */
    private void openTab(String tab) {
        // The fallback passes this screen as parent, so closing the editor comes back to the
        // guide; only "shortcuts" maps to the SHORTCUTS tab, and every other tab opens CAMERA.
        if (!PunchyMenuLink.open(this, tab)) {
            minecraft.setScreen(new ShoulderCameraScreen(this, tab.equals("shortcuts") ? "SHORTCUTS" : "CAMERA"));
        }
    }

    private int segmentX(int i) {
        // Integer division splits the track into STEPS segments; the + 2 offsets the 2-px gap cut
        // from each segment's right end. With a width of 440 the track spans 418, segment 1 starts
        // at +59, and segmentX(7) - 2 lands exactly on the right padding.
        return x + PAD + i * (panelWidth - PAD * 2 + 2) / STEPS;
    }

    private int segmentAt(double mx, double my) {
        // The hit band reaches 3 px above and below the 6-px track; the 2-px gaps between segments
        // return -1.
        if (my < trackY - 3 || my >= trackY + SEGMENT_H + 3) return -1;
        for (int i = 0; i < STEPS; i++) if (mx >= segmentX(i) && mx < segmentX(i + 1) - 2) return i;
        return -1;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, GoldUi.BACKDROP);
        GoldUi.window(g, x, y, x + panelWidth, y + panelHeight, TITLE_BAR, GoldUi.PANE);

        // The header: the mod's own title on the left, the chapter counter on the right.
        Component counter = text("step", step + 1, STEPS);
        int counterWidth = MenuText.width(font, counter);
        Component heading = GoldUi.heading(text("window").getString(), menuFont);
        // Clips the title so it stops PAD short of the step counter.
        String clipped = GoldUi.ellipsize(font, heading.getString(), panelWidth - PAD * 3 - counterWidth);
        GoldUi.drawInk(g, font, menuFont ? GoldUi.heading(clipped, true) : Component.literal(clipped),
                x + PAD, y + 10, GoldUi.TITLE_INK);
        GoldUi.drawInk(g, font, counter, x + panelWidth - PAD - counterWidth, y + 10, GoldUi.TITLE_INK);

        renderTrack(g, mouseX, mouseY);

        Step current = GUIDE.get(step);
        int textY = trackY + SEGMENT_H + 12;
        MenuText.drawString(g, font, text("area." + current.area()).getString().toUpperCase(Locale.ROOT),
                x + PAD, textY, GoldUi.GOLD_300, false);
        textY += 14;
        for (FormattedCharSequence line : MenuText.split(font, text("title." + step), panelWidth - PAD * 2)) {
            MenuText.drawString(g, font, line, x + PAD, textY, GoldUi.TEXT_1, false);
            textY += LINE;
        }
        // The keys stay put; only the body text scrolls.
        if (!current.keys().isEmpty()) renderKeys(g, current, textY + 5);
        this.textTop = y + textOffset(step);
        // Prose stops 8 px above the open button or the footer; the max keeps the band from going
        // negative on cramped screens.
        this.textBottom = Math.max(textTop, open != null ? open.getY() - 8 : footTop - 8);
        List<FormattedCharSequence> body = MenuText.split(font, text("body." + step), bodyWidth());
        // e.g. 12 lines, 132 px, in a 100-px band leave 32 px to scroll.
        maxTextScroll = Math.max(0, body.size() * LINE - (textBottom - textTop));
        // Re-clamped each frame because a resize or a shorter chapter can lower the limit.
        textScroll = Math.min(textScroll, maxTextScroll);
        g.enableScissor(x + PAD - 2, textTop, x + panelWidth - PAD, textBottom);
        int lineY = textTop - textScroll;
        for (FormattedCharSequence line : body) {
            MenuText.drawString(g, font, line, x + PAD, lineY, GoldUi.TEXT_2, false);
            lineY += LINE;
        }
        g.disableScissor();
        if (maxTextScroll > 0) {
            int trackHeight = Math.max(1, textBottom - textTop);
            // The thumb height is proportional to the visible share, e.g. 100 * 100 / 132 = 75,
            // and at least 10.
            int thumbHeight = Math.max(10, trackHeight * trackHeight / (body.size() * LINE));
            // The thumb moves over the free track in step with the scroll, e.g. 16 of 32 puts it
            // 12 px down a 25-px free span.
            int thumbTop = textTop + (trackHeight - thumbHeight) * textScroll / maxTextScroll;
            GoldUi.scrollbar(g, x + panelWidth - PAD - 5, textTop, textBottom, 5, thumbTop, thumbTop + thumbHeight, false);
        }

        GoldUi.groove(g, x + 1, x + panelWidth - 1, footTop);
        for (Button button : buttons) if (button.visible) renderButton(g, button, mouseX, mouseY);
    }

    private void renderTrack(GuiGraphics g, int mouseX, int mouseY) {
        int hover = segmentAt(mouseX, mouseY);
        for (int i = 0; i < STEPS; i++) {
            int sx0 = segmentX(i);
            int sx1 = segmentX(i + 1) - 2;
            // The current chapter counts as done, so the track fills up to and including it.
            boolean done = i <= step;
            GoldUi.outline(g, sx0, trackY, sx1, trackY + SEGMENT_H, i == hover && i != step ? GoldUi.GOLD_200 : GoldUi.WINDOW_EDGE);
            g.fill(sx0 + 1, trackY + 1, sx1 - 1, trackY + 2, done ? GoldUi.GOLD_300 : GoldUi.TRACK_LIGHT);
            g.fill(sx0 + 1, trackY + 2, sx1 - 1, trackY + SEGMENT_H - 1, done ? GoldUi.GOLD_500 : GoldUi.TRACK);
        }
    }

    private void renderKeys(GuiGraphics g, Step current, int top) {
        int kx = x + PAD;
        int ky = top;
        int right = x + panelWidth - PAD;
        for (KeyHint hint : current.keys()) {
            String name = key(hint.mapping());
            int capWidth = capWidth(name);
            int width = keyWidth(hint);
            // Must wrap exactly as keyRows does; a single hint wider than the room is left to
            // overflow rather than wrapping forever.
            if (kx > x + PAD && kx + width > right) {
                kx = x + PAD;
                ky += KEY_H + 6;
            }
            GoldUi.keycap(g, font, kx, ky, capWidth, KEY_H, name);
            MenuText.drawString(g, font, text(hint.label()), kx + capWidth + 6, ky + 4, GoldUi.TEXT_2, false);
            kx += width + 16;
        }
    }

    private void renderButton(GuiGraphics g, Button button, int mouseX, int mouseY) {
        // Inactive buttons never show hover styling.
        boolean hover = button.active && button.isMouseOver(mouseX, mouseY);
        // The skip link is drawn as underlined text rather than a button.
        if (button == skip) {
            Component label = button.getMessage();
            int tx = button.getX() + 4;
            int ty = button.getY() + 7;
            MenuText.drawString(g, font, label, tx, ty, hover ? GoldUi.TEXT_1 : GoldUi.TEXT_3, false);
            if (hover) {
                // A 1-px underline drawn just under the 9-px text, only while hovered.
                g.fill(tx, ty + 9, tx + MenuText.width(font, label), ty + 10, GoldUi.TEXT_1);
            }
        } else {
            boolean primary = button == next; // the forward button gets the primary style
            Component label = primary ? GoldUi.heading(button.getMessage().getString(), menuFont) : button.getMessage();
            GoldUi.button(g, font, button.getX(), button.getY(), button.getWidth(), BUTTON_H, label, primary, hover, button.active);
        }
        if (button.isFocused()) {
            GoldUi.focusRing(g, button.getX(), button.getY(), button.getX() + button.getWidth(), button.getY() + BUTTON_H);
        }
    }

    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // The arrow keys change chapter from any focus; Right on the last chapter closes the guide
        // through go.
        if (key == GLFW.GLFW_KEY_RIGHT) {
            go(step + 1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_LEFT) {
            go(step - 1);
            return true;
        }
        // Enter advances ONLY when no button owns focus - a focused button commits its own action.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && !(getFocused() instanceof Button)) {
            go(step + 1);
            return true;
        }
        // Up and Down move the prose one line only when it can scroll; otherwise they fall through
        // to the base screen.
        if (key == GLFW.GLFW_KEY_DOWN && maxTextScroll > 0) {
            textScroll = Math.min(maxTextScroll, textScroll + LINE);
            return true;
        }
        if (key == GLFW.GLFW_KEY_UP && maxTextScroll > 0) {
            textScroll = Math.max(0, textScroll - LINE);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left clicks on a track segment are taken here; any other click reaches super, so
        // the buttons still get theirs.
        int target = event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT ? segmentAt(event.x(), event.y()) : -1;
        if (target >= 0) {
            go(target);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        // Wheel input counts only inside the panel's width and the prose band; each notch moves 22
        // px, and positive vertical scrolls toward the top.
        if (mx >= x && mx <= x + panelWidth && my >= textTop && my <= textBottom && maxTextScroll > 0) {
            textScroll = Math.max(0, Math.min(maxTextScroll, textScroll - (int) Math.round(vertical * 22)));
            return true;
        }
        return super.mouseScrolled(mx, my, horizontal, vertical);
    }

    public void renderBackground(GuiGraphics g, int x, int y, float tick) {
        // The fill is drawn in render() itself.
    }

    public void renderTransparentBackground(GuiGraphics g) {
        // Same as renderBackground: render() draws the fill.
    }

    @Override
    public void onClose() {
        // Skip, Finish and going past the last chapter all end here, so each path dismisses the
        // guide before returning to the parent.
        TutorialManager.dismiss();
        minecraft.setScreen(parent);
    }

    /** The guide's steps. Key names are read live from the player's bindings, text from translation keys. */
    private static final List<Step> GUIDE = List.of(
            new Step("guide", List.of(), null, null),
            new Step("camera", List.of(new KeyHint("camera_toggle_v", "key.camera"),
                    new KeyHint("free_camera", "key.orbit")), null, null),
            new Step("emotes", List.of(new KeyHint("emote_menu", "key.emotes")), null, null),
            new Step("settings", List.of(new KeyHint("camera_editor", "key.settings")), "camera", "open.settings"),
            new Step("camera_settings", List.of(), "camera", "open.camera"),
            new Step("camera_settings", List.of(), "camera", "open.camera"),
            new Step("shortcuts", List.of(), "shortcuts", "open.shortcuts"));
}
