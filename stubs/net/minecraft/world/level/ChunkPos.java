// Stand-in for the host's net.minecraft.world.level.ChunkPos (Minecraft is not available here): chunk coordinates and their packed long.
package net.minecraft.world.level;
import net.minecraft.core.BlockPos;
public class ChunkPos {
    public static final ChunkPos ZERO = new ChunkPos(0, 0);
    public final int x, z;
    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
    public ChunkPos(BlockPos p) { this(p.getX() >> 4, p.getZ() >> 4); }
    public ChunkPos(long packed) { this((int) packed, (int) (packed >> 32)); }
    public static long asLong(int x, int z) { return (long) x & 4294967295L | ((long) z & 4294967295L) << 32; }
    public static long asLong(BlockPos p) { return asLong(p.getX() >> 4, p.getZ() >> 4); }
    public static int getX(long packed) { return (int) packed; }
    public static int getZ(long packed) { return (int) (packed >> 32); }
    public long toLong() { return asLong(x, z); }
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
    public int getMaxBlockX() { return (x << 4) + 15; }
    public int getMaxBlockZ() { return (z << 4) + 15; }
    public int getMiddleBlockX() { return (x << 4) + 7; }
    public int getMiddleBlockZ() { return (z << 4) + 7; }
    public BlockPos getWorldPosition() { return new BlockPos(getMinBlockX(), 0, getMinBlockZ()); }
    public BlockPos getBlockAt(int dx, int y, int dz) { return new BlockPos(getMinBlockX() + dx, y, getMinBlockZ() + dz); }
    public int getChessboardDistance(ChunkPos o) { return Math.max(Math.abs(x - o.x), Math.abs(z - o.z)); }
    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    /**
     * Hashes the packed long, unlike Minecraft, which mixes x and z in its own way, so hash-based
     * iteration orders may differ.
     */
    @Override public int hashCode() { return Long.hashCode(toLong()); }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
