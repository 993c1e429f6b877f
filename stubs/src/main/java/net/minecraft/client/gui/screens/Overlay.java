package net.minecraft.client.gui.screens;

/** Stand-in for Minecraft's overlay (such as the loading overlay), drawn over everything while it is up. */
public abstract class Overlay {
}
