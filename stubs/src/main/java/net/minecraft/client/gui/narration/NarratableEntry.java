package net.minecraft.client.gui.narration;

/** Stand-in for Minecraft's narratable entry: a part the narrator could read; there is no narrator here. */
public interface NarratableEntry {
}
