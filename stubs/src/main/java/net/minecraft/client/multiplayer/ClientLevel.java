package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's client level: its entities, ticked in order. */
public class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities);
    }

    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isPassenger()) {
                entity.tick();
                for (Entity passenger : entity.getPassengers()) passenger.tick();
            }
        }
    }
}
