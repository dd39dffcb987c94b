/*
 * Block of the network terminal. When placed by a player, it stores that player as owner on its
 * block entity. When used on the server, it rescans the network and then opens the terminal menu,
 * sending the position, the real slot count and a false remote flag. Its block entity ticks
 * through ObservadorAstraBlockEntity.tick. When the block is really replaced on the server, it
 * cancels every queued task and drops the upgrade inventory before the block entity goes away.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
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
 * Observador Astra, o terminal da rede: abre o Terminal da Visão com a rede recém-varrida.
 * Ao ser removido cancela a fila de autocrafting e devolve as melhorias.
 */
public class ObservadorAstraBlock extends BaseEntityBlock {
    /**
     * The codec only rebuilds the block from its properties; codec() below hands it to
     * BaseEntityBlock.
     */
    public static final MapCodec<ObservadorAstraBlock> CODEC = simpleCodec(ObservadorAstraBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public ObservadorAstraBlock(BlockBehaviour.Properties prop) {
        super(prop);
    }

    /**
     * BaseEntityBlock draws nothing by default; MODEL makes the block's JSON model render.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity quem, ItemStack stack) {
        super.setPlacedBy(level, pos, state, quem, stack);
        // Only a placing Player becomes owner; for any other entity, or none, dono stays unset.
        // setChanged makes the owner persist.
        if (quem instanceof Player p && level.getBlockEntity(pos) instanceof ObservadorAstraBlockEntity be) {
            be.dono = p.getUUID();
            be.setChanged();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof ObservadorAstraBlockEntity be) {
            // Varre antes de abrir, para o tamanho enviado ao cliente bater com o inventário do menu.
            be.escanearRede();
            // The count is read after the scan, so it matches the inventory the menu will use.
            int tamanhoRede = be.getInventarioDaRede().getSlotsReais();
            // Same order TerminalVisaoMenu reads: position, real slot count, remote flag.
            sp.openMenu(be, buf -> {
                buf.writeBlockPos(pos);
                buf.writeInt(tamanhoRede);
                buf.writeBoolean(false);
            });
        }
        // The client gets SUCCESS, which swings the arm; the server gets CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ObservadorAstraBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is returned only when the type matches OBSERVADOR_ASTRA_BE; otherwise the
        // helper gives null and nothing ticks.
        return createTickerHelper(type, ModBlockEntities.OBSERVADOR_ASTRA_BE.get(), ObservadorAstraBlockEntity::tick);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // state.is(newState.getBlock()) holds when only the state changes on the same block, so
        // tasks and upgrades survive those updates.
        if (!state.is(newState.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof ObservadorAstraBlockEntity be) {
            // Cancelar devolve à rede o que as tarefas tinham reservado e avisa os donos.
            be.cancelarTodasAsTarefas();
            // This runs before super, while the block entity can still be fetched at pos.
            DropUtil.droparTudo(level, pos, be.inventarioMelhorias);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
