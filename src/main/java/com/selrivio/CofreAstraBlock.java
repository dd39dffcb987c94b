/*
 * Defines the vault block as a thin shell around CofreAstraBlockEntity. Its only state is the
 * horizontal facing, set at placement and kept under rotation and mirroring. Any use opens the
 * block entity's menu, and a real replacement asks the block entity to drop its contents.
 * getTicker is not overridden, so BaseEntityBlock supplies no ticker.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Cofre de Astra: baú de 72 espaços com filtro e melhorias. Sem ticker; a frente
 * (HORIZONTAL_FACING) orienta o holograma do renderizador.
 */
public class CofreAstraBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties through the constructor; codec() must
     * return it.
     */
    public static final MapCodec<CofreAstraBlock> CODEC = simpleCodec(CofreAstraBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public CofreAstraBlock(BlockBehaviour.Properties prop) {
        super(prop);
        // Without a placement context the front points south.
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // HORIZONTAL_FACING is the only property, so the block has exactly four states.
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Como um baú, a frente fica virada para quem o coloca.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        // Horizontal facings always turn under a rotation: CLOCKWISE_90 moves NORTH to EAST.
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING, rot.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror espelho) {
        // A half turn applies only when the mirror crosses the facing's axis: FRONT_BACK flips
        // EAST and WEST but leaves NORTH as it is.
        return state.rotate(espelho.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    /**
     * Without MODEL the block would render as invisible, which is BaseEntityBlock's default.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CofreAstraBlockEntity be) {
            // openMenu with a position writes that position into the menu's extra data, so the
            // client side can locate the same block entity.
            player.openMenu(be, pos);
        }
        // Clicks with an item in hand also arrive here, because useItemOn is not overridden and
        // the default passes on to this method.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CofreAstraBlockEntity(pos, state);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Os 72 espaços e as melhorias caem; o filtro é fantasma e não cai.
        if (!state.is(newState.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof CofreAstraBlockEntity be) {
            // Only a server-side, real replacement drops; a facing change never spills the slots.
            be.droparInventario();
        }
        // super is called after the drop, since it removes the block entity being emptied.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
