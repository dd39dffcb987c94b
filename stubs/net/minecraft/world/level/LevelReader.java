// Stand-in for the host's net.minecraft.world.level.LevelReader (Minecraft is not available here): chunk-aware read access.
package net.minecraft.world.level;
import net.minecraft.core.BlockPos;
public interface LevelReader extends BlockGetter {
    boolean hasChunk(int x, int z);
    default boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    boolean isClientSide();
}
