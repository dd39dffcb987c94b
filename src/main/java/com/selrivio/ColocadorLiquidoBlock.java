/*
 * Defines the liquid placer's block. FACING, picked from the player's view at placement, is its
 * only state. It ticks ColocadorLiquidoBlockEntity and drops the bucket inventory when replaced.
 * It has no use handler and no ENERGIA, so a click gets the default block behaviour.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Bloco do colocador de líquido: despeja o fluido do tanque no bloco à frente. Sem menu; os baldes entram por funis.
 */
public class ColocadorLiquidoBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties through the constructor; codec() must
     * return it.
     */
    public static final MapCodec<ColocadorLiquidoBlock> CODEC = simpleCodec(ColocadorLiquidoBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    /** A frente da máquina: o bloco alvo é pos.relative(FACING). */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public ColocadorLiquidoBlock(BlockBehaviour.Properties prop) {
        super(prop);
        // Without a placement context the front points north.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /**
     * MODEL overrides BaseEntityBlock's invisible default.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only property, giving six states.
        builder.add(FACING);
    }

    /**
     * A player looking straight up places it facing down, toward them.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Like a dispenser, the front faces the player who places it.
        return defaultBlockState().setValue(FACING, ctx.getNearestLookingDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        // UP and DOWN do not change under Rotation; only horizontal facings turn.
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror espelho) {
        // A half turn applies only when the mirror crosses the facing's axis, as FRONT_BACK does
        // for EAST and WEST.
        return state.rotate(espelho.getRotation(state.getValue(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ColocadorLiquidoBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is returned only for COLOCADOR_LIQUIDO_BE and is not limited to one side.
        return createTickerHelper(type, ModBlockEntities.COLOCADOR_LIQUIDO_BE.get(), ColocadorLiquidoBlockEntity::tick);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The is-block test stops a FACING change from emptying the slots.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ColocadorLiquidoBlockEntity be) {
            // The stored fluid is lost; only the buckets in the two slots drop.
            DropUtil.droparTudo(level, pos, be.inventario);
        }
        // super runs after the drop because it removes the block entity.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
