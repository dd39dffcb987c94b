/*
 * Defines a block that sends a redstone signal to remote receivers and shows its state through
 * ATIVO and a direction-dependent shape. Placement sets FACING from the clicked face, and the
 * hitbox is looked up by that facing. An empty-hand click on the server either triggers the block
 * entity's action or opens its menu. Block events are passed to the entity for client animation.
 * The ticker delegates to the entity, and removing the block zeroes the receivers it powered.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class TransmissorRedstoneBlock extends BaseEntityBlock {
    public static final MapCodec<TransmissorRedstoneBlock> CODEC = simpleCodec(TransmissorRedstoneBlock::new);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * True while the entity's emitted signal is above zero; the entity's tick sets it only when
     * the value changes.
     */
    public static final BooleanProperty ATIVO = BooleanProperty.create("ativo");

    /**
     * Box coordinates are in sixteenths of a block: a nearly full 2-pixel base plate, a body up to
     * 9, and a narrower top up to 13.
     */
    private static final VoxelShape FORMA = Shapes.or(
        Block.box(0.5D, 0.0D, 0.5D, 15.5D, 2.0D, 15.5D),
        Block.box(2.0D, 2.0D, 2.0D, 14.0D, 9.0D, 14.0D),
        Block.box(4.0D, 9.0D, 4.0D, 12.0D, 13.0D, 12.0D)
    );
    private static final Map<Direction, VoxelShape> FORMAS = Montagem.formas(FORMA);

    public TransmissorRedstoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts unpowered and facing UP; placement overrides only FACING.
        registerDefaultState(stateDefinition.any()
            .setValue(ATIVO, false)
            .setValue(Montagem.FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ATIVO, Montagem.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Clicking the east side of a block gives EAST, and clicking a top face gives UP.
        return defaultBlockState().setValue(Montagem.FACING, ctx.getClickedFace());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(Montagem.FACING, rot.rotate(state.getValue(Montagem.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror espelho) {
        // Mirroring is turned into the rotation that matches the current facing, so only FACING
        // changes.
        return state.rotate(espelho.getRotation(state.getValue(Montagem.FACING)));
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TransmissorRedstoneBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The shapes are precomputed per direction, so each call is just a map lookup with no new
        // geometry.
        return FORMAS.get(state.getValue(Montagem.FACING));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack itemUsado, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Com o anel mágico na mão, o bloco não executa a própria interação.
        if (itemUsado.getItem() instanceof AnelMagicoItem) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // Any other item falls through to useWithoutItem below.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS if the block entity is missing or of another type.
        if (!(level.getBlockEntity(pos) instanceof TransmissorRedstoneBlockEntity be)) return InteractionResult.PASS;

        if (!level.isClientSide()) {
            // Sem modificador: botão/alavanca acionam; timer e repetidor abrem a GUI. Agachado, abre a GUI sempre.
            boolean usar = !player.isShiftKeyDown() && (be.modo == TransmissorRedstoneBlockEntity.BOTAO
                || be.modo == TransmissorRedstoneBlockEntity.ALAVANCA);
            // In lever mode a plain click flips the lever, and a sneaking click opens the menu
            // instead; repeater and timer modes always open the menu.
            if (usar) be.acao();
            else player.openMenu(be, pos);
        }
        // The client gets SUCCESS so the hand swings; the server gets CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        super.triggerEvent(state, level, pos, id, param);
        // The entity accepts only the button and lever event ids. On the server, returning true is
        // what lets the event be sent on to clients, where it records the click time for the
        // animation.
        return level.getBlockEntity(pos) instanceof TransmissorRedstoneBlockEntity be && be.receberEvento(id, param);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        //Desliga os Receptores Redstones conectados ao desinstalar o bloco
        if (!state.is(newState.getBlock()) && !level.isClientSide()
            && level.getBlockEntity(pos) instanceof TransmissorRedstoneBlockEntity be) {
            // Runs only when the block is replaced by a different block, not on an ATIVO or FACING
            // change. It runs before super so the block entity is still there to read its receiver
            // list.
            be.desligarReceptores(level);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    /** Dicas exibidas no tooltip do item. */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext contexto, List<Component> tooltip, TooltipFlag flag) {
        // Tooltip lines are translation keys resolved on the client.
        tooltip.add(Component.translatable("selrivio.transmissor_redstone.dica_1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("selrivio.transmissor_redstone.dica_2").withStyle(ChatFormatting.GRAY));
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns null unless the requested type is the transmitter's
        // registered type. The entity's tick also returns at once on the client.
        return createTickerHelper(type, ModBlockEntities.TRANSMISSOR_REDSTONE_BE.get(),
            (blockLevel, blockPos, blockState, blockEntity) ->
                TransmissorRedstoneBlockEntity.tick(blockLevel, blockPos, blockState, blockEntity));
    }
}
