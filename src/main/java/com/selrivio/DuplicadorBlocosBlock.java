/*
 * Duplicator block: drawn from its model with a fixed four-box outline and an energy blockstate
 * property, whose client-side particles are handed to EnergiaVisual. Using it opens the block
 * entity's menu on the server, except when a forge upgrade is held, which is left to act on its
 * own. Each tick is passed to DuplicadorBlocosBlockEntity.tick. When the block is replaced by a
 * different block, onRemove drops the entity's inventory and the installed upgrades as items
 * before the parent removes the entity.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Bloco do duplicador de blocos: abre o menu e, ao ser removido, deixa cair o
 * inventário e as melhorias instaladas.
 */
public class DuplicadorBlocosBlock extends BaseEntityBlock {

    /**
     * The codec rebuilds the block from its Properties alone, since the constructor takes nothing
     * else.
     */
    public static final MapCodec<DuplicadorBlocosBlock> CODEC = simpleCodec(DuplicadorBlocosBlock::new);
    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public DuplicadorBlocosBlock(Properties prop) {
        super(prop);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Needed because BaseEntityBlock defaults to an invisible render shape; without it the
        // block would not draw.
        return RenderShape.MODEL;
    }

    // --- Forma: placa base, corpo central e duas colunas laterais ---
    private static final VoxelShape FORMA = Shapes.or(
        box(0, 0, 0, 16, 4, 16),       // Placa base
        box(4.5, 4, 4.5, 11.5, 8.25, 11.5), // Corpo
        box(1, 4, 6.25, 4, 12, 9.75),   // Coluna esquerda
        box(12, 4, 6.25, 15, 12, 9.75)  // Coluna direita
    );

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Coordinates are in pixels of 0 to 16: a 4-pixel-tall base slab, a central body up to
        // 8.25 and two side columns reaching 12; collision falls back to this same shape.
        return FORMA;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every block state carries the energy property, which the particles in animateTick read.
        builder.add(EnergiaVisual.ENERGIA);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        EnergiaVisual.animar(state, level, pos, random);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack itemUsado, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Com a melhoria da forja na mão, o bloco não abre o menu e deixa o item agir.
        if (itemUsado.getItem() instanceof MelhoriaForjaItem) {
            // Skipping the block interaction lets the held upgrade item's own use handler run
            // instead of the menu opening.
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }

        // Both sides return SUCCESS so the hand swings, but the menu is opened only on the server.
        if (!level.isClientSide()) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof DuplicadorBlocosBlockEntity) {
                // The position is passed with the menu so the client side can locate the block
                // entity; the cast relies on the block entity being a MenuProvider.
                player.openMenu((MenuProvider) be, pos);
            }
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DuplicadorBlocosBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns null when the type does not match this block entity; no side
        // filter is applied, so the tick runs on client and server.
        return createTickerHelper(type, ModBlockEntities.DUPLICADOR_BLOCOS_BE.get(),
            (mundo, p, s, be) -> DuplicadorBlocosBlockEntity.tick(mundo, p, s, be));
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to a different block drops contents, so updates between this block's own
        // states, such as energy, keep everything inside.
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof DuplicadorBlocosBlockEntity be) {
                DropUtil.droparTudo(level, pos, be.inventario);
                // The upgrade level doubles as the item count; for example, level 3 drops one
                // stack of three forge upgrades.
                if (be.nivelMelhoria > 0) {
                    Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(),
                        new ItemStack(ModItems.MELHORIA_FORJA.get(), be.nivelMelhoria));
                }
            }
        }
        // The parent runs last because it removes the block entity, which must still be readable
        // for the drops above.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
