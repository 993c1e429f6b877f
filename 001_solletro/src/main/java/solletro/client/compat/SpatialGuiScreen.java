/*
 * Builds the options screen for the spatial GUI: one wide button cycles the mode, a two-column
 * grid holds an on/off button per SpatialGuiSettings.Option, and Done returns to the parent
 * screen. Each press updates SpatialGuiSettings, which saves at once, then calls rebuildWidgets so
 * init runs again and every label and active flag is read fresh.
 */
package solletro.client.compat;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SpatialGuiScreen extends Screen {
    private final Screen parent;

    public SpatialGuiScreen(Screen parent) {
        super(Component.translatable("punchy_moves.misc.spatial_gui.title"));
        this.parent = parent;
    }

    @Override protected void init() {
        // Each column is at most 200 wide and shrinks to fit two columns, an 8-pixel gap and
        // margins; at width 480, (480-36)/2 = 222, so 200 is used and left = 240-200-4 = 36, which
        // centres the block.
        int buttonWidth = Math.min(200, (this.width - 36) / 2);
        int left = this.width / 2 - buttonWidth - 4;
        // Centres the block vertically but keeps it at y=40 or lower, under the title; at height
        // 240 this is 120-77 = 43.
        int top = Math.max(40, this.height / 2 - 77);
        this.addRenderableWidget(Button.builder(this.modeLabel(), button -> {
            SpatialGuiSettings.cycle();
            this.rebuildWidgets();
        }).bounds(left, top, buttonWidth * 2 + 8, 20).build());
        int index = 0;
        for (SpatialGuiSettings.Option option : SpatialGuiSettings.Option.values()) {
            Component label =
                    Component.translatable("punchy_moves.spatial.option." + option.key)
                            .append(": ")
                            .append(
                                    Component.translatable(
                                            SpatialGuiSettings.enabled(option)
                                                    ? "options.on"
                                                    : "options.off"));
            Button button =
                    this.addRenderableWidget(
                            Button.builder(
                                            label,
                                            pressed -> {
                                                SpatialGuiSettings.toggle(option);
                                                this.rebuildWidgets();
                                            })
                                    .bounds(
                                            left + (index % 2) * (buttonWidth + 8),
                                            top + 28 + (index / 2) * 24,
                                            buttonWidth,
                                            20)
                                    .build());
            // Buttons are greyed out while the mode is OFF; options that require full mode also
            // need the effective mode to be FULL and fullSupported() to hold, and the effective
            // mode is never FULL while JEI is flagged.
            button.active =
                    SpatialGuiSettings.mode().on()
                            && (!option.requiresFull()
                                    || (SpatialGuiSettings.mode() == SpatialGuiSettings.Mode.FULL
                                            && SpatialGuiCompat.fullSupported()));
            index++;
        }
        // Done sits 157 below the top of the block but stays at least 26 pixels above the bottom
        // edge.
        this.addRenderableWidget(
                Button.builder(Component.translatable("gui.done"), button -> this.onClose())
                        .bounds(this.width / 2 - 75, Math.min(this.height - 26, top + 157), 150, 20).build());
    }

    private Component modeLabel() {
        return Component.translatable("punchy_moves.spatial.mode")
                .append(": ")
                .append(
                        Component.translatable(
                                "punchy_moves.misc.spatial_gui.mode."
                                        + SpatialGuiSettings.mode().name().toLowerCase(Locale.ROOT)));
    }

    @Override public void render(GuiGraphics graphics, int mx, int my, float partial) {
        super.render(graphics, mx, my, partial);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 12, 0xffffffff);
        graphics.drawCenteredString(
                this.font,
                Component.translatable("punchy_moves.spatial.status." + SpatialGuiCompat.statusKey()),
                this.width / 2,
                Math.max(31, this.height / 2 + 61),
                0xffffd080);
    }

    @Override public void onClose() {
        // Without a client instance the close request does nothing.
        if (this.minecraft != null) this.minecraft.setScreen(this.parent);
    }
}
