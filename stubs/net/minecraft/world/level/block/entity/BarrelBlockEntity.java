// Stand-in for the host's net.minecraft.world.level.block.entity.BarrelBlockEntity (Minecraft is not available here): a plain 27-slot container.
package net.minecraft.world.level.block.entity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
public class BarrelBlockEntity extends BaseContainerBlockEntity {
    public BarrelBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BARREL, pos, state, 27); }
}
