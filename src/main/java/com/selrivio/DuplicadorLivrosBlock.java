/*
 * Defines the book copier block: it carries the energy state property, shows energy particles,
 * opens its entity's menu on use and drops the inventory when removed. Ticking is split by side,
 * with the client running the entity's own tickCliente and the server running only the shared
 * energy step. Its shape is a near-full lower body with a small post on top.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class DuplicadorLivrosBlock extends BaseEntityBlock {

    /**
     * simpleCodec rebuilds the block from its properties alone, which matches the single-argument
     * constructor.
     */
    public static final MapCodec<DuplicadorLivrosBlock> CODEC = simpleCodec(DuplicadorLivrosBlock::new);

    public DuplicadorLivrosBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    protected MapCodec<? extends net.minecraft.world.level.block.BaseEntityBlock> codec() {
        return CODEC;
    }
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // Adds EnergiaVisual.ENERGIA as this block's only state property.
        b.add(EnergiaVisual.ENERGIA);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        EnergiaVisual.animar(state, level, pos, random);
    }

    // Cliente: tickCliente do block entity.
    // Servidor: só a energia (EnergiaVisual.tick).
    @Nullable
    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // createTickerHelper yields null when the requested type is not DUPLICADOR_LIVROS_BE, so
        // other entity types get no ticker from this block.
        return level.isClientSide
                ? createTickerHelper(type, ModBlockEntities.DUPLICADOR_LIVROS_BE.get(),
                    (l, p, s, be) -> DuplicadorLivrosBlockEntity.tickCliente(l, p, s, be))
                : createTickerHelper(type, ModBlockEntities.DUPLICADOR_LIVROS_BE.get(),
                    (l, p, s, be) -> EnergiaVisual.tick(be));
    }

    // Colisão = corpo + topo estreito logo acima.
    private static final VoxelShape FORMA = Shapes.or(
            Block.box(0.5D, 0.0D, 0.5D, 15.5D, 11.0D, 15.5D),  // corpo
            Block.box(6.5D, 11.0D, 6.5D, 9.5D, 12.0D, 9.5D));  // topo
    /**
     * The body covers 0.5 to 15.5 px on x and z and is 11 px high; the post is 3 px wide (6.5 to
     * 9.5) and rises from 11 to 12 px.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext ctx) { return FORMA; }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack item, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Abre a GUI no servidor; sempre SUCCESS.
        if (!level.isClientSide()) {
            BlockEntity be = level.getBlockEntity(pos);
            // Passing the position to openMenu writes it into the open request, so the client-side
            // menu can find the same entity.
            if (be instanceof DuplicadorLivrosBlockEntity) player.openMenu((MenuProvider) be, pos);
        }
        // SUCCESS is returned on the client too, so the held item's own use does not run.
        return ItemInteractionResult.SUCCESS;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DuplicadorLivrosBlockEntity(pos, state);
    }

    // Quebrado -> os itens do inventário caem.
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The block check skips drops when only the state changes, such as the energy property, so
        // the contents are not dumped while the machine is still in place.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof DuplicadorLivrosBlockEntity be)
            DropUtil.droparTudo(level, pos, be.inventario);
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
