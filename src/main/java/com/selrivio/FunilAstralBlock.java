/*
 * Registers the astral funnel as a block with a ticking block entity, no block-state properties
 * and no use handler. Each placed copy gets a FunilAstralBlockEntity whose tick method runs
 * through FUNIL_ASTRAL_BE.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Funil astral: sem menu; as duas rotas (itens e XP) são gravadas com o anel termal endérico.
 */
public class FunilAstralBlock extends BaseEntityBlock {
    /**
     * The codec rebuilds the block from Properties alone, as the constructor needs nothing more.
     */
    public static final MapCodec<FunilAstralBlock> CODEC = simpleCodec(FunilAstralBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public FunilAstralBlock(BlockBehaviour.Properties prop) {
        super(prop);
    }

    /**
     * BaseEntityBlock defaults to an invisible shape; MODEL makes the model render.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FunilAstralBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns tick only when type equals FUNIL_ASTRAL_BE and null
        // otherwise, with no client or server filter here.
        return createTickerHelper(type, ModBlockEntities.FUNIL_ASTRAL_BE.get(), FunilAstralBlockEntity::tick);
    }
}
