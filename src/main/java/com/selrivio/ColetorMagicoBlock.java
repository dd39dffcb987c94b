/*
 * Defines the magic collector block. It carries the shared ENERGIA property with its display
 * effect, and it ticks ColetorMagicoBlockEntity and opens its menu on use. When the block is
 * replaced, it drops the collected items, the filter contents and the installed upgrades. The
 * collector upgrade item is the one held item that skips the menu and goes to its own use.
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
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;

/**
 * Bloco do coletor mágico: abre o menu e, ao ser removido, deixa cair os itens
 * coletados, o filtro e as melhorias instaladas.
 */
public class ColetorMagicoBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties through the constructor; codec() must
     * return it.
     */
    public static final MapCodec<ColetorMagicoBlock> CODEC = simpleCodec(ColetorMagicoBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public ColetorMagicoBlock(BlockBehaviour.Properties prop) {
        // No default state is registered here, so the default is the one stateDefinition.any()
        // picks for ENERGIA.
        super(prop);
    }

    /**
     * MODEL replaces BaseEntityBlock's invisible default so the model draws.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // ENERGIA is the only property; there is no facing.
        builder.add(EnergiaVisual.ENERGIA);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        EnergiaVisual.animar(state, level, pos, random);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack itemUsado, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Com a melhoria do coletor na mão, o item age no bloco em vez de abrir o menu.
        if (itemUsado.getItem() instanceof MelhoriaColetorItem) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // Every other held item passes to the default interaction, which is useWithoutItem below,
        // so it also opens the menu.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ColetorMagicoBlockEntity be) {
            // Passing pos puts the position in the menu's extra data for the client-side menu to
            // find the block entity.
            player.openMenu(be, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ColetorMagicoBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is returned only for the COLETOR_BE type, otherwise null, and on both sides.
        return createTickerHelper(type, ModBlockEntities.COLETOR_BE.get(), ColetorMagicoBlockEntity::tick);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a real replacement drops; a change of ENERGIA keeps everything inside.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ColetorMagicoBlockEntity be) {
            // Collected items drop first, then the filter handler's contents.
            DropUtil.droparTudo(level, pos, be.itemHandler);
            DropUtil.droparTudo(level, pos, be.filterHandler);
            // As melhorias voltam como itens, uma por nível.
            if (be.nivelMelhoria > 0 && !level.isClientSide()) {
                // The upgrade level becomes one stack of that many upgrade items, so level 3 drops
                // a single stack of 3.
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(),
                        new ItemStack(ModItems.MELHORIA_COLETOR.get(), be.nivelMelhoria));
            }
        }
        // super runs after the drops because it removes the block entity.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
