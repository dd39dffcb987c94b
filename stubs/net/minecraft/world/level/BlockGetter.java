// Stand-in for the host's net.minecraft.world.level.BlockGetter (Minecraft is not available here): read access to blocks, block entities and fluids.
package net.minecraft.world.level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import java.util.Optional;
public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);
    BlockState getBlockState(BlockPos pos);
    FluidState getFluidState(BlockPos pos);
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) { BlockEntity be = getBlockEntity(pos); return be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty(); }
    default int getLightEmission(BlockPos pos) { return getBlockState(pos).getLightEmission(); }
    /**
     * Fixed here at 384 blocks from -64, so y 320 is outside; in Minecraft each getter reports its
     * own height and minimum.
     */
    default int getHeight() { return 384; }
    default int getMinBuildHeight() { return -64; }
    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }
    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }
    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
    BlockHitResult clip(ClipContext ctx);
}
