// Stand-in for the host's net.minecraft.server.level.ServerChunkCache (Minecraft is not available here): every chunk is always loaded, so tickets are plain.
package net.minecraft.server.level;
import net.minecraft.world.level.ChunkPos;
public class ServerChunkCache {
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {}
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {}
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {}
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {}
    public boolean hasChunk(int x, int z) { return true; }
}
