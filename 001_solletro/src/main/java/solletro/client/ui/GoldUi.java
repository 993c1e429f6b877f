/*
 * Supplies the shared colour palette, widget metrics and stateless drawing routines that the menu
 * screens use to paint windows, bevelled buttons, toggles, sliders, scrollbars, tabs and key caps
 * out of flat rectangles. Most shapes build on outline and bevel: a Bevel record carries the five
 * colours of a raised box, and bevel paints outline, highlight rim, shine row, face and depth band
 * in that order, each fill drawn over the last. Text goes through MenuText so width checks and
 * drawing use the same font. Heading and focusRing ask the running client for its resource manager
 * or last input type, and skip that work when no client instance exists.
 */
package solletro.client.ui;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** The gold-and-cream widget primitives, all drawn with {@link GuiGraphics#fill}. */
public final class GoldUi {
    private GoldUi() {}

    /** Full-screen dim. */
    public static final int BACKDROP = 0x8C000000;
    /** Window edge and outline ink. */
    public static final int WINDOW_EDGE = 0xFF1E1E1F;
    /** Modal drop shadow. */
    public static final int SHADOW = 0x59000000;
    /** Title band. */
    public static final int TITLEBAR = 0xFFE4E6E6;
    /**
     * Two-pixel strip drawn by window between the title band and the body.
     */
    public static final int TITLEBAR_EDGE = 0xFFB1B2B5;
    /** Title ink. */
    public static final int TITLE_INK = 0xFF1E1E1F;
    /** Letterpress shadow under embossed text. */
    public static final int LETTERPRESS = 0x8CFFFFFF;
    public static final int RAIL = 0xFF313233;
    public static final int PANE = 0xFF48494A;
    public static final int ROW_HOVER = 0xFF505152;
    public static final int SEP = 0xFF323334;
    /** Groove shine below a {@link #SEP}. */
    public static final int GROOVE_LIGHT = 0xFF5A5B5C;
    public static final int WELL = 0xFF1F2021;

    public static final int OFF_FILL = 0xFF2B2C2D;
    /** Knob and slider thumb face. */
    public static final int KNOB = 0xFFD0D1D4;
    public static final int KNOB_HI = 0xFFE3E4E6;
    /** Toggle off-track, slider off-fill. */
    public static final int TRACK = 0xFF2B2C2D;
    /** Slider track light edge. */
    public static final int TRACK_LIGHT = 0xFF3A3B3C;
    public static final int LABEL_PLATE = 0xB3161718;
    /** Scrollbar thumb at rest. */
    public static final int SCROLL_THUMB = 0x99B9BABD;
    /**
     * Aliased to KNOB so a hovered scroll thumb matches the slider and toggle knob face.
     */
    public static final int SCROLL_THUMB_HOVER = KNOB;

    // text inks
    public static final int TEXT_1 = 0xFFFFFFFF;
    public static final int TEXT_2 = 0xFFD4D4D4;
    public static final int TEXT_3 = 0xFFBDBDBD;
    /** Disabled-button ink. */
    public static final int TEXT_DIS = 0xFF7E7F80;
    /** Secondary button ink over the light face. */
    public static final int BUTTON_INK = 0xFF1E1E1F;

    // menu button faces
    public static final int GOLD_50 = 0xFFFFF6D6;
    public static final int GOLD_100 = 0xFFFFE8A3;
    public static final int GOLD_200 = 0xFFFFD866;
    public static final int GOLD_300 = 0xFFFFC93D;
    /** Primary button face. */
    public static final int GOLD_400 = 0xFFF2B01E;
    public static final int GOLD_500 = 0xFFD99A0C;
    public static final int GOLD_600 = 0xFFA87406;
    /** Primary button depth band. */
    public static final int GOLD_700 = 0xFF7A5207;
    public static final int GOLD_INK = 0xFF1B1405;

    // secondary button faces
    public static final int SECONDARY_HOVER = 0xFFDFE0E2;
    public static final int SECONDARY_PRESSED = 0xFFBDBEC1;
    /** Face of a disabled primary button. */
    public static final int PRIMARY_DISABLED_FACE = 0xFF6E6A5C;
    public static final int PRIMARY_DISABLED_INK = 0xFF3A3830;

    /** Primary button relief. */
    public static final Bevel GOLD = new Bevel(WINDOW_EDGE, GOLD_400, GOLD_200, GOLD_100, GOLD_700);

    // toggle metrics (GUI pixels)
    public static final int TOGGLE_W = 30;
    public static final int TOGGLE_H = 14;
    public static final int KNOB_W = 16;
    /**
     * Square knob; toggle lines up the 14 px track with the bottom of this 16 px knob.
     */
    public static final int KNOB_H = KNOB_W;

    // slider metrics (GUI pixels): a 6 px track with a 10x12 thumb
    public static final int TRACK_H = 6;
    public static final int THUMB_W = 10;
    public static final int THUMB_H = 12;

    /**
     * TITLE_FONT is the font id set on the style; TITLE_FONT_FILE is the resource menuFont probes
     * to see whether that font was loaded.
     */
    private static final ResourceLocation TITLE_FONT = ResourceLocation.fromNamespaceAndPath("punchy", "menu_title");
    private static final ResourceLocation TITLE_FONT_FILE = ResourceLocation.fromNamespaceAndPath("punchy",
            "font/menu_title.json");

    /** Colours of a raised box: outline, face, highlight rim, shine row and depth band. */
    public record Bevel(int outline, int face, int highlight, int shine, int depth) {
        /** The same relief over a different face. */
        public Bevel withFace(int face) {
            // Records are immutable, so each hover or disabled state builds a new Bevel, leaving
            // the shared constants untouched.
            return new Bevel(this.outline, face, this.highlight, this.shine, this.depth);
        }
    }

    /** Light secondary button and keycap relief. */
    public static final Bevel LIGHT = new Bevel(WINDOW_EDGE, KNOB, 0xFFECEDEE, 0xFFF7F7F9, 0xFF58585A);
    /** Slider and toggle knob relief. */
    public static final Bevel KNOB_BEVEL = new Bevel(WINDOW_EDGE, KNOB, 0xFFECEDEE, 0xFFF7F7F9, 0xFF5B5C5F);

    /** Lip (GUI px) a pressed button sinks under its relief. */
    public static final int LIP = 2;

    /** Width (GUI px) of the selected tab's gold bar. */
    public static final int TAB_BAR = 3;

    /** Title text, uppercased in the menu title font when that font is available. */
    public static Component heading(String text, boolean condensed) {
        // Without the title font the text is left as given, neither uppercased nor restyled.
        if (!condensed) return Component.literal(text);
        return Component.literal(text.toUpperCase(Locale.ROOT))
                .withStyle(s -> s.withFont(TITLE_FONT));
    }
    public static boolean menuFont() {
        Minecraft minecraft = Minecraft.getInstance();
        // Checked on every call with no caching, unlike MenuText.on.
        return minecraft != null
                && minecraft.getResourceManager().getResource(TITLE_FONT_FILE).isPresent();
    }

    public static String ellipsize(Font font, String text, int width) {
        // Text that already fits is returned as is, without the mark.
        if (MenuText.width(font, text) <= width) return text;
        String mark = "...";
        String head = MenuText.plainSubstrByWidth(font, text,
                Math.max(0, width - MenuText.width(font, mark)));
        return head + mark;
    }

    /** 1 px letterpress drop, then the ink. */
    public static void drawInk(GuiGraphics g, Font font, Component text, int x, int y, int ink) {
        MenuText.drawString(g, font, text, x, y + 1, LETTERPRESS, false);
        MenuText.drawString(g, font, text, x, y, ink, false);
    }

    /** Hollow outline. Degrades to a fill on rects too tight to keep an interior. */
    public static void outline(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // Under 2 px in either direction the four edge strips would overlap, so the whole rect is
        // filled.
        if (x1 - x0 < 2 || y1 - y0 < 2) {
            g.fill(x0, y0, x1, y1, color);
            return;
        }
        // Top and bottom rows span the full width; the side columns skip those rows so no pixel is
        // drawn twice.
        g.fill(x0, y0, x1, y0 + 1, color);
        g.fill(x0, y1 - 1, x1, y1, color);
        g.fill(x0, y0 + 1, x0 + 1, y1 - 1, color);
        g.fill(x1 - 1, y0 + 1, x1, y1 - 1, color);
    }

    /** Keyboard focus ring (1 px outside the widget): shown only in keyboard mode. Accent = gold. */
    public static void focusRing(GuiGraphics g, int x0, int y0, int x1, int y1) {
        Minecraft minecraft = Minecraft.getInstance();
        // Mouse users never see the ring, even on the focused widget.
        if (minecraft == null || !minecraft.getLastInputType().isKeyboard()) return;
        outline(g, x0 - 1, y0 - 1, x1 + 1, y1 + 1, GOLD_200);
    }

    /** Sunken 2-px separator: dark top edge, groove shine beneath. */
    public static void groove(GuiGraphics g, int x0, int x1, int y) {
        g.fill(x0, y, x1, y + 1, SEP);
        g.fill(x0, y + 1, x1, y + 2, GROOVE_LIGHT);
    }

    /** Vertical grooved separator: dark left edge, groove shine to the right. */
    public static void vgroove(GuiGraphics g, int x, int y0, int y1) {
        g.fill(x, y0, x + 1, y1, SEP);
        g.fill(x + 1, y0, x + 2, y1, GROOVE_LIGHT);
    }

    /** Raised box with a depth band below the face; when pressed the box sinks by that band. */
    public static void bevel(GuiGraphics g, int x0, int y0, int x1, int y1, Bevel b, int depth, boolean pressed) {
        // Pressed, the outline starts lower by depth and the band is dropped, so the face moves
        // down while the bottom edge stays fixed.
        int top = pressed ? y0 + depth : y0;
        int band = pressed ? 0 : depth;
        outline(g, x0, top, x1, y1, b.outline());
        // Face interior sits inside the 1 px outline and above the depth band. Example: a 20 px
        // tall unpressed button with depth 2 gives fy0 = y0+1 and fy1 = y0+17.
        int fx0 = x0 + 1, fx1 = x1 - 1, fy0 = top + 1, fy1 = y1 - 1 - band;
        if (fx1 - fx0 < 2 || fy1 - fy0 < 2) {
            // Too small for a rim, so the whole interior, including where the band would go, gets
            // the face colour.
            g.fill(fx0, fy0, fx1, y1 - 1, b.face());
            return;
        }
        g.fill(fx0, fy0, fx1, fy0 + 1, b.highlight());
        g.fill(fx0, fy0 + 1, fx0 + 1, fy1 - 1, b.highlight());
        g.fill(fx1 - 1, fy0 + 1, fx1, fy1 - 1, b.highlight());
        g.fill(fx0, fy1 - 1, fx1, fy1, b.shine());
        // Drawn last, inset 1 px, so the rim stays visible only on the top and sides plus the
        // shine row.
        g.fill(fx0 + 1, fy0 + 1, fx1 - 1, fy1 - 1, b.face());
        if (band > 0) g.fill(fx0, fy1, fx1, y1 - 1, b.depth());
    }

    /** Modal window: drop shadow, outline, title band with its edge, then the body fill. */
    public static void window(GuiGraphics g, int x0, int y0, int x1, int y1, int titleHeight, int body) {
        // Two offset shadow fills overlap, so the area near the window is darker than the outer 2
        // px of shadow.
        g.fill(x0 + 4, y0 + 4, x1 + 4, y1 + 4, SHADOW);
        g.fill(x0 + 2, y0 + 2, x1 + 2, y1 + 2, SHADOW);
        outline(g, x0, y0, x1, y1, WINDOW_EDGE);
        // The title band ends 2 px short of titleHeight; those 2 px are the band's edge strip, and
        // the body starts at titleHeight.
        g.fill(x0 + 1, y0 + 1, x1 - 1, y0 + titleHeight - 2, TITLEBAR);
        g.fill(x0 + 1, y0 + titleHeight - 2, x1 - 1, y0 + titleHeight, TITLEBAR_EDGE);
        g.fill(x0 + 1, y0 + titleHeight, x1 - 1, y1 - 1, body);
    }

    /** A gold (primary) or light (secondary) button with its label centred on the face. */
    public static void button(GuiGraphics g, Font font, int x, int y, int w, int h, Component label,
                              boolean primary, boolean hot, boolean active) {
        Bevel b = primary ? GOLD : LIGHT;
        // Disabled wins over hot, so a hovered disabled button keeps its disabled face.
        int face = !active ? (primary ? PRIMARY_DISABLED_FACE : SECONDARY_PRESSED)
                : hot ? (primary ? GOLD_300 : SECONDARY_HOVER) : b.face();
        bevel(g, x, y, x + w, y + h, b.withFace(face), LIP, false);
        int ink = !active ? (primary ? PRIMARY_DISABLED_INK : TEXT_DIS) : primary ? GOLD_INK : BUTTON_INK;
        // Keeps 4 px of padding each side; only labels that overflow are flattened to plain text
        // and ellipsized, which drops their styling.
        Component shown = MenuText.width(font, label) <= w - 8 ? label
                : Component.literal(ellipsize(font, label.getString(), w - 8));
        int faceTop = y + 1;
        // The face ends above the LIP depth band, so the label is centred on the visible face,
        // treating the text as 8 px tall.
        int faceBottom = y + h - 1 - LIP;
        drawInk(g, font, shown, x + (w - MenuText.width(font, shown)) / 2,
                faceTop + (faceBottom - faceTop - 8) / 2, ink);
    }

    /**
     * Draws an on/off switch whose knob sits at the right end when on and the left end when off.
     * The track is drawn first and the knob bevel last, over it.
     */
    public static void toggle(GuiGraphics g, int x, int y, boolean on, boolean hot) {
        // track outline, broken where the knob sits
        int x0 = x, x1 = x + TOGGLE_W, y0 = y + KNOB_H - TOGGLE_H, y1 = y0 + TOGGLE_H;
        // The knob covers the track end it sits on, so the outline rows below stop at kx0 and
        // restart at kx1.
        int kx0 = on ? x1 - KNOB_W : x0, kx1 = kx0 + KNOB_W;
        g.fill(x0, y0, kx0, y0 + 1, WINDOW_EDGE);
        g.fill(kx1, y0, x1, y0 + 1, WINDOW_EDGE);
        g.fill(x0, y1 - 1, kx0, y1, WINDOW_EDGE);
        g.fill(kx1, y1 - 1, x1, y1, WINDOW_EDGE);
        // A side edge is drawn only at the end the knob does not cover.
        if (kx0 > x0) g.fill(x0, y0 + 1, x0 + 1, y1 - 1, WINDOW_EDGE);
        if (kx1 < x1) g.fill(x1 - 1, y0 + 1, x1, y1 - 1, WINDOW_EDGE);
        if (on) {
            g.fill(x0 + 1, y0 + 1, kx0, y0 + 2, GOLD_300);
            g.fill(x0 + 1, y0 + 2, kx0, y1 - 1, GOLD_500);
            // On: gold fills the track from its left edge to the knob, with a light mark near the
            // left.
            g.fill(x0 + 7, y0 + 4, x0 + 8, y0 + 10, GOLD_50);
        } else {
            // Off: the track colour fills from the knob to the right edge.
            g.fill(kx1, y0 + 1, x1 - 1, y1 - 1, TRACK);
            // small ring mark on the off side
            int dx0 = x0 + 20;
            g.fill(dx0 + 1, y0 + 4, dx0 + 4, y0 + 5, TEXT_2);
            g.fill(dx0 + 1, y0 + 9, dx0 + 4, y0 + 10, TEXT_2);
            g.fill(dx0, y0 + 5, dx0 + 1, y0 + 9, TEXT_2);
            g.fill(dx0 + 4, y0 + 5, dx0 + 5, y0 + 9, TEXT_2);
        }
        bevel(g, kx0, y, kx1, y + KNOB_H, KNOB_BEVEL.withFace(hot ? KNOB_HI : KNOB), LIP, false);
    }

    /** Slider: an outlined track filled in gold between the origin (or the left end when the origin is
     *  negative) and the value, a notch at the default value, and a knob thumb at the value. */
    public static void slider(GuiGraphics g, int x0, int x1, int ty, float value, float origin,
                              float anchor, boolean hot, boolean dragging) {
        outline(g, x0, ty, x1, ty + TRACK_H, WINDOW_EDGE);
        // value, origin and anchor are fractions of this travel, measured from the thumb centre at
        // x0 + THUMB_W/2. The max keeps it at least 1 on very short tracks. Example: x0 = 0, x1 =
        // 110 gives travel 100, and value 0.5 puts the handle at 55.
        float travel = Math.max(1, x1 - x0 - THUMB_W);
        float handle = x0 + (THUMB_W >> 1) + value * travel;
        // With origin 0.2 in the same example start is 25, so gold covers 25..55. A negative
        // origin fills from the left end instead.
        float start = origin < 0 ? x0 + 1 : x0 + (THUMB_W >> 1) + origin * travel;
        int left = x0 + 1, right = x1 - 1;
        // Rounded and clamped to the interior, so values outside 0..1 never paint outside the
        // outline.
        int fillLo = Math.max(left, Math.min(right, Math.round(Math.min(start, handle))));
        int fillHi = Math.max(left, Math.min(right, Math.round(Math.max(start, handle))));
        // unfilled sides in the track colours, the span between start and value in gold
        trackPart(g, left, fillLo, ty, TRACK_LIGHT, TRACK);
        trackPart(g, fillLo, fillHi, ty, GOLD_300, GOLD_500);
        trackPart(g, fillHi, right, ty, TRACK_LIGHT, TRACK);
        // notch above the track at the default value
        int notch = Math.round(x0 + (THUMB_W >> 1) + anchor * travel);
        g.fill(notch, ty - 4, notch + 1, ty - 1, GOLD_600);
        int thumbX = Math.round(handle - (THUMB_W >> 1));
        // The 12 px thumb is centred on the 6 px track, so it overhangs 3 px above and below (top
        // = ty - 3).
        int top = ty + (TRACK_H >> 1) - (THUMB_H >> 1), bottom = top + THUMB_H;
        // ring around the sunk thumb while dragging
        if (dragging) outline(g, thumbX - 1, top + LIP - 1, thumbX + THUMB_W + 1, bottom + 1, GOLD_200);
        // the thumb sinks by its lip while dragged
        bevel(g, thumbX, top, thumbX + THUMB_W, bottom,
                KNOB_BEVEL.withFace(hot || dragging ? KNOB_HI : KNOB), LIP, dragging);
    }

    /** One span of the track interior: an edge row over the face. */
    private static void trackPart(GuiGraphics g, int lo, int hi, int ty, int edge, int face) {
        // Empty spans draw nothing; this happens whenever fillLo meets fillHi or an end of the
        // track.
        if (hi <= lo) return;
        g.fill(lo, ty + 1, hi, ty + 2, edge);
        g.fill(lo, ty + 2, hi, ty + TRACK_H - 1, face);
    }

    /** Scrollbar: a well trough with the thumb inset 1 px on each side. */
    public static void scrollbar(GuiGraphics g, int x, int top, int bottom, int width, int thumbTop, int thumbBottom, boolean active) {
        g.fill(x, top, x + width, bottom, WELL);
        // The thumb is inset 1 px only on the sides; its top and bottom come straight from the
        // caller.
        g.fill(x + 1, thumbTop, x + width - 1, thumbBottom, active ? SCROLL_THUMB_HOVER : SCROLL_THUMB);
    }

    /** A row tab: selected = pane face with a gold left bar; hovered = a row-hover wash. */
    public static void tab(GuiGraphics g, Font font, int x, int y, int w, int h, String label, boolean selected, boolean hovered) {
        if (selected) {
            g.fill(x, y, x + w, y + 1, GROOVE_LIGHT);
            g.fill(x, y + 1, x + w, y + h - 1, PANE);
            g.fill(x, y + h - 1, x + w, y + h, SEP);
            // The gold bar is drawn after the pane fill so it covers the left 3 px of the
            // highlight and separator rows.
            g.fill(x, y, x + TAB_BAR, y + h, GOLD_400);
        } else if (hovered) {
            g.fill(x, y, x + w, y + h, ROW_HOVER);
        }
        // 14 px leaves 7 px of padding on each side of the label after the bar, matching the x
        // offset of TAB_BAR + 7.
        String shown = ellipsize(font, label, w - TAB_BAR - 14);
        MenuText.drawString(g, font, shown, x + TAB_BAR + 7, y + (h - 8) / 2, selected || hovered
                        ? TEXT_1 : TEXT_2,
                false);
    }

    /** A key cap with its legend centred in ink. */
    public static void keycap(GuiGraphics g, Font font, int x, int y, int w, int h, String key) {
        // Caps 14 px or taller get a 1 px depth band; shorter ones get none.
        bevel(g, x, y, x + w, y + h, LIGHT, h >= 14 ? 1 : 0, false);
        String shown = ellipsize(font, key, w - 6);
        // The legend is centred on the face above the band. Example: h = 14 gives face rows
        // y+1..y+12, and (11 - 8)/2 = 1, so the text starts at y+2.
        drawInk(g, font, Component.literal(shown), x + (w - MenuText.width(font, shown)) / 2, y + 1 + (((y + h
                - 1 - (h >= 14 ? 1 : 0)) - (y + 1)
                - 8) / 2),
                WINDOW_EDGE);
    }
}
