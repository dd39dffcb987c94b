// Stand-in for the host's net.minecraft.world.level.block.entity.BlockEntityType (Minecraft is not available here): factory plus valid blocks; vanilla types registered under minecraft:<name>.
package net.minecraft.world.level.block.entity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import java.util.Set;
public class BlockEntityType<T extends BlockEntity> {
    /**
     * This stub registers only these eight vanilla types, unlike Minecraft, which registers every
     * vanilla block entity type.
     */
    public static final BlockEntityType<ChestBlockEntity> CHEST = reg("chest", Builder.of(ChestBlockEntity::new, Blocks.CHEST));
    public static final BlockEntityType<AbstractFurnaceBlockEntity> FURNACE = reg("furnace", Builder.of((p, s) -> new FurnaceBlockEntity(BlockEntityType.FURNACE, p, s, net.minecraft.world.item.crafting.RecipeType.SMELTING), Blocks.FURNACE));
    public static final BlockEntityType<AbstractFurnaceBlockEntity> BLAST_FURNACE = reg("blast_furnace", Builder.of((p, s) -> new FurnaceBlockEntity(BlockEntityType.BLAST_FURNACE, p, s, net.minecraft.world.item.crafting.RecipeType.BLASTING), Blocks.BLAST_FURNACE));
    public static final BlockEntityType<AbstractFurnaceBlockEntity> SMOKER = reg("smoker", Builder.of((p, s) -> new FurnaceBlockEntity(BlockEntityType.SMOKER, p, s, net.minecraft.world.item.crafting.RecipeType.SMOKING), Blocks.SMOKER));
    public static final BlockEntityType<BarrelBlockEntity> BARREL = reg("barrel", Builder.of(BarrelBlockEntity::new, Blocks.BARREL));
    public static final BlockEntityType<HopperBlockEntity> HOPPER = reg("hopper", Builder.of(HopperBlockEntity::new, Blocks.HOPPER));
    public static final BlockEntityType<ShulkerBoxBlockEntity> SHULKER_BOX = reg("shulker_box", Builder.of(ShulkerBoxBlockEntity::new, Blocks.SHULKER_BOX));
    public static final BlockEntityType<EnderChestBlockEntity> ENDER_CHEST = reg("ender_chest", Builder.of(EnderChestBlockEntity::new, Blocks.ENDER_CHEST));
    private static <T extends BlockEntity> BlockEntityType<T> reg(String name, Builder<T> b) { return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), b.build(null)); }
    @FunctionalInterface public interface BlockEntitySupplier<T extends BlockEntity> { T create(BlockPos pos, BlockState state); }
    private final BlockEntitySupplier<? extends T> factory; private final Set<Block> validBlocks;
    /**
     * The dataType argument is dropped here, while Minecraft's BlockEntityType stores it.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Object dataType) { this.factory = factory; this.validBlocks = validBlocks; }
    public static ResourceLocation getKey(BlockEntityType<?> t) { return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(t); }
    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }
    public boolean isValid(BlockState state) { return validBlocks.contains(state.getBlock()); }
    public Set<Block> getValidBlocks() { return validBlocks; }
    @SuppressWarnings("unchecked")
    public T getBlockEntity(BlockGetter level, BlockPos pos) { BlockEntity be = level.getBlockEntity(pos); return be != null && be.getType() == this ? (T) be : null; }
    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory; private final Set<Block> validBlocks;
        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }
        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, Set.copyOf(java.util.Arrays.asList(blocks))); }
        public BlockEntityType<T> build(Object dataType) { return new BlockEntityType<>(factory, validBlocks, dataType); }
    }
}
