package net.minecraft.client;

/** Stand-in for Minecraft's frame timing: the stand-in client sets the partial tick of each frame it renders. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The client's timer. */
    final class Timer implements DeltaTracker {
        private float partialTick;

        public void setPartialTick(float partialTick) {
            this.partialTick = partialTick;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            // The flag is ignored here; Minecraft can give a frozen value instead.
            return partialTick;
        }
    }
}
