/*
 * Defines the furnace block. The block itself holds only its facing, the ACESO flag and the
 * ENERGIA value; the rest is passed to the block entity. On placement it records the placing
 * player as owner. A click first offers the held item to porNoVaso and opens the menu only when
 * that refuses it. Ticking goes to AtanorBlockEntity::tick, and on a real removal the block entity
 * refunds and then drops its inventory.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * O Atanor, forno da Grande Obra. ACESO acompanha a Obra em curso (e a luz do bloco);
 * clicar com uma matéria põe-na no vaso, qualquer outro clique abre a tela.
 */
public class AtanorBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties through the one-argument constructor, and
     * codec() must hand this codec back to BaseEntityBlock.
     */
    public static final MapCodec<AtanorBlock> CODEC = simpleCodec(AtanorBlock::new);
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    /** Verdadeiro enquanto há uma Obra em curso; o BE escreve-o a cada tique em que muda. */
    public static final BooleanProperty ACESO = BooleanProperty.create("aceso");
    /** A boca do forno, virada para quem o colocou. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AtanorBlock(BlockBehaviour.Properties prop) {
        super(prop);
        // Without a placement context the furnace faces north and is unlit; ENERGIA keeps whatever
        // value stateDefinition.any() gives it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACESO, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property set later with setValue must be listed here or the call throws; ENERGIA
        // is the same property the collector and block placer add.
        builder.add(FACING, ACESO, EnergiaVisual.ENERGIA);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // getHorizontalDirection is where the player looks, so its opposite turns the mouth toward
        // them: a player looking east places a furnace facing west.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror espelho) {
        // Mirror.getRotation gives a half turn only when the mirror crosses the facing's axis:
        // LEFT_RIGHT turns NORTH into SOUTH and leaves EAST as it is. state.rotate then goes
        // through rotate above.
        return state.rotate(espelho.getRotation(state.getValue(FACING)));
    }

    /**
     * BaseEntityBlock renders as invisible by default; MODEL makes the block's own model draw.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        EnergiaVisual.animar(state, level, pos, random);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity quem, ItemStack stack) {
        super.setPlacedBy(level, pos, state, quem, stack);
        // Só o dono (ou um operador) mexe no forno; ver AtanorBlockEntity.podeOperar.
        if (quem instanceof Player p && level.getBlockEntity(pos) instanceof AtanorBlockEntity be) {
            be.dono = p.getUUID();
            // setChanged marks the block entity dirty so the new owner is saved; a placer that is
            // not a Player leaves dono as it was.
            be.setChanged();
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack itemUsado, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // The vase and the menu are handled only on the server; the client just reports success.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof AtanorBlockEntity be) {
            // Uma matéria nova vai para o vaso; a mesma matéria, ou outro item, abre a tela.
            if (!be.porNoVaso(itemUsado, player)) player.openMenu(be, pos);
        }
        // A success result on both sides ends the click here, so neither the default empty-hand
        // interaction nor the item's own use runs, even when porNoVaso took the item.
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AtanorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns the ticker only when the requested type is ATANOR_BE and null
        // otherwise. There is no side check here, so the ticker is handed out on both client and
        // server.
        return createTickerHelper(type, ModBlockEntities.ATANOR_BE.get(), AtanorBlockEntity::tick);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The is-block test skips removals that keep the block, such as ACESO, FACING or ENERGIA
        // changing. Without it, every state update would empty the furnace.
        if (!state.is(newState.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof AtanorBlockEntity be) {
            // Uma Obra interrompida devolve metade dos reagentes ao inventário antes de ele cair.
            be.devolverAoQuebrar();
            DropUtil.droparTudo(level, pos, be.inventario);
        }
        // super runs last because it removes the block entity, which must still exist while it is
        // being emptied.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
