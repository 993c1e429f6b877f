package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/** Stand-in for Minecraft's client level: its entities, ticked in order, in the overworld, whose day time runs with the ticks. */
public class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();
    private long dayTime;

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities);
    }

    public DimensionType dimensionType() {
        return DimensionType.OVERWORLD;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void tickEntities() {
        dayTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isPassenger()) {
                entity.tick();
                for (Entity passenger : entity.getPassengers()) passenger.tick();
            }
        }
    }
}
