// Stand-in for the host's net.minecraft.world.level.chunk.LevelChunkSection (Minecraft is not available here): a 16x16x16 cube view over the level.
package net.minecraft.world.level.chunk;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import java.util.function.Predicate;
public class LevelChunkSection {
    private final Level level; private final int x0, y0, z0;
    LevelChunkSection(Level level, ChunkPos c, int sectionY) { this.level = level; x0 = c.getMinBlockX(); y0 = sectionY << 4; z0 = c.getMinBlockZ(); }
    public BlockState getBlockState(int x, int y, int z) { return level.getBlockState(new BlockPos(x0 + x, y0 + y, z0 + z)); }
    /**
     * Scans all 4096 blocks and answers exactly, while Minecraft's check only consults the palette
     * and may report true falsely.
     */
    public boolean maybeHas(Predicate<BlockState> p) {
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) if (p.test(getBlockState(x, y, z))) return true;
        return false;
    }
    public boolean hasOnlyAir() { return !maybeHas(s -> !s.isAir()); }
}
