/*
 * Places a block-entity block whose only state property is the face it is mounted on. That face is
 * UP by default and taken from the clicked face on placement, and rotation and mirroring both turn
 * it. When a player places the block, their UUID is stored on the StorageVisualizerBlockEntity and
 * saved. Ticking is left to StorageVisualizerBlockEntity.tick through the ticker helper.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * Visualizador de armazenamento: o olho montado em qualquer face que varre os cofres
 * vizinhos; o cartão de ligação copia a sua posição para o transmissor de visão.
 */
public class StorageVisualizerBlock extends BaseEntityBlock {
    /**
     * simpleCodec builds the codec from the Properties-only constructor, and codec() hands it to
     * BaseEntityBlock.
     */
    public static final MapCodec<StorageVisualizerBlock> CODEC = simpleCodec(StorageVisualizerBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    public StorageVisualizerBlock(BlockBehaviour.Properties prop) {
        super(prop);
        // The Block super constructor has already run createBlockStateDefinition by this point, so
        // FACING exists here. Any state made without a placement context faces UP.
        registerDefaultState(stateDefinition.any().setValue(Montagem.FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This is the only property, and every setValue in this class depends on it being added
        // here.
        builder.add(Montagem.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Sits flat on the clicked face, like the other mounted blocks.
        return defaultBlockState().setValue(Montagem.FACING, ctx.getClickedFace());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        // Rotation.rotate leaves UP and DOWN as they are and turns horizontal faces, so
        // CLOCKWISE_90 turns NORTH into EAST.
        return state.setValue(Montagem.FACING, rot.rotate(state.getValue(Montagem.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror espelho) {
        // The mirror becomes a rotation chosen from the current face, which state.rotate passes
        // back through rotate above. With LEFT_RIGHT, a NORTH mount becomes SOUTH and an EAST
        // mount stays EAST.
        return state.rotate(espelho.getRotation(state.getValue(Montagem.FACING)));
    }

    /**
     * MODEL makes the baked block model draw in the world.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity quem, ItemStack stack) {
        // Super runs first, so the default placement handling finishes before the owner is
        // written.
        super.setPlacedBy(level, pos, state, quem, stack);
        // O dono decide se um observador de outro jogador pode ler estes cofres.
        if (quem instanceof Player p && level.getBlockEntity(pos) instanceof StorageVisualizerBlockEntity be) {
            // Only a Player placer sets the owner, so a null or non-player placer leaves dono as
            // it was.
            be.dono = p.getUUID();
            // setChanged makes sure the new owner is written on the next save.
            be.setChanged();
        }
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each position gets its own block entity.
        return new StorageVisualizerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only when the requested type is the visualizer's
        // registered type, and null for any other type.
        return createTickerHelper(type, ModBlockEntities.STORAGE_VISUALIZER_BE.get(), StorageVisualizerBlockEntity::tick);
    }
}
