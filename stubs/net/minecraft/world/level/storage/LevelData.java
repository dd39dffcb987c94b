// Stand-in for the host's net.minecraft.world.level.storage.LevelData (Minecraft is not available here): weather and time of a level.
package net.minecraft.world.level.storage;
public interface LevelData {
    boolean isRaining();
    boolean isThundering();
    long getGameTime();
    long getDayTime();
}
