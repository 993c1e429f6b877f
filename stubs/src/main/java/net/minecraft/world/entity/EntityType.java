package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;

/** Stand-in for Minecraft's entity types: the ones the project asks about, registered under their vanilla ids. */
public class EntityType<T extends Entity> {
    public static final EntityType<Boat> BOAT = register("boat");
    public static final EntityType<Boat> CHEST_BOAT = register("chest_boat");

    private static <T extends Entity> EntityType<T> register(String id) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), new EntityType<>());
    }
}
