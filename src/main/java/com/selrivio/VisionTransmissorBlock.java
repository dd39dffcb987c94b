/*
 * A directional transmitter block that can face any of the six directions, taking its facing from
 * the clicked face and keeping it through rotation and mirroring. Its outline is looked up per
 * facing from one model-space shape. Its block entity holds a link card in slot 0, which a
 * right-click stores or takes out on the server. While that block entity reports a linked
 * destination, the client emits enchant particles from a crystal point turned with the facing. If
 * the block is replaced by a different block, the stored contents are dropped.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Bloco do transmissor de visão, virado para qualquer uma das 6 direções.
 */
public class VisionTransmissorBlock extends BaseEntityBlock {

    public static final MapCodec<VisionTransmissorBlock> CODEC = simpleCodec(VisionTransmissorBlock::new);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public VisionTransmissorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // When no placement context sets the facing, the block faces UP.
        this.registerDefaultState(this.stateDefinition.any().setValue(Montagem.FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(Montagem.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The block faces the side that was clicked; for example, clicking the top of a block
        // gives UP and clicking a north side gives NORTH.
        return this.defaultBlockState().setValue(Montagem.FACING, ctx.getClickedFace());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(Montagem.FACING, rot.rotate(state.getValue(Montagem.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes a rotation derived from the current facing, so FACING is the only
        // property that changes.
        return state.rotate(mirror.getRotation(state.getValue(Montagem.FACING)));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Base, coluna e topo. */
    private static final VoxelShape FORMA = Shapes.or(
            Block.box(1, 0, 1, 15, 3, 15),
            Block.box(3.5, 3, 3.5, 12.5, 11.5, 12.5),
            Block.box(5, 11.5, 5, 11, 16, 11));

    /**
     * Built once from FORMA for each facing, so getShape only does a map lookup.
     */
    private static final Map<Direction, VoxelShape> FORMAS = Montagem.formas(FORMA);

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORMAS.get(state.getValue(Montagem.FACING));
    }

    // --- Partículas do cristal enquanto ligado ---
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only about one call in three emits a particle, which thins the effect.
        if (random.nextInt(3) != 0) return;
        if (!(level.getBlockEntity(pos) instanceof VisionTransmissorBlockEntity be)) return;
        // Particles show only while the transmitter has a linked destination.
        if (be.getDestinoLinkado() == null) return;
        // The crystal point sits 0.9125 up in model space and is turned with the facing, so it
        // stays on the top piece in any orientation.
        Vec3 cristal =
                Montagem.girar(state.getValue(Montagem.FACING), 0.5, 0.9125, 0.5);
        double cx = pos.getX() + cristal.x;
        double cy = pos.getY() + cristal.y;
        double cz = pos.getZ() + cristal.z;
        // Each horizontal velocity component falls between -0.8 and 0.8, and the vertical one
        // between -0.1 and 0.5.
        level.addParticle(ParticleTypes.ENCHANT, cx, cy, cz,
                (random.nextDouble() - 0.5) * 1.6,
                random.nextDouble() * 0.6 - 0.1,
                (random.nextDouble() - 0.5) * 1.6);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VisionTransmissorBlockEntity(pos, state);
    }

    /**
     * Mão vazia: retira o cartão guardado no transmissor.
     * Com um cartão de ligação na mão: guarda-o no transmissor, se ainda não houver um.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack itemUsado, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // On the client nothing changes here, and only success is reported; all inventory changes
        // happen on the server.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof VisionTransmissorBlockEntity be) {
            ItemStack maos = player.getItemInHand(hand);
            if (maos.isEmpty()) {
                // At most one item is taken from slot 0; an empty result means nothing was stored,
                // and no message is sent.
                ItemStack cartao = be.inventario.extractItem(0, 1, false);
                if (!cartao.isEmpty()) {
                    player.setItemInHand(hand, cartao);
                    player.sendSystemMessage(Component.translatable("selrivio.vision_transmissor.astra_cartao_removido_o_elo"));
                }
            } else if (maos.getItem() instanceof CartaoLigacaoItem) {
                // Tenta guardar uma cópia; só tira da mão se coube.
                ItemStack remaining = be.inventario.insertItem(0, maos.copy(), false);
                if (remaining.isEmpty()) {
                    maos.shrink(1);
                    player.sendSystemMessage(Component.translatable("selrivio.vision_transmissor.astra_cartao_lido_ponte_quantica"));
                } else {
                    player.sendSystemMessage(Component.translatable("selrivio.vision_transmissor.astra_este_transmissor_ja_possui"));
                }
            }
        }
        // Success is returned on both sides even when nothing changed, for example when holding an
        // unrelated item.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Contents drop only when a different block replaces this one; a state change within the
        // same block keeps the stored card.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof VisionTransmissorBlockEntity be) {
            DropUtil.droparTudo(level, pos, be.inventario);
        }
        // Dropping happens before super so the block entity and its inventory can still be read.
        super.onRemove(state, level, pos, newState, moving);
    }
}
