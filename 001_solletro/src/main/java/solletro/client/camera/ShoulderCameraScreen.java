/*
 * Computes the window layout from the screen size in init. Each clickable item becomes a Button
 * paired with a Painter that render calls for it. Sliders are not widgets: render draws them from
 * the settings every frame, and mouseClicked hit-tests their rows through sliderAt. Switching tabs
 * sets the tab and calls rebuildWidgets, which runs init again. A click on a key cap only arms
 * listening; keyPressed then takes the next key and binds it.
 */
package solletro.client.camera;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

import solletro.client.compat.SpatialGuiScreen;
import solletro.client.emote.EmoteKeybindManager;
import solletro.client.face.ui.GoldUi;
import solletro.client.face.ui.MenuText;

/**
 * The camera editor: a window with a rail of tabs on the left and Done at the rail's foot (the
 * rail keeps room between them). CAMERA edits the shoulder camera's offsets and turn with sliders
 * and its aiming fixes with toggles; SHORTCUTS lists the mod's keys, and a click on a key's cap
 * binds it to the next key pressed (Escape unbinds it). Every change is saved at once; closing
 * returns to the screen that opened the editor.
 */
public final class ShoulderCameraScreen extends Screen {
    /**
     * Pixel sizes for the height of the title bar, the width of the tab rail and the vertical
     * pitch of one slider row.
     */
    private static final int TITLE_BAR = 26;
    private static final int RAIL = 96;
    private static final int ROW = 20;
    /** The sliders: the setting, its range and the step its value snaps to. */
    private static final List<Slider> SLIDERS = List.of(new Slider("horizontal", -1.5F, 1.5F, 0.05F),
            new Slider("vertical", -1.0F, 1.5F, 0.05F), new Slider("depth", 0.5F, 6.0F, 0.05F),
            new Slider("rotationYaw", -30.0F, 30.0F, 1.0F), new Slider("rotationPitch", -30.0F, 30.0F, 1.0F));
    /**
     * Each entry serves both as a flag key in the settings and as a translation suffix for its
     * label.
     */
    private static final List<String> TOGGLES = List.of("bowAndCrossbowCameraFix", "spearAndTridentCameraFix");

    private final Screen parent;
    private final List<Control> controls = new ArrayList<>();
    private Tab tab;
    /** The mapping that the next key pressed binds, while its cap waits for one. */
    private KeyMapping listening;
    /**
     * All of these are recomputed in every init, so they follow changes to the screen size.
     */
    private int left, top, windowWidth, windowHeight, contentX, contentY, contentWidth;

    private enum Tab { CAMERA, SHORTCUTS }

    private record Slider(String key, float min, float max, float step) {
        float fraction(float value) {
            // Example: horizontal spans −1.5 to 1.5, so a value of 0.75 gives (0.75 + 1.5) / 3 =
            // 0.75. Values outside the range give fractions outside 0..1, which render clamps.
            return (value - min) / (max - min);
        }
    }

    /** A control: its button takes clicks and focus, its painter draws it. */
    private record Control(Button button, Painter painter) {}

    private interface Painter {
        void paint(GuiGraphics g, Button button, boolean hot);
    }

    public ShoulderCameraScreen(Screen parent, String tab) {
        super(text("title"));
        this.parent = parent;
        // The name has to match a Tab constant exactly; any other string makes valueOf throw
        // IllegalArgumentException.
        this.tab = Tab.valueOf(tab);
    }

    private static Component text(String key) {
        return Component.translatable("punchy_moves.editor." + key);
    }

    @Override
    protected void init() {
        // init runs again on every tab switch, so the old controls go first.
        controls.clear();
        // The window is at most 360 × 200 and keeps an 8-pixel margin on small screens. It is
        // centred, and its content starts 12 pixels past the rail.
        windowWidth = Math.min(360, width - 16);
        windowHeight = Math.min(200, height - 16);
        left = (width - windowWidth) / 2;
        top = (height - windowHeight) / 2;
        contentX = left + RAIL + 12;
        contentY = top + TITLE_BAR + 10;
        contentWidth = windowWidth - RAIL - 24;
        for (Tab each : Tab.values()) {
            // Tab buttons stack 22 pixels apart below the title bar, one pixel inside the window's
            // border.
            add(left + 1, top + TITLE_BAR + 6 + each.ordinal() * 22, RAIL - 1, 20, text("tab." + each.name().toLowerCase(Locale.ROOT)),
                    () -> {
                        tab = each;
                        rebuildWidgets();
                    },
                    (g, b, hot) -> GoldUi.tab(g, font, b.getX(), b.getY(), b.getWidth(), b.getHeight(), b.getMessage().getString(), tab == each, hot));
        }
        if (tab == Tab.CAMERA) {
            for (int i = 0; i < TOGGLES.size(); i++) {
                String key = TOGGLES.get(i);
                // Only the switch itself is the button, right-aligned at the content edge. Its
                // painter draws the label separately at contentX.
                add(contentX + contentWidth - GoldUi.TOGGLE_W, togglesY() + i * 22, GoldUi.TOGGLE_W, 16, text(key),
                        () -> ShoulderCameraSettings.set(key, !ShoulderCameraSettings.flag(key)), (g, b, hot) -> {
                            MenuText.drawString(g, font, b.getMessage(), contentX, b.getY() + 5, GoldUi.TEXT_2, false);
                            GoldUi.toggle(g, b.getX(), b.getY(), ShoulderCameraSettings.flag(key), hot);
                        });
            }
        } else {
            List<EmoteKeybindManager.Shortcut> shortcuts = EmoteKeybindManager.shortcuts();
            for (int i = 0; i < shortcuts.size(); i++) {
                KeyMapping mapping = shortcuts.get(i).mapping();
                // Key caps are 90 pixels wide and right-aligned. The shortcuts tab has no sliders,
                // so its rows start right at contentY.
                add(contentX + contentWidth - 90, contentY + i * 22, 90, 18, Component.translatable(mapping.getName()),
                        () -> listening = mapping, (g, b, hot) -> {
                            MenuText.drawString(g, font, b.getMessage(), contentX, b.getY() + 5, GoldUi.TEXT_2, false);
                            GoldUi.keycap(g, font, b.getX(), b.getY(), b.getWidth(), b.getHeight(), listening == mapping
                                    ? text("press_key").getString() : mapping.getTranslatedKeyMessage().getString());
                        });
            }
        }
        Painter button = (g, b, hot) -> GoldUi.button(g, font, b.getX(), b.getY(), b.getWidth(), b.getHeight(), b.getMessage(), true, hot, true);
        // The Spatial GUI settings sit in the rail's free room, just above Done.
        add(left + 8, top + windowHeight - 52, RAIL - 16, 20, Component.translatable("punchy_moves.misc.spatial_gui.title"),
                () -> minecraft.setScreen(new SpatialGuiScreen(this)), button);
        // Done sits 28 pixels above the window's bottom, and the button above it sits 24 pixels
        // higher still.
        add(left + 8, top + windowHeight - 28, RAIL - 16, 20, Component.translatable("gui.done"), this::onClose, button);
    }

    private void add(int x, int y, int w, int h, Component label, Runnable action, Painter painter) {
        // The action is wrapped so it ignores the Button argument the press callback passes. The
        // control keeps the built button so painters can read its bounds, message and focus.
        controls.add(new Control(addRenderableWidget(Button.builder(label, ignored -> action.run()).bounds(x, y, w, h).build()), painter));
    }

    private int togglesY() {
        // The toggles sit below the sliders and a groove.
        return contentY + SLIDERS.size() * ROW + 12;
    }

    private int trackX0() {
        return contentX + 92;
    }

    private int trackX1() {
        // Room for the value on the right.
        return contentX + contentWidth - 36;
    }

    /** The slider whose track row holds the point (4 px above a label to 12 px below it), or -1. */
    private int sliderAt(double x, double y) {
        if (tab != Tab.CAMERA || x < trackX0() || x >= trackX1()) return -1;
        // Row 0 covers contentY − 4 up to contentY + 16. A point above it floors to a negative
        // row, which mouseClicked and render both treat as no slider.
        int row = (int) Math.floor((y - contentY + 4) / ROW);
        return row < SLIDERS.size() ? row : -1;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The draw order matters because each layer paints over the last: backdrop, window, title,
        // rail, then the groove along the rail's edge.
        g.fill(0, 0, width, height, GoldUi.BACKDROP);
        GoldUi.window(g, left, top, left + windowWidth, top + windowHeight, TITLE_BAR, GoldUi.PANE);
        GoldUi.drawInk(g, font, GoldUi.heading(title.getString(), GoldUi.menuFont()), left + 12, top + 8, GoldUi.TITLE_INK);
        g.fill(left + 1, top + TITLE_BAR, left + RAIL, top + windowHeight - 1, GoldUi.RAIL);
        GoldUi.vgroove(g, left + RAIL, top + TITLE_BAR, top + windowHeight - 1);
        if (tab == Tab.CAMERA) {
            for (int i = 0; i < SLIDERS.size(); i++) {
                Slider slider = SLIDERS.get(i);
                int y = contentY + i * ROW;
                float value = ShoulderCameraSettings.number(slider.key());
                // Example: horizontal at 0.75 shows "0.75", while rotationYaw at 12 shows "12".
                String shown = String.format(Locale.ROOT, slider.step() < 1.0F ? "%.2f" : "%.0f", value);
                MenuText.drawString(g, font, text(slider.key()), contentX, y, GoldUi.TEXT_2, false);
                MenuText.drawString(g, font, shown, contentX + contentWidth - MenuText.width(font, shown), y, GoldUi.TEXT_1, false);
                // A range through zero fills from zero; one above it fills from its left end.
                GoldUi.slider(g, trackX0(), trackX1(), y + 1, Mth.clamp(slider.fraction(value), 0.0F, 1.0F),
                        slider.min() < 0.0F ? slider.fraction(0.0F) : -1.0F,
                        slider.fraction(ShoulderCameraSettings.defaultNumber(slider.key())), sliderAt(mouseX, mouseY) == i, false);
            }
            GoldUi.groove(g, contentX, contentX + contentWidth, togglesY() - 7);
        }
        for (Control control : controls) {
            Button b = control.button();
            // A control counts as hot when it is either hovered or focused, so keyboard navigation
            // highlights it as well.
            control.painter().paint(g, b, b.isMouseOver(mouseX, mouseY) || b.isFocused());
            if (b.isFocused()) GoldUi.focusRing(g, b.getX(), b.getY(), b.getX() + b.getWidth(), b.getY() + b.getHeight());
        }
    }

    /** A click on a slider's row sets its value at that point of the track, snapped to its step. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int row = sliderAt(mouseX, mouseY);
        // Other mouse buttons, and clicks outside a slider row, go to the default handling so the
        // widgets still receive them.
        if (row < 0 || button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.mouseClicked(mouseX, mouseY, button);
        Slider slider = SLIDERS.get(row);
        // The knob's centre travels from half a thumb inside one end of the track to the other.
        float t = Mth.clamp((float) (mouseX - trackX0() - GoldUi.THUMB_W / 2.0F) / (trackX1() - trackX0() - GoldUi.THUMB_W), 0.0F, 1.0F);
        // Example: horizontal at t = 0.5 gives −1.5 + round(0.5 × 3 / 0.05) × 0.05 = −1.5 + 30 ×
        // 0.05 = 0.0.
        ShoulderCameraSettings.set(slider.key(), slider.min() + Math.round(t * (slider.max() - slider.min()) / slider.step()) * slider.step());
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // With no cap waiting, keys take the default path; there, Escape closes the screen.
        if (listening == null) return super.keyPressed(keyCode, scanCode, modifiers);
        minecraft.options.setKey(listening, keyCode == GLFW.GLFW_KEY_ESCAPE ? InputConstants.UNKNOWN : InputConstants.getKey(keyCode, scanCode));
        // Rebuilding the mapping lookup makes the new key take effect for the game's key handling.
        KeyMapping.resetMapping();
        listening = null;
        return true;
    }

    @Override
    public void onClose() {
        // The parent can be null, as when the editor key opens this screen; setScreen(null) then
        // returns to the game.
        minecraft.setScreen(parent);
    }
}
