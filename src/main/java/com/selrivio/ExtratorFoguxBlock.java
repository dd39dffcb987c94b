/*
 * Registers the fogux extractor as a block with a ticking block entity, an ENERGIA property in its
 * block state and no use handler. Each placed copy gets an ExtratorFoguxBlockEntity, which ticks
 * through the EXTRATOR_BE type, and animateTick passes the current state to EnergiaVisual.animar
 * for client-side effects.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * Bloco do extrator de fogux: sem menu; a ligação às máquinas é feita com o anel mágico
 * e o estado de energia aparece nas partículas.
 */
public class ExtratorFoguxBlock extends BaseEntityBlock {
    /**
     * The codec needs only Properties, matching the single-argument constructor.
     */
    public static final MapCodec<ExtratorFoguxBlock> CODEC = simpleCodec(ExtratorFoguxBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public ExtratorFoguxBlock(BlockBehaviour.Properties prop) {
        super(prop);
    }

    /**
     * Overrides the invisible default of BaseEntityBlock so the block model renders.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Each ENERGIA value becomes a separate block state, and animateTick receives whichever
        // one is current.
        builder.add(EnergiaVisual.ENERGIA);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        EnergiaVisual.animar(state, level, pos, random);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ExtratorFoguxBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The tick is returned only when type matches EXTRATOR_BE; with no side test here, it is
        // handed to client and server levels alike.
        return createTickerHelper(type, ModBlockEntities.EXTRATOR_BE.get(), ExtratorFoguxBlockEntity::tick);
    }
}
