/*
 * Decides whether a client-side player is in creative flight. The local player is read straight
 * from its abilities, while remote players' flight is inferred from their height over time. Each
 * remote player gets its own Motion, stored in a WeakHashMap so the entry does not keep the player
 * object alive. Calls within the same tick return the stored answer without adding a sample.
 */
package solletro.client.animation;

import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.GameType;

public final class CreativeFlightState {
    private static final WeakHashMap<AbstractClientPlayer, Motion> REMOTE = new WeakHashMap<>();

    // Infers creative flight for remote players from a window of steady per-tick vertical deltas.
    static final class Motion {
        private final double[] deltas = new double[8];
        private int tick = Integer.MIN_VALUE;
        private double y;
        private int count;
        private int cursor;
        private boolean flying;

        /**
         * Resets and returns false on the first call, when not eligible, when the tick goes
         * backwards or when more than two ticks have passed. Each delta is divided by the tick
         * gap, so a two-tick gap still counts per tick.
         */
        boolean update(int nextTick, double nextY, boolean eligible) {
            if (!eligible || tick == Integer.MIN_VALUE || nextTick < tick || nextTick - tick > 2) {
                cursor = 0;
                count = 0;
                flying = false;
                tick = nextTick;
                y = nextY;
                return false;
            }
            if (nextTick == tick) return flying;

            deltas[cursor] = (nextY - y) / (nextTick - tick);
            cursor = (cursor + 1) % deltas.length;
            count = Math.min(deltas.length, count + 1);
            tick = nextTick;
            y = nextY;

            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < count; i++) {
                min = Math.min(min, deltas[i]);
                max = Math.max(max, deltas[i]);
            }
            // Flight starts only after eight samples that differ by less than 0.035 and stay
            // within ±0.65 per tick. For example, eight deltas of 0.0 while hovering start flight,
            // but a mix of 0.0 and 0.04 does not.
            boolean steadyFlight = count == deltas.length
                    && max - min < 0.035
                    && min > -0.65
                    && max < 0.65;
            if (steadyFlight) {
                flying = true;
            } else if (flying) {
                // Stop flying once the latest samples show a clear downward acceleration.
                double early = 0;
                double late = 0;
                // Flying is only set once the window is full, and the cursor has just advanced, so
                // it points at the oldest sample. early therefore averages the three oldest
                // samples and late the three newest. For example, early 0 and late -0.25 stops
                // flight.
                for (int i = 0; i < 3; i++) {
                    early += deltas[(cursor + i) % deltas.length] / 3;
                    late += deltas[(cursor + deltas.length - 3 + i) % deltas.length] / 3;
                }
                if (late < -0.2 && late - early < -0.18) flying = false;
            }
            return flying;
        }
    }

    private CreativeFlightState() {}

    static boolean usesFlightPose(
            boolean abilityFlight,
            boolean harnessClimbing,
            boolean grounded,
            boolean elytra) {
        // Elytra gliding or standing on the ground always rules out the flight pose.
        return !elytra && !grounded && (abilityFlight || harnessClimbing);
    }

    public static boolean isFlying(AbstractClientPlayer player) {
        if (player instanceof LocalPlayer) {
            return player.getAbilities().mayfly && player.getAbilities().flying;
        }

        Motion motion = REMOTE.computeIfAbsent(player, ignored -> new Motion());
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(player.getUUID());
        // A missing connection or player info counts as not eligible. Any failed condition resets
        // the window, so detection starts over after landing, swimming or climbing.
        boolean eligible = info != null
                && info.getGameMode() == GameType.CREATIVE
                && player.isAlive()
                && !player.onGround()
                && !player.isPassenger()
                && !player.isFallFlying()
                && !player.isInWater()
                && !player.isInLava()
                && !player.onClimbable();
        return motion.update(player.tickCount, player.getY(), eligible);
    }
}
