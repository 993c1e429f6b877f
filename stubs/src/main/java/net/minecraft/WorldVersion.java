package net.minecraft;

/** Stand-in for Minecraft's version description: its name, such as "1.21.1". */
public interface WorldVersion {
    String getName();
}
