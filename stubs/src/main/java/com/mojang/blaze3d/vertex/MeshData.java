package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's built mesh, which optional mods hand around; nothing builds one here. */
public class MeshData {}
