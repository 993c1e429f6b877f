package strm.touchnmotion.interaction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Stand-in for Touch & Motion's lookup of the space a block stands in; here every block stands in its level. */
public final class SubLevels {
    private SubLevels() {}

    public static Level at(Level level, BlockPos pos) {
        return level;
    }
}
