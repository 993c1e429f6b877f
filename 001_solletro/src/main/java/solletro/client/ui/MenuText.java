/*
 * Routes menu text through an optional body font: while its font file is loaded, strings,
 * components and character sequences are restyled to that face, and otherwise they pass through
 * unchanged. Every width, split, trim and draw helper applies the same rewrite, so measuring and
 * drawing always agree on glyph widths. The loaded check is cached in two static fields and
 * refreshed at most once a second, so a resource reload is picked up within about a second without
 * probing the resource manager on every call.
 */
package solletro.client.ui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Menu text in the punchy body font when its font file is loaded, the default font otherwise. */
public final class MenuText {
    /**
     * FILE is only probed for existence in on(); FACE is the font id actually put on styles.
     */
    private static final ResourceLocation FILE =
            ResourceLocation.tryParse("punchy:font/menu_body.json");
    private static final ResourceLocation FACE =
            ResourceLocation.tryParse("punchy:menu_body");
    private static final Style BODY = Style.EMPTY.withFont(FACE);
    /**
     * Zero means never checked; otherwise the nanoTime of the last probe, with present holding its
     * result.
     */
    private static long checked;
    private static boolean present;

    private MenuText() {}

    /** Whether the body font is loaded: memoized a second at a time. */
    public static boolean on() {
        long now = System.nanoTime();
        // Re-probes when more than one second (1e9 ns) has passed since the last check.
        if (checked == 0L || now - checked > 1_000_000_000L) {
            checked = now;
            Minecraft minecraft = Minecraft.getInstance();
            present = minecraft != null && minecraft.getResourceManager().getResource(FILE).isPresent();
        }
        return present;
    }

    /** A plain string in the body font. */
    public static Component body(String text) {
        return on() ? Component.literal(text).withStyle(BODY) : Component.literal(text);
    }

    /** A component with the body font applied (a no-op while it is off). */
    public static Component body(Component text) {
        // Wraps the text under an empty parent carrying the font, so children inherit the face
        // unless their own style sets a font.
        return on() ? Component.empty().withStyle(BODY).append(text) : text;
    }

    /** A formatted text in the body font when it is a component. */
    public static FormattedText body(FormattedText text) {
        // FormattedText that is not a Component is returned unchanged even while the font is on.
        return on() && text instanceof Component component ? body(component) : text;
    }

    /** Rewrites a sequence's default-font cells to the body face. */
    public static FormattedCharSequence body(FormattedCharSequence text) {
        if (!on()) return text;
        // Lazy: each cell is restyled as the sequence is walked, and the original sequence is left
        // as it was.
        return sink -> text.accept((i, style, cp) -> sink.accept(i, face(style), cp));
    }

    /** Swaps the default font for the body face, leaving other fonts alone. */
    private static Style face(Style style) {
        // Cells with any explicit non-default font, such as the title font, keep it.
        return Style.DEFAULT_FONT.equals(style.getFont())
                ? style.withFont(FACE) : style;
    }

    public static int width(Font font, String text) {
        // font.width on a bare String measures in the default font, so while the body font is on
        // the string must be wrapped first.
        return on() ? font.width(body(text)) : font.width(text);
    }
    public static int width(Font font, FormattedText text) {
        return font.width(body(text));
    }
    public static List<FormattedCharSequence> split(
            Font font, FormattedText text, int wrapWidth) {
        // Wrapping in the body font makes the line breaks match the widths used when the lines are
        // drawn.
        return font.split(body(text), wrapWidth);
    }
    public static String plainSubstrByWidth(Font font, String text, int maxWidth) {
        return on()
                ? font.getSplitter().plainHeadByWidth(text, maxWidth, BODY)
                : font.plainSubstrByWidth(text, maxWidth);
    }
    public static int drawString(GuiGraphics g, Font font, String text,
                                   int x, int y, int color, boolean shadow) {
        return on()
                ? g.drawString(font, body(text), x, y, color, shadow)
                : g.drawString(font, text, x, y, color, shadow);
    }
    public static int drawString(GuiGraphics g, Font font, Component text,
                                   int x, int y, int color, boolean shadow) {
        return g.drawString(font, body(text), x, y, color, shadow);
    }
    public static int drawString(GuiGraphics g, Font font, FormattedCharSequence text,
                                   int x, int y, int color, boolean shadow) {
        return g.drawString(font, body(text), x, y, color, shadow);
    }
}
