// Stand-in for the host's net.minecraft.world.level.block.LiquidBlock (Minecraft is not available here): the block form of a fluid; its LEVEL maps to the fluid state.
package net.minecraft.world.level.block;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    protected final FlowingFluid fluid;
    public LiquidBlock(FlowingFluid fluid, Properties properties) { super(properties); this.fluid = fluid; }
    @Override protected MapCodec<? extends LiquidBlock> codec() { return MapCodec.unit(() -> this); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(LEVEL); }
    /**
     * Levels 1 to 7 map to amount 8 minus level, so level 3 gives flowing 5. Level 8 here gives
     * flowing 1 that is not falling, while in Minecraft it gives a falling fluid of amount 8.
     */
    @Override protected FluidState getFluidState(BlockState state) { return state.getValue(LEVEL) == 0 ? fluid.getSource(false) : fluid.getFlowing(8 - Math.min(7, state.getValue(LEVEL)), false); }
    @Override protected net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockState s, net.minecraft.world.level.BlockGetter l, net.minecraft.core.BlockPos p, net.minecraft.world.phys.shapes.CollisionContext c) { return Shapes.empty(); }
    public FlowingFluid getFluid() { return fluid; }
}
