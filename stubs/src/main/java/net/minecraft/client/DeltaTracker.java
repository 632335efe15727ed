// Stand-in for Minecraft's DeltaTracker: the partial tick of the frame being drawn.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    static DeltaTracker of(float partialTick) {
        // The flag is ignored here, unlike the game's timer.
        return runsNormally -> partialTick;
    }
}
