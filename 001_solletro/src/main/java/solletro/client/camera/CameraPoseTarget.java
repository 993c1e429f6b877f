/*
 * Declares a hook that solves a camera target from the level, an entity, two perspective flags and
 * the partial tick.
 */
package solletro.client.camera;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public interface CameraPoseTarget {
    void solletro$solveTarget(Level level, Entity entity, boolean detached,
                                 boolean thirdPersonReverse, float partialTick);
}
