/*
 * Places an oriented block whose facing follows the face it was set against, and whose ATIVO flag
 * is kept in step with the link by EntradaArcanaBlockEntity.ligar. The selection shape comes from
 * a map filled once from an upward-facing shape, keyed by direction. While ATIVO is set, the
 * client emits portal particles at the vortex center. Using the block without an item shows the
 * link target and stored energy on the server side.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Entrada Arcana: bloco orientável ligado a uma Interface, que guarda energia
 * e mostra o seu estado ao ser usado.
 */
public class EntradaArcanaBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone.
     */
    public static final MapCodec<EntradaArcanaBlock> CODEC = simpleCodec(EntradaArcanaBlock::new);

    /** Verdadeiro enquanto a entrada está ligada a uma Interface. */
    public static final BooleanProperty ATIVO = BooleanProperty.create("ativo");

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public EntradaArcanaBlock(Properties properties) {
        super(properties);
        // A new block starts facing up and unlinked.
        registerDefaultState(stateDefinition.any()
                .setValue(Montagem.FACING, Direction.UP)
                .setValue(ATIVO, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(Montagem.FACING, ATIVO);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Clicking the top of a block gives UP, so the piece points away from the surface it is
        // placed on.
        return defaultBlockState().setValue(Montagem.FACING, ctx.getClickedFace());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(Montagem.FACING, rot.rotate(state.getValue(Montagem.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror espelho) {
        // The mirror is turned into the rotation it applies to the current facing and passed to
        // rotate.
        return state.rotate(espelho.getRotation(state.getValue(Montagem.FACING)));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders invisible by default, so this override is what draws the block
        // model under the renderer's moving parts.
        return RenderShape.MODEL;
    }

    /** Altura do centro do vórtice no bloco (0.5 + 0.0625). */
    static final double CENTRO_Y = 0.5625;

    // Forma com a face para cima: base, corpo central e a ponta de cima.
    private static final VoxelShape FORMA = Shapes.or(
            Block.box(1, 0, 1, 15, 2.5, 15),                       // a base
            Block.box(2.5, 2.5, 6.5, 13.5, 14, 9.5),               // o corpo
            Block.box(7, 14, 7, 9, 16, 9));                        // a ponta

    /**
     * Built once at class load, so getShape does a single map lookup with no rotation work per
     * query.
     */
    private static final Map<Direction, VoxelShape> FORMAS = Montagem.formas(FORMA);

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORMAS.get(state.getValue(Montagem.FACING));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Partículas de portal no centro do vórtice enquanto ligada.
        if (state.getValue(ATIVO) && random.nextInt(2) == 0) {
            // The center is given for the upward-facing shape and moved to the current facing by
            // Montagem.girar.
            Vec3 c = Montagem.girar(state.getValue(Montagem.FACING), 0.5, CENTRO_Y, 0.5);
            final double cx = pos.getX() + c.x, cy = pos.getY() + c.y, cz = pos.getZ() + c.z;
            // Each particle gets a random speed of up to 0.7 either way on every axis.
            level.addParticle(ParticleTypes.PORTAL, cx, cy, cz,
                    (random.nextDouble() - 0.5) * 1.4,
                    (random.nextDouble() - 0.5) * 1.4,
                    (random.nextDouble() - 0.5) * 1.4);
        }
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EntradaArcanaBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Mostra na barra de ação a ligação e, se ligada, a energia guardada.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof EntradaArcanaBlockEntity be) {
            // A null position means the entrance has no link, so only the link message is shown.
            BlockPos i = be.interfacePos();
            // The true flag puts the text on the action bar, and the energy part is appended only
            // when a link exists.
            player.displayClientMessage(i == null
                    ? Component.translatable("selrivio.entrada_arcana.sem_ligacao")
                    : Component.translatable("selrivio.entrada_arcana.ligado",
                                    i.getX(), i.getY(), i.getZ())
                            .append(Component.translatable("selrivio.entrada_arcana.energia",
                                    be.energia.getEnergyStored(), EntradaArcanaBlockEntity.CAPACIDADE)),
                    true);
        }
        // The client reports success and the server consumes the use, so the hand swings even
        // though only the server sends the message.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
