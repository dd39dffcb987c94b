package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Receptor de redstone sem fio: emite o sinal (0 a 15) que o transmissor ligado grava em POWER.
 */
public class ReceptorRedstoneBlock extends Block {
    public static final MapCodec<ReceptorRedstoneBlock> CODEC = simpleCodec(ReceptorRedstoneBlock::new);
    @Override protected MapCodec<? extends Block> codec() { return CODEC; }

    /** Força do sinal, escrita pelo TransmissorRedstoneBlockEntity. */
    public static final IntegerProperty POWER = BlockStateProperties.POWER;

    public ReceptorRedstoneBlock(BlockBehaviour.Properties prop) {
        super(prop);
        registerDefaultState(stateDefinition.any().setValue(POWER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWER);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direcao) {
        // Same strength on every side, like a redstone block.
        return state.getValue(POWER);
    }
}
