// Stand-in helper (no host counterpart by this name) for the vanilla barrel/hopper/shulker/ender-chest blocks: a block whose entity comes from a given type.
package net.minecraft.world.level.block;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
class VanillaContainerBlock extends BaseEntityBlock {
    private final java.util.function.Supplier<BlockEntityType<?>> type;
    VanillaContainerBlock(Properties p, java.util.function.Supplier<BlockEntityType<?>> type) { super(p); this.type = type; }
    @Override protected MapCodec<? extends VanillaContainerBlock> codec() { return MapCodec.unit(() -> this); }
    @Override protected RenderShape getRenderShape(BlockState s) { return RenderShape.MODEL; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return type.get().create(pos, state); }
}
