// Stand-in for the host's net.minecraft.client.DeltaTracker (Minecraft is not available here): a fixed partial tick.
package net.minecraft.client;
public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {};
    default float getGameTimeDeltaTicks() { return 1.0F; }
    default float getGameTimeDeltaPartialTick(boolean runsNormally) { return 0.0F; }
    default float getRealtimeDeltaTicks() { return 1.0F; }
}
