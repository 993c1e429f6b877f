package strm.touchnmotion.interaction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Stand-in for Touch & Motion's touched thing: a block at a position in its space. */
public record ContactTarget(Level space, BlockPos pos, Object block) {}
