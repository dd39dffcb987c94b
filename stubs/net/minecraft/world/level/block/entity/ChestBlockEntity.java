// Stand-in for the host's net.minecraft.world.level.block.entity.ChestBlockEntity (Minecraft is not available here): a plain 27-slot container.
package net.minecraft.world.level.block.entity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.CHEST, pos, state, 27); }
}
