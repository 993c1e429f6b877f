package solletro.client.face.ui;

import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * The shared visual vocabulary of the menu face: tokens, bevels, windows and the
 * primitives the screens and widgets compose. Pure presentation, no game knowledge.
 */
public final class GoldUi {

    /**
     * Holds only constants and static drawing helpers, so it is never instantiated.
     */
    private GoldUi() {}

    // --- stone palette ---
    public static final int BACKDROP = 0x8C000000;
    public static final int WINDOW_EDGE = 0xFF1E1E1F;
    public static final int SHADOW = 0x59000000;
    public static final int TITLEBAR = 0xFFE4E6E6;
    public static final int TITLEBAR_EDGE = 0xFFB1B2B5;
    public static final int TITLE_INK = 0xFF1E1E1F;
    public static final int LETTERPRESS = 0x8CFFFFFF;
    public static final int RAIL = 0xFF313233;
    public static final int PANE = 0xFF48494A;
    public static final int ROW_HOVER = 0xFF505152;
    public static final int SEP = 0xFF323334;
    public static final int GROOVE_LIGHT = 0xFF5A5B5C;
    public static final int WELL = 0xFF1F2021;
    public static final int OFF_FILL = 0xFF2B2C2D;
    public static final int CARD = 0xFF3B3C3D;
    public static final int KNOB = 0xFFD0D1D4;
    public static final int KNOB_HI = 0xFFE3E4E6;
    public static final int TRACK = 0xFF2B2C2D;
    public static final int TRACK_LIGHT = 0xFF3A3B3C;
    /** See-through label plate behind text: near-black at ~70% alpha. */
    public static final int LABEL_PLATE = 0xB3161718;
    /** Scroll thumb idle: translucent grey. */
    public static final int SCROLL_THUMB = 0x99B9BABD;
    /**
     * The scrollbar shows this solid knob grey while the thumb is dragged.
     */
    public static final int SCROLL_THUMB_HOVER = KNOB;
    public static final int TEXT_1 = 0xFFFFFFFF;
    public static final int TEXT_2 = 0xFFD4D4D4;
    public static final int TEXT_3 = 0xFFBDBDBD;
    public static final int TEXT_DIS = 0xFF7E7F80;
    public static final int BUTTON_INK = 0xFF1E1E1F;

    // --- gold ramp (THE accent) ---
    public static final int GOLD_50 = 0xFFFFF6D6;
    public static final int GOLD_100 = 0xFFFFE8A3;
    public static final int GOLD_200 = 0xFFFFD866;
    public static final int GOLD_300 = 0xFFFFC93D;
    public static final int GOLD_400 = 0xFFF2B01E;
    public static final int GOLD_500 = 0xFFD99A0C;
    public static final int GOLD_600 = 0xFFA87406;
    public static final int GOLD_700 = 0xFF7A5207;
    public static final int GOLD_INK = 0xFF1B1405;

    /** Hover face for secondary buttons (a brightening of {@link #KNOB}). */
    public static final int SECONDARY_HOVER = 0xFFDFE0E2;
    /** Darker face for secondary buttons; used when they are disabled. */
    public static final int SECONDARY_PRESSED = 0xFFBDBEC1;
    /** Disabled primary buttons: face and ink. */
    public static final int PRIMARY_DISABLED_FACE = 0xFF6E6A5C;
    public static final int PRIMARY_DISABLED_INK = 0xFF3A3830;

    /** The colors of a bevelled surface: outline, face, top/side highlight, bottom shine and depth band. */
    public record Bevel(int outline, int face, int highlight, int shine, int depth) {
        /**
         * Returns a new record with only the face changed, so shared palettes like GOLD and LIGHT
         * are never altered.
         */
        public Bevel withFace(int newFace) {
            return new Bevel(outline, newFace, highlight, shine, depth);
        }
    }

    public static final Bevel LIGHT = new Bevel(WINDOW_EDGE, KNOB, 0xFFECEDEE,
            0xFFF7F7F9, 0xFF58585A);
    public static final Bevel GOLD = new Bevel(WINDOW_EDGE, GOLD_400, GOLD_200,
            GOLD_100, GOLD_700);
    /** Bevel for toggle knobs and slider thumbs. */
    public static final Bevel KNOB_BEVEL = new Bevel(WINDOW_EDGE, KNOB, 0xFFECEDEE,
            0xFFF7F7F9, 0xFF5B5C5F);

    /** Lip thickness reference (shadows, strokes). */
    public static final int LIP = 2;

    // --- atom sizes at 1:1 ---
    public static final int TOGGLE_W = 30;
    public static final int TOGGLE_H = 14;
    public static final int KNOB_W = 16;
    public static final int KNOB_H = 16;
    public static final int TRACK_H = 6;
    public static final int THUMB_W = 10;
    public static final int THUMB_H = 12;

    /** Width of the selected tab's gold strip. */
    public static final int TAB_BAR = 3;

    // --- the menu title font ---
    private static final ResourceLocation TITLE_FONT = ResourceLocation.fromNamespaceAndPath("punchy", "menu_title");
    private static final ResourceLocation TITLE_FONT_FILE = ResourceLocation.fromNamespaceAndPath("punchy", "font/menu_title.json");

    /** True when the resources ship the menu title font. */
    public static boolean menuFont() {
        Minecraft minecraft = Minecraft.getInstance();
        // Looks the resource up on every call, with no caching. It reports false when there is no
        // client instance.
        return minecraft != null && minecraft.getResourceManager().getResource(TITLE_FONT_FILE).isPresent();
    }

    /** A heading: caps in the menu face when present, plain literal text otherwise. */
    public static Component heading(String text, boolean menuFont) {
        // Without the title font the text keeps its original case.
        if (!menuFont) return Component.literal(text);
        // Locale.ROOT keeps the upper-casing the same whatever the user's locale is.
        return Component.literal(text.toUpperCase(Locale.ROOT))
                .withStyle(style -> style.withFont(TITLE_FONT));
    }

    /** Truncate with an ASCII dot-dot-dot so clipped names stay 7-bit safe. */
    public static String ellipsize(Font font, String text, int width) {
        // Text that already fits comes back unchanged, without dots.
        if (MenuText.width(font, text) <= width) return text;
        String dots = "...";
        // The head gets the width left after the dots. For example, width 40 with dots 9 px wide
        // cuts the text to 31 px. Math.max keeps the budget at zero or more, so a width narrower
        // than the dots yields just the dots.
        return MenuText.plainSubstrByWidth(font, text, Math.max(0, width - MenuText.width(font, dots))) + dots;
    }

    /** Embossed ink: a translucent light shade 1 px below, then the ink. Letterpress, not a drop shadow. */
    public static void drawInk(GuiGraphics g, Font font, Component text, int x, int y, int ink) {
        // The letterpress is drawn first so the ink lands on top of it.
        MenuText.drawString(g, font, text, x, y + 1, LETTERPRESS, false);
        MenuText.drawString(g, font, text, x, y, ink, false);
    }

    /** A one-pixel rectangle outline. */
    public static void outline(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // Coordinates are half-open, so x1 and y1 are exclusive. Below 2 px in either direction
        // the edges would overlap, so the rectangle is filled solid instead.
        if (x1 - x0 < 2 || y1 - y0 < 2) { g.fill(x0, y0, x1, y1, color); return; }
        g.fill(x0, y0, x1, y0 + 1, color);      // top
        g.fill(x0, y1 - 1, x1, y1, color);      // bottom
        // The sides stop short of the top and bottom rows so corner pixels are painted once, which
        // matters for translucent colors.
        g.fill(x0, y0 + 1, x0 + 1, y1 - 1, color); // left
        g.fill(x1 - 1, y0 + 1, x1, y1 - 1, color); // right
    }

    /** The keyboard focus ring: a 1 px gold outline hugging the control's
            edge, drawn only when the last input came from the keyboard. */
    public static void focusRing(GuiGraphics g, int x0, int y0, int x1, int y1) {
        Minecraft minecraft = Minecraft.getInstance();
        // The ring sits 1 px outside the control's bounds, so callers must leave that pixel clear.
        if (minecraft != null && minecraft.getLastInputType().isKeyboard()) outline(g, x0 - 1, y0 - 1, x1 + 1, y1 + 1, GOLD_200);
    }

    /** A horizontal groove: dark recessed line over a light one. */
    public static void groove(GuiGraphics g, int x0, int x1, int y) {
        // The groove covers two rows, y and y + 1.
        g.fill(x0, y, x1, y + 1, SEP);
        g.fill(x0, y + 1, x1, y + 2, GROOVE_LIGHT);
    }

    /** A vertical groove: dark line beside a light one. */
    public static void vgroove(GuiGraphics g, int x, int y0, int y1) {
        g.fill(x, y0, x + 1, y1, SEP);
        g.fill(x + 1, y0, x + 2, y1, GROOVE_LIGHT);
    }

    /**
     * The stone-LIP bevel: one-pixel outline, a one-pixel highlight on the top
     * and sides, a one-pixel shine at the bottom of the face, and below it a
     * {@code depth}-pixel band. When pressed the band is dropped and the whole
     * surface shifts down by {@code depth}.
     */
    public static void bevel(GuiGraphics g, int x0, int y0, int x1, int y1, Bevel palette,
                             int depth, boolean pressed) {
        // When pressed, y1 stays fixed, so the surface gets shorter by depth instead of extending
        // below y1.
        int top = pressed ? y0 + depth : y0;  // pressed: the face slides down
        int band = pressed ? 0 : depth;       // unpressed: a depth-thick band along the bottom
        outline(g, x0, top, x1, y1, palette.outline());
        int fx0 = x0 + 1, fx1 = x1 - 1;
        int fy0 = top + 1;
        // For y0 = 0, y1 = 20, depth 2 and unpressed: the face spans rows 1 to 16, the shine is
        // row 16, the band is rows 17 and 18, and the outline is rows 0 and 19.
        int fy1 = y1 - 1 - band;
        // If the face is too small to bevel, one flat face fill covers everything inside the
        // outline, including the band area.
        if (fx1 - fx0 < 2 || fy1 - fy0 < 2) { g.fill(fx0, fy0, fx1, y1 - 1, palette.face()); return; }
        g.fill(fx0, fy0, fx1, fy0 + 1, palette.highlight());
        g.fill(fx0, fy0 + 1, fx0 + 1, fy1 - 1, palette.highlight());
        g.fill(fx1 - 1, fy0 + 1, fx1, fy1 - 1, palette.highlight());
        g.fill(fx0, fy1 - 1, fx1, fy1, palette.shine());
        // The face is drawn last and only inside the highlight and shine, so it does not cover
        // them.
        g.fill(fx0 + 1, fy0 + 1, fx1 - 1, fy1 - 1, palette.face());
        if (band > 0) g.fill(fx0, fy1, fx1, y1 - 1, palette.depth());
    }

    /** A window fill: offset shadows, a one-pixel outline, the titlebar band and the body. */
    public static void window(GuiGraphics g, int x0, int y0, int x1, int y1, int titleHeight, int body) {
        // Border shadow: two offset layers at ~35% each.
        g.fill(x0 + 4, y0 + 4, x1 + 4, y1 + 4, SHADOW);
        g.fill(x0 + 2, y0 + 2, x1 + 2, y1 + 2, SHADOW);
        outline(g, x0, y0, x1, y1, WINDOW_EDGE);
        // titleHeight includes the 2-px edge band, and the body starts right below it. A
        // titleHeight under 3 leaves no titlebar face.
        g.fill(x0 + 1, y0 + 1, x1 - 1, y0 + titleHeight - 2, TITLEBAR);
        g.fill(x0 + 1, y0 + titleHeight - 2, x1 - 1, y0 + titleHeight, TITLEBAR_EDGE);
        g.fill(x0 + 1, y0 + titleHeight, x1 - 1, y1 - 1, body);
    }

    /**
     * A push button: bevel at depth 2, then centered ink with its one-pixel
     * letterpress, ellipsized when the label does not fit. Gold for primary,
     * stone for secondary; hover lightens the face, disabled uses dimmed face
     * and ink.
     */
    public static void button(GuiGraphics g, Font font, int x, int y, int w, int h, Component label,
                              boolean primary, boolean hot, boolean active) {
        Bevel palette = primary ? GOLD : LIGHT;
        // Disabled takes precedence over hover.
        int face = !active ? (primary ? PRIMARY_DISABLED_FACE : SECONDARY_PRESSED) : hot ? (primary ? GOLD_300 : SECONDARY_HOVER) : palette.face();
        bevel(g, x, y, x + w, y + h, palette.withFace(face), LIP, false);
        int ink = !active ? (primary ? PRIMARY_DISABLED_INK : TEXT_DIS) : primary ? GOLD_INK : BUTTON_INK;
        // 8 px is the horizontal padding. An ellipsized label is rebuilt from plain text and loses
        // its styling.
        Component shown = MenuText.width(font, label) <= w - 8 ? label
                : Component.literal(ellipsize(font, label.getString(), w - 8));
        // These match bevel's face bounds at depth 2. For h = 20 the 8-px line lands at y + 5.
        int fy0 = y + 1, fy1 = y + h - 1 - LIP;  // face rect inside the depth-2 bevel
        drawInk(g, font, shown, x + (w - MenuText.width(font, shown)) / 2,
                fy0 + (fy1 - fy0 - 8) / 2, ink);
    }

    /**
     * Two-position toggle: outlined body, stone knob pinned left (off) or
     * right (on) at depth 2. On: gold body with a gold-50 'I'. Off: a dim
     * 'O' in the vacated half. The body is bottom-aligned with the 16-px knob.
     */
    public static void toggle(GuiGraphics g, int x, int y, boolean on, boolean hot) {
        int w = TOGGLE_W, h = TOGGLE_H, knobW = KNOB_W;
        // The body is bottom-aligned with the 16-px knob. With h = 14 it spans y + 2 to y + 16.
        int ty = y + KNOB_H - h, th = h;
        int right = x + w;
        int knobX = on ? right - knobW : x;
        int kx1 = knobX + knobW;
        // Body: one-pixel outline, skipping the span the knob covers.
        g.fill(x, ty, knobX, ty + 1, WINDOW_EDGE);              // top, left half
        g.fill(kx1, ty, right, ty + 1, WINDOW_EDGE);             // top, right half
        g.fill(x, ty + th - 1, knobX, ty + th, WINDOW_EDGE);    // bottom, left half
        g.fill(kx1, ty + th - 1, right, ty + th, WINDOW_EDGE);   // bottom, right half
        // Only the body end that the knob leaves uncovered gets a cap.
        if (knobX > x) g.fill(x, ty + 1, x + 1, ty + th - 1, WINDOW_EDGE); // left cap (on)
        if (kx1 < right) g.fill(right - 1, ty + 1, right, ty + th - 1, WINDOW_EDGE); // right cap (off)
        // On: a bright gold lip over a deep gold floor left of the knob; off: a flat dark fill right of it.
        if (on) {
            g.fill(x + 1, ty + 1, knobX, ty + 2, GOLD_300);
            g.fill(x + 1, ty + 2, knobX, ty + th - 1, GOLD_500);
            // With the knob on the right, covering x + 14 to x + 30, the 'I' sits in the uncovered
            // left half.
            g.fill(x + 7, ty + 4, x + 8, ty + 10, GOLD_50);     // the 'I' reads gold-cream
        } else {
            g.fill(kx1, ty + 1, right - 1, ty + th - 1, TRACK);
            // With the knob on the left, covering x to x + 16, the 5-px 'O' at x + 20 sits in the
            // right half.
            int ox = x + 20;                                     // dim 'O'
            g.fill(ox + 1, ty + 4, ox + 4, ty + 5, TEXT_2);
            g.fill(ox + 1, ty + 9, ox + 4, ty + 10, TEXT_2);
            g.fill(ox, ty + 5, ox + 1, ty + 9, TEXT_2);
            g.fill(ox + 4, ty + 5, ox + 5, ty + 9, TEXT_2);
        }
        // Knob.
        bevel(g, knobX, y, kx1, y + knobW, KNOB_BEVEL.withFace(hot ? KNOB_HI : KNOB), LIP, false);
    }

    /**
     * Horizontal slider: outlined track, a gold fill from the origin to the
     * knob, a dark-gold default tick above the track, and a 10x12 knob at
     * depth 2 with a gold ring while dragging.
     */
    public static void slider(GuiGraphics g, int x0, int x1, int ty, float value, float origin,
                              float defaultValue, boolean hot, boolean dragging) {
        int h = TRACK_H;
        outline(g, x0, ty, x1, ty + h, WINDOW_EDGE);
        // This is the travel of the knob's center. A value of 0 to 1 maps it from x0 + 5 to x1 -
        // 5. For example, x0 = 0, x1 = 110 and value 0.5 give span 100 and center 55. The minimum
        // of 1 keeps very short tracks from getting zero or negative travel.
        float span = Math.max(1, (x1 - x0) - THUMB_W);
        float center = x0 + THUMB_W / 2f + value * span;
        // A negative origin anchors the fill at the inner left edge. Otherwise the fill runs
        // between origin and value in either direction, hence the min and max below.
        float start = origin < 0f ? x0 + 1 : x0 + THUMB_W / 2f + origin * span;
        int i0 = x0 + 1, i1 = x1 - 1;
        // The fill ends are clamped to the track interior, inside its outline.
        int f0 = Math.max(i0, Math.min(i1, Math.round(Math.min(start, center))));
        int f1 = Math.max(i0, Math.min(i1, Math.round(Math.max(start, center))));
        trackPart(g, i0, f0, ty, TRACK_LIGHT, TRACK);  // unfilled, before the fill
        trackPart(g, f0, f1, ty, GOLD_300, GOLD_500);  // the fill
        trackPart(g, f1, i1, ty, TRACK_LIGHT, TRACK);  // unfilled, after the fill
        // A 3-px tick occupies rows ty - 4 to ty - 2, leaving a 1-px gap above the track.
        int dx = Math.round(x0 + THUMB_W / 2f + defaultValue * span);
        g.fill(dx, ty - 4, dx + 1, ty - 1, GOLD_600);
        int kx = Math.round(center - THUMB_W / 2f);
        // With TRACK_H 6 and THUMB_H 12, the knob spans ty - 3 to ty + 9, centered on ty + 3 like
        // the track.
        int ky = ty + h / 2 - THUMB_H / 2;  // knob centered on the track
        if (dragging) {
            // A gold ring around the pressed knob while it is held.
            outline(g, kx - 1, ky + LIP - 1, kx + THUMB_W + 1, ky + THUMB_H + 1, GOLD_200);
        }
        bevel(g, kx, ky, kx + THUMB_W, ky + THUMB_H,
                KNOB_BEVEL.withFace(hot || dragging ? KNOB_HI : KNOB), LIP, dragging);
    }

    private static void trackPart(GuiGraphics g, int from, int to, int ty, int top, int face) {
        // Empty or inverted ranges draw nothing, so a zero-width fill or remainder is skipped.
        if (to <= from) return;
        // Only the inner rows ty + 1 to ty + 4 are painted, leaving the outline rows alone.
        g.fill(from, ty + 1, to, ty + 2, top);
        g.fill(from, ty + 2, to, ty + TRACK_H - 1, face);
    }

    /** The thin menu scroll track: a dark well with a translucent thumb, solid while dragged. */
    public static void scrollbar(GuiGraphics g, int x, int top, int bottom, int width, int thumbTop, int thumbBottom, boolean dragging) {
        g.fill(x, top, x + width, bottom, WELL);
        // The thumb is inset 1 px on each side of the well.
        g.fill(x + 1, thumbTop, x + width - 1, thumbBottom, dragging ? SCROLL_THUMB_HOVER : SCROLL_THUMB);
    }

    /** A left-rail tab item: idle is bare, hover a flat wash, selected a pane
            with a groove above and below and a 3-px gold strip on the left. */
    public static void tab(GuiGraphics g, Font font, int x, int y, int w, int h, String label, boolean selected, boolean hot) {
        if (selected) {
            g.fill(x, y, x + w, y + 1, GROOVE_LIGHT);
            g.fill(x, y + 1, x + w, y + h - 1, PANE);
            g.fill(x, y + h - 1, x + w, y + h, SEP);
            // The strip is drawn last, over both grooves, for the full tab height.
            g.fill(x, y, x + TAB_BAR, y + h, GOLD_400);
        } else if (hot) {
            g.fill(x, y, x + w, y + h, ROW_HOVER);
        }
        // This leaves 7 px of padding after the strip and 7 px at the right edge.
        String shown = ellipsize(font, label, w - TAB_BAR - 14);
        MenuText.drawString(g, font, shown, x + TAB_BAR + 7, y + (h - 8) / 2,
                selected || hot ? TEXT_1 : TEXT_2, false);
    }

    /** A keybind keycap: light bevel at depth 1 for heights of 14 px and more,
            flat below that. The key name is centered in the face. */
    public static void keycap(GuiGraphics g, Font font, int x, int y, int w, int h, String key) {
        // Below 14 px the depth is 0. The bevel then draws no band and its face reaches y1 - 1.
        bevel(g, x, y, x + w, y + h, LIGHT, h >= 14 ? 1 : 0, false);
        String shown = ellipsize(font, key, w - 6);
        // This matches bevel's fy1 for the same depth, so the key name centers in the face and not
        // the whole cap.
        int fy1 = y + h - 1 - (h >= 14 ? 1 : 0);  // the depth point is the face's bottom boundary
        drawInk(g, font, Component.literal(shown), x + (w - MenuText.width(font, shown)) / 2,
                y + 1 + (fy1 - (y + 1) - 8) / 2, WINDOW_EDGE);
    }
}
