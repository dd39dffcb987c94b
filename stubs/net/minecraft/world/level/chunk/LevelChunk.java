// Stand-in for the host's net.minecraft.world.level.chunk.LevelChunk (Minecraft is not available here): a 16x16 column view over the level.
package net.minecraft.world.level.chunk;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import java.util.LinkedHashMap;
import java.util.Map;
public class LevelChunk {
    private final Level level; private final ChunkPos pos;
    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }
    public ChunkPos getPos() { return pos; }
    public Level getLevel() { return level; }
    /**
     * Reads the level at the exact position, even outside this chunk, unlike Minecraft, which
     * looks only in the chunk's own sections.
     */
    public BlockState getBlockState(BlockPos p) { return level.getBlockState(p); }
    public BlockEntity getBlockEntity(BlockPos p) { return new ChunkPos(p).equals(pos) ? level.getBlockEntity(p) : null; }
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> m = new LinkedHashMap<>();
        for (BlockEntity be : level.allBlockEntities()) if (!be.isRemoved() && new ChunkPos(be.getBlockPos()).equals(pos)) m.put(be.getBlockPos(), be);
        return m;
    }
    public int getMinSection() { return level.getMinBuildHeight() >> 4; }
    public int getSectionsCount() { return level.getHeight() >> 4; }
    public int getSectionYFromSectionIndex(int i) { return i + getMinSection(); }
    public int getSectionIndex(int y) { return (y >> 4) - getMinSection(); }
    public LevelChunkSection getSection(int i) { return new LevelChunkSection(level, pos, getSectionYFromSectionIndex(i)); }
    public LevelChunkSection[] getSections() { LevelChunkSection[] a = new LevelChunkSection[getSectionsCount()]; for (int i = 0; i < a.length; i++) a[i] = getSection(i); return a; }
    /**
     * Empty body: nothing is marked for saving, unlike Minecraft.
     */
    public void setUnsaved(boolean b) {}
}
