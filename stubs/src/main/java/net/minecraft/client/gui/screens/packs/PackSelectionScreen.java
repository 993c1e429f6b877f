package net.minecraft.client.gui.screens.packs;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Stand-in for Minecraft's pack selection screen: one button per available pack that selects or
 * deselects it, and Done, which hands the repository to the screen's output.
 */
public class PackSelectionScreen extends Screen {
    private final PackRepository repository;
    private final Consumer<PackRepository> output;

    public PackSelectionScreen(PackRepository repository, Consumer<PackRepository> output, Path packDir, Component title) {
        super(title);
        this.repository = repository;
        // packDir is ignored here; Minecraft uses it for the open-folder button and for packs
        // dropped on the window.
        this.output = output;
    }

    @Override
    protected void init() {
        int y = 30;
        for (String id : repository.getAvailableIds()) {
            if (id.equals("vanilla")) continue;
            addRenderableWidget(Button.builder(Component.literal((repository.getSelectedIds().contains(id) ? "[x] " : "[ ] ") + id),
                    button -> toggle(id)).bounds(width / 2 - 100, y, 200, 20).build());
            y += 24;
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height - 30, 200, 20).build());
    }

    private void toggle(String id) {
        List<String> ids = new ArrayList<>(repository.getSelectedIds());
        if (!ids.remove(id)) ids.add(id);
        repository.setSelected(ids);
        rebuildWidgets();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFFFF);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        output.accept(repository);
    }
}
