// Stand-in for the host's net.minecraft.world.level.block.entity.EnderChestBlockEntity (Minecraft is not available here): identity only (its items live on the player).
package net.minecraft.world.level.block.entity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
public class EnderChestBlockEntity extends BlockEntity {
    public EnderChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.ENDER_CHEST, pos, state); }
}
