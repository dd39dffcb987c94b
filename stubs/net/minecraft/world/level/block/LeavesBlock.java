// Stand-in for the host's net.minecraft.world.level.block.LeavesBlock (Minecraft is not available here): leaves with distance/persistent states.
package net.minecraft.world.level.block;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
public class LeavesBlock extends Block {
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;
    public static final IntegerProperty DISTANCE = BlockStateProperties.DISTANCE;
    public static final MapCodec<LeavesBlock> CODEC = simpleCodec(LeavesBlock::new);
    public LeavesBlock(Properties p) { super(p); registerDefaultState(defaultBlockState().setValue(DISTANCE, 7).setValue(PERSISTENT, false)); }
    @Override public MapCodec<? extends LeavesBlock> codec() { return CODEC; }
    /**
     * Minecraft's leaves also carry WATERLOGGED, and they recompute DISTANCE and decay on ticks;
     * this class does none of that.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(DISTANCE, PERSISTENT); }
}
