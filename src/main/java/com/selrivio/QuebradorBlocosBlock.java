/*
 * Block of the block breaker, facing any of the six directions, with its target at
 * pos.relative(FACING). On placement, its front points back toward the player's look, and the
 * placer is stored as owner on the block entity. FACING stays consistent when structures are
 * rotated or mirrored. ENERGIA feeds the client particles. Use on the server opens the menu with
 * the position. QuebradorBlocosBlockEntity.tick does the work each tick, and the stored tools are
 * dropped when the block is replaced by a different block.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Bloco do quebrador: quebra o bloco à frente com as ferramentas guardadas, em nome do dono.
 */
public class QuebradorBlocosBlock extends BaseEntityBlock {
    /**
     * The codec only rebuilds the block from its properties, as BaseEntityBlock's codec()
     * requires.
     */
    public static final MapCodec<QuebradorBlocosBlock> CODEC = simpleCodec(QuebradorBlocosBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    /** A frente da máquina: o bloco alvo é pos.relative(FACING). */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public QuebradorBlocosBlock(BlockBehaviour.Properties prop) {
        super(prop);
        // getStateForPlacement overwrites FACING, so NORTH only appears where the block is set
        // without a placement context.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be listed here; setValue on a property the state lacks throws
        // IllegalArgumentException.
        builder.add(FACING, EnergiaVisual.ENERGIA);
    }

    /**
     * The nearest looking direction includes UP and DOWN. For example, a player looking down gets
     * DOWN, whose opposite is UP, so the machine faces up and breaks the block above it.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Like a dispenser, the front faces the player who places it.
        return defaultBlockState().setValue(FACING, ctx.getNearestLookingDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        // Rotation.rotate leaves UP and DOWN unchanged and turns only the four horizontal faces.
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror espelho) {
        // The mirror becomes a rotation: getRotation gives a half turn when the facing lies on the
        // mirrored axis, else none. For example, LEFT_RIGHT turns NORTH into SOUTH but keeps EAST.
        return state.rotate(espelho.getRotation(state.getValue(FACING)));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Client-only visual hook; it reads ENERGIA and changes no state.
        EnergiaVisual.animar(state, level, pos, random);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity quem, ItemStack stack) {
        // super runs first so the block's normal placement handling is kept.
        super.setPlacedBy(level, pos, state, quem, stack);
        // O dono é quem colocou: as proteções de terreno veem a máquina agir em nome dele.
        if (quem instanceof Player p && level.getBlockEntity(pos) instanceof QuebradorBlocosBlockEntity be) {
            be.dono = p.getUUID();
            be.setChanged();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof QuebradorBlocosBlockEntity be) {
            // The position goes into the menu's opening buffer for the client side to read.
            player.openMenu(be, pos);
        }
        // The client returns SUCCESS for the arm swing; the server returns CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new QuebradorBlocosBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is attached only for the QUEBRADOR_BE type; other types get null.
        return createTickerHelper(type, ModBlockEntities.QUEBRADOR_BE.get(), QuebradorBlocosBlockEntity::tick);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // A state change on the same block, such as FACING or ENERGIA, keeps the tools in place.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof QuebradorBlocosBlockEntity be) {
            DropUtil.droparTudo(level, pos, be.inventario);
        }
        // super removes the block entity, so the drop above must come first.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
