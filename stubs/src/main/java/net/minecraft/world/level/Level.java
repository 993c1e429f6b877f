package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's level: a sparse map of the few blocks placed in it, air elsewhere, each
 * block a full cube to rays; its entities are kept by the client level.
 */
public abstract class Level implements BlockGetter {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state) {
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        // Always true here, while Minecraft's gives false when the block is left unchanged.
        return true;
    }

    public boolean isClientSide() {
        // Always true, unlike Minecraft, whose server levels answer false.
        return true;
    }

    /** The first block the segment enters, and the face it enters by; else a miss at the segment's end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        BlockHitResult nearest = BlockHitResult.miss(to, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z),
                BlockPos.containing(to));
        double best = Double.POSITIVE_INFINITY;
        for (BlockPos pos : blocks.keySet()) {
            AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
            Vec3 hit = box.clip(from, to).orElse(null);
            if (hit != null && hit.distanceToSqr(from) < best) {
                best = hit.distanceToSqr(from);
                // On a unit cube the face entered is the axis the hit lies farthest out on from the centre.
                Vec3 out = hit.subtract(box.getCenter());
                nearest = new BlockHitResult(hit, Direction.getNearest(out.x, out.y, out.z), pos, false);
            }
        }
        return nearest;
    }

    /** The entities other than the given one whose boxes meet the box and that pass the filter. */
    public abstract List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter);

    public abstract boolean addFreshEntity(Entity entity);

    public abstract void removeEntity(Entity entity);
}
