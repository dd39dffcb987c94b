/*
 * Places the transmutador as a block-entity block whose state holds the EnergiaVisual.ENERGIA
 * property. Client animation ticks pass the state to EnergiaVisual.animar. A right-click without
 * an item opens the TransmutadorBlockEntity menu on the server, and ticking is left to
 * TransmutadorBlockEntity.tick. When the block is really replaced, everything in the block
 * entity's inventario is dropped.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Bloco do transmutador: abre o menu de entrada e saída e deixa cair os dois slots ao ser removido.
 */
public class TransmutadorBlock extends BaseEntityBlock {
    /**
     * simpleCodec builds the codec from the Properties-only constructor, and codec() returns it
     * for BaseEntityBlock.
     */
    public static final MapCodec<TransmutadorBlock> CODEC = simpleCodec(TransmutadorBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public TransmutadorBlock(BlockBehaviour.Properties prop) {
        super(prop);
    }

    /**
     * MODEL makes the baked block model draw in the world.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // ENERGIA is the only state property, and animateTick passes the whole state on.
        builder.add(EnergiaVisual.ENERGIA);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // animateTick runs only in the client level, so any particles that animar makes are visual
        // and are never sent to the server.
        EnergiaVisual.animar(state, level, pos, random);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu opens only on the server. The pos argument is sent to the client so that the
        // client-side menu can find the same block entity.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof TransmutadorBlockEntity be) {
            player.openMenu(be, pos);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each position gets its own TransmutadorBlockEntity.
        return new TransmutadorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only when the requested type matches TRANSMUTADOR_BE, and null for
        // any other type.
        return createTickerHelper(type, ModBlockEntities.TRANSMUTADOR_BE.get(), TransmutadorBlockEntity::tick);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Drops only when the block is really replaced; super then removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof TransmutadorBlockEntity be) {
            // The whole inventario handler goes to droparTudo, so every slot is emptied into the
            // world at pos.
            DropUtil.droparTudo(level, pos, be.inventario);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
