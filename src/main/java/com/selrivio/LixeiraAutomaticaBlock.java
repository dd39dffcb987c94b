/*
 * Registers the automatic bin, a ticking block entity with no block-state properties that opens
 * its menu when used. Ticks run in LixeiraAutomaticaBlockEntity.tick through LIXEIRA_BE. On real
 * replacement the block does not call DropUtil itself. It lets the entity run preRemoveSideEffects
 * with its position and old state, before super.onRemove.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Bloco da lixeira automática: abre o menu; o que ainda estiver no slot cai ao ser removido.
 */
public class LixeiraAutomaticaBlock extends BaseEntityBlock {
    /**
     * The codec rebuilds the block from Properties alone.
     */
    public static final MapCodec<LixeiraAutomaticaBlock> CODEC = simpleCodec(LixeiraAutomaticaBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public LixeiraAutomaticaBlock(BlockBehaviour.Properties prop) {
        super(prop);
    }

    /**
     * Overrides the invisible BaseEntityBlock default so the bin's model renders.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu, and only when the entity at pos is a
        // LixeiraAutomaticaBlockEntity.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof LixeiraAutomaticaBlockEntity be) {
            player.openMenu(be, pos);
        }
        // sidedSuccess returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LixeiraAutomaticaBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns tick only for the LIXEIRA_BE type, without filtering by side.
        return createTickerHelper(type, ModBlockEntities.LIXEIRA_BE.get(), LixeiraAutomaticaBlockEntity::tick);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Drops only when the block is really replaced; super then removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof LixeiraAutomaticaBlockEntity be) {
            // Runs while the entity is still at pos, and receives the old state rather than
            // newState.
            be.preRemoveSideEffects(pos, state);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
