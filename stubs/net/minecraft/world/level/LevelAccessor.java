// Stand-in for the host's net.minecraft.world.level.LevelAccessor (Minecraft is not available here): read/write access used by block hooks.
package net.minecraft.world.level;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);
    boolean removeBlock(BlockPos pos, boolean moving);
    boolean destroyBlock(BlockPos pos, boolean drop);
    RandomSource getRandom();
    MinecraftServer getServer();
    long getGameTime();
    void scheduleTick(BlockPos pos, Block block, int delay);
    void levelEvent(net.minecraft.world.entity.player.Player player, int type, BlockPos pos, int data);
    default void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }
}
