// Stand-in for the host's net.minecraft.world.level.block.FurnaceBlock (Minecraft is not available here): smelting, blasting and smoking furnaces (one class, recipe type per instance).
package net.minecraft.world.level.block;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
/**
 * Minecraft's FurnaceBlock serves the smelting furnace only and adds fire particles and sounds in
 * animateTick; this stub has no animateTick and never reads its recipe supplier.
 */
public class FurnaceBlock extends AbstractFurnaceBlock {
    private final java.util.function.Supplier<BlockEntityType<? extends AbstractFurnaceBlockEntity>> type; private final java.util.function.Supplier<RecipeType<?>> recipe;
    public FurnaceBlock(Properties p, java.util.function.Supplier<BlockEntityType<? extends AbstractFurnaceBlockEntity>> type, java.util.function.Supplier<RecipeType<?>> recipe) { super(p); this.type = type; this.recipe = recipe; }
    @Override protected MapCodec<? extends FurnaceBlock> codec() { return MapCodec.unit(() -> this); }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return type.get().create(pos, state); }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> t) {
        return level.isClientSide || t != type.get() ? null : (l, p, s, be) -> AbstractFurnaceBlockEntity.serverTick(l, p, s, (AbstractFurnaceBlockEntity) be);
    }
}
