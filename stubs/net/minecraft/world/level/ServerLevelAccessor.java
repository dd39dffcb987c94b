// Stand-in for the host's net.minecraft.world.level.ServerLevelAccessor (Minecraft is not available here): access to the server level behind an accessor.
package net.minecraft.world.level;
public interface ServerLevelAccessor extends LevelAccessor { net.minecraft.server.level.ServerLevel getLevel(); }
