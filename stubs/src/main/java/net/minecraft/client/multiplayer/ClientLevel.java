package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.dimension.DimensionType;

/** Stand-in for Minecraft's client level: its entities, ticked in order, in the overworld, whose day time runs with the ticks. */
public class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();
    private long dayTime;

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    @Override
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        addEntity(entity);
        return true;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return entities.stream().filter(entity -> entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)).toList();
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof AbstractClientPlayer player) players.add(player);
        return players;
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities);
    }

    /**
     * Fixed to the overworld here; the game returns the level's own dimension type.
     */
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
                // Passengers get tick() here, and only one level deep; the game calls rideTick on
                // them and recurses into their own riders.
                for (Entity passenger : entity.getPassengers()) passenger.tick();
            }
        }
    }
}
