/*
 * Server-side behaviour of the XP storage block: it adds the energy blockstate property, hands
 * client particles and server ticking to EnergiaVisual, and handles right-clicks. A sneaking click
 * deposits the player's whole experience total, up to the free space, for 10 aguix. A normal click
 * opens the block entity's menu. Both branches first need at least 10 stored aguix. Changes happen
 * only on the server, which reports results through action-bar messages.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

public class ArmazemXpBlock extends BaseEntityBlock {
    public static final MapCodec<ArmazemXpBlock> CODEC = simpleCodec(ArmazemXpBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public ArmazemXpBlock(BlockBehaviour.Properties prop) {
        super(prop);
    }
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds EnergiaVisual's ENERGIA property to every state of this block, so the visual
        // helpers can read it from the state passed to them.
        builder.add(EnergiaVisual.ENERGIA);
    }
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        EnergiaVisual.animar(state, level, pos, random);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the server; on the client null is returned and the visuals
        // come from animateTick instead. createTickerHelper yields null when the requested type is
        // not ARMAZEM_XP_BE.
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.ARMAZEM_XP_BE.get(), (l, p, s, be) -> {
            EnergiaVisual.tick(be);
        });
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack itemUsado, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide()) {
            BlockEntity be = level.getBlockEntity(pos);

            if (be instanceof ArmazemXpBlockEntity armazem) {
                // This runs before the crouch branch, so a block with fewer than 10 aguix neither
                // accepts deposits nor opens its menu. Returning SUCCESS still consumes the click.
                if (armazem.aguixArmazenado < 10) {
                    player.displayClientMessage(Component.translatable("selrivio.armazem_xp.armazem_sem_energia_aguix"), true);
                    return ItemInteractionResult.SUCCESS;
                }

                // Sneaking deposits the whole point total, including the partial level bar, not
                // just full levels.
                if (player.isCrouching()) {
                    int playerXp = ArmazemXpBlockEntity.getTotalXp(player);

                    if (playerXp > 0) {
                        // The deposit is capped by the free space. For example, a player with 500
                        // points and 300 free moves 300 into the store and keeps 200 through
                        // setTotalXp.
                        int espaco = armazem.MAX_XP - armazem.xpArmazenado;
                        int paraDepositar = Math.min(playerXp, espaco);
                        armazem.xpArmazenado += paraDepositar;

                        ArmazemXpBlockEntity.setTotalXp(player, playerXp - paraDepositar);

                        // The 10 aguix cost is charged once per deposit, whatever the amount
                        // moved; setChanged marks the block entity for saving.
                        armazem.aguixArmazenado -= 10;
                        armazem.setChanged();

                        level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 1.0F, 1.0F);
                        player.displayClientMessage(Component.translatable("selrivio.armazem_xp.depositado_xp_no_armazem_s", armazem.xpArmazenado), true);
                    }
                }
                else {
                    // The block entity is the MenuProvider, and pos is written to the opening
                    // packet so the client-side menu can locate the same block entity.
                    player.openMenu(armazem, pos);
                }
            }
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArmazemXpBlockEntity(pos, state);
    }
}
