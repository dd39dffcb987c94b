// Stand-in for the host's net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity (Minecraft is not available here): a plain 27-slot container.
package net.minecraft.world.level.block.entity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
public class ShulkerBoxBlockEntity extends BaseContainerBlockEntity {
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.SHULKER_BOX, pos, state, 27); }
}
