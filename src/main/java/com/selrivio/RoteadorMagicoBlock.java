package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
 * Bloco do roteador mágico: abre o menu dos canais e, ao ser removido, deixa cair o que os buffers guardam.
 */
public class RoteadorMagicoBlock extends BaseEntityBlock {
    public static final MapCodec<RoteadorMagicoBlock> CODEC = simpleCodec(RoteadorMagicoBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public RoteadorMagicoBlock(BlockBehaviour.Properties prop) {
        super(prop);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack itemUsado, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Com o anel na mão, o anel grava ou cola a rota em vez de o menu abrir.
        if (itemUsado.getItem() instanceof AnelTermalEndericoItem) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof RoteadorMagicoBlockEntity be) {
            player.openMenu(be, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RoteadorMagicoBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return createTickerHelper(type, ModBlockEntities.ROTEADOR_MAGICO_BE.get(), RoteadorMagicoBlockEntity::tick);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Drops only when the block is really replaced; super then removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof RoteadorMagicoBlockEntity be) {
            // Os filtros são fantasmas; só os buffers dos canais e o de quarentena guardam itens.
            for (var buffer : be.todosOsBuffers()) DropUtil.droparTudo(level, pos, buffer);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
