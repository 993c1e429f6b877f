package solletro.client.face.ui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Menu body text glue. When the resources ship the body face as
 * {@code font/menu_body.json}, every body string measured or drawn here is
 * put in that font. With no such font present, this degenerates to identity.
 */
public final class MenuText {
    private MenuText() {}

    private static final ResourceLocation FILE = ResourceLocation.tryParse("punchy:font/menu_body.json");
    private static final ResourceLocation FACE = ResourceLocation.tryParse("punchy:menu_body");
    private static final Style BODY = Style.EMPTY.withFont(FACE);
    /**
     * 0 means the resource has not been checked yet.
     */
    private static long checked;
    private static boolean present;

    /** True when the menu's own face ships. Re-checked at most once a second. */
    public static boolean on() {
        long now = System.nanoTime();
        // The resource lookup is cached for up to a second, since every measure and draw here
        // calls on(). The elapsed time comes from subtracting nanoTime values, as that clock
        // requires.
        if (checked == 0L || now - checked > 1_000_000_000L) {
            checked = now;
            Minecraft minecraft = Minecraft.getInstance();
            present = minecraft != null && minecraft.getResourceManager().getResource(FILE).isPresent();
        }
        return present;
    }

    /** Wrap a body string into the menu face. */
    public static Component body(String text) {
        return on() ? Component.literal(text).withStyle(BODY) : Component.literal(text);
    }

    /** Wrap a body component in the menu face; parts that set their own font keep it. */
    public static Component body(Component text) {
        // An empty parent carries the face, so children inherit it unless they set a font of their
        // own.
        return on() ? Component.empty().withStyle(BODY).append(text) : text;
    }

    /** Components are wrapped as in {@link #body(Component)}; other text is returned as is. */
    public static FormattedText body(FormattedText text) {
        // Non-Component text is returned unwrapped even when the face is present, and is then
        // measured in its own styles.
        return on() && text instanceof Component c ? body(c) : text;
    }

    /** Re-point every default-font character of the sequence at the menu face. */
    public static FormattedCharSequence body(FormattedCharSequence text) {
        if (!on()) return text;
        // The wrapper re-maps styles each time the sequence is visited. on() is checked only once,
        // when wrapping.
        return sink -> text.accept((index, style, codePoint) ->
                sink.accept(index, face(style), codePoint));
    }

    /** Styles in the default font move to the menu face; any other font stays. */
    private static Style face(Style style) {
        return Style.DEFAULT_FONT.equals(style.getFont()) ? style.withFont(FACE) : style;
    }

    public static int width(Font font, String text) {
        // Measurement must use the same font choice as drawString, or centering and ellipsizing
        // will be off.
        return on() ? font.width(body(text)) : font.width(text);
    }

    public static int width(Font font, FormattedText text) {
        return font.width(body(text));
    }

    public static List<FormattedCharSequence> split(Font font, FormattedText text, int width) {
        return font.split(body(text), width);
    }

    public static String plainSubstrByWidth(Font font, String text, int width) {
        // The cut is measured in the menu face so the head matches what drawString renders.
        return on() ? font.getSplitter().plainHeadByWidth(text, width, BODY) : font.plainSubstrByWidth(text, width);
    }

    public static int drawString(GuiGraphics g, Font font, String text, int x, int y, int color, boolean shadow) {
        return on() ? g.drawString(font, body(text), x, y, color, shadow) : g.drawString(font, text, x, y, color, shadow);
    }

    public static int drawString(GuiGraphics g, Font font, Component text, int x, int y, int color, boolean shadow) {
        return g.drawString(font, body(text), x, y, color, shadow);
    }

    public static int drawString(GuiGraphics g, Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return g.drawString(font, body(text), x, y, color, shadow);
    }
}
