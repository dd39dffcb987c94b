package com.selrivio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** O Bloco de Cristal carregado, de Fogux ou de Aguix conforme {@link #fogux}.
    O nível da carga fica no estado do bloco. */
public class BlocoCristalBlock extends BaseEntityBlock {

    /** Nível da carga: 4 = cheio, 0 = quase vazio. */
    public static final IntegerProperty CARGA = IntegerProperty.create("carga", 0, 4);

    /**
     * Only the fogux flag and the block properties are serialized; the charge lives in the block
     * state and the block entity.
     */
    public static final MapCodec<BlocoCristalBlock> CODEC = RecordCodecBuilder.mapCodec(i ->
            i.group(Codec.BOOL.fieldOf("fogux").forGetter(b -> b.fogux), propertiesCodec())
                    .apply(i, BlocoCristalBlock::new));

    /** Partícula azulada do cristal de Aguix. */
    private static final DustParticleOptions GOTA_AGUIX = new DustParticleOptions(
            new Vector3f(0.36F, 0.78F, 0.94F), 0.7F);

    public final boolean fogux;

    public BlocoCristalBlock(boolean fogux, BlockBehaviour.Properties prop) {
        super(prop);
        this.fogux = fogux;
        // A newly created block starts at the top level (4); placement overrides this from the
        // item.
        registerDefaultState(this.stateDefinition.any().setValue(CARGA, 4));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CARGA);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** O nível inicial vem da carga guardada no item colocado. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The item's charge is converted to the 0..4 level, so a partly used crystal keeps its
        // appearance when placed again.
        return defaultBlockState().setValue(CARGA,
                ModCristais.nivel(ModCristais.cargaDoItem(ctx.getItemInHand())));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BlocoCristalBlockEntity(pos, state);
    }

    /** Mão vazia: mostra na barra de ação o quanto o cristal ainda guarda e a
        estimativa de duração. Com algo na mão, passa. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Passes whenever the main hand is not empty, even if the interaction came from the off
        // hand.
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        // The reading is built only on the server, where the sample history exists; the client
        // only returns success so the arm swings.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof BlocoCristalBlockEntity be)
            player.displayClientMessage(be.leitura(), true);
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    /** Sinal 1..15 conforme a carga restante, 0 quando vazio. */
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Returns 0 when the block entity is missing or is not a crystal.
        return level.getBlockEntity(pos) instanceof BlocoCristalBlockEntity be
                ? be.sinalComparador() : 0;
    }

    /** Em cada face (menos a de baixo) com um extrator do mesmo tipo encostado,
        partículas saem em direção a ele — mais frequentes quanto maior o nível.
        Chamas para Fogux, gotas para Aguix. Além disso, uma cintilação
        ocasional sobre o topo do bloco. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource aleatorio) {
        int nivel = state.getValue(CARGA);
        Block extrator = fogux ? ModBlocks.EXTRATOR_FOGUX.get() : ModBlocks.EXTRATOR_AGUIX.get();
        for (Direction direcao : Direction.values()) {
            if (direcao == Direction.DOWN) continue;
            if (!level.getBlockState(pos.relative(direcao)).is(extrator)) continue;
            // nextInt(5) gives 0..4 and skips when it exceeds the level. At level 4 particles
            // always spawn; at level 0 only 1 time in 5.
            if (aleatorio.nextInt(5) > nivel) continue;

            // t: quanto a partícula já avançou além da face; o espalhamento nos
            // eixos transversais diminui conforme ela avança.
            double t = aleatorio.nextDouble() * 0.7D;
            // Scatter is applied only on the axes across the face; along the face's own axis the
            // offset stays 0.
            double ox = direcao.getStepX() == 0 ? aleatorio.nextDouble() * 0.6D - 0.3D : 0.0D;
            double oy = direcao.getStepY() == 0 ? aleatorio.nextDouble() * 0.6D - 0.3D : 0.0D;
            double oz = direcao.getStepZ() == 0 ? aleatorio.nextDouble() * 0.6D - 0.3D : 0.0D;
            // The particle starts at the face (0.5) and moves up to 0.7 beyond it. The spread
            // shrinks by (1 - t), so the particles narrow toward the extractor.
            double x = pos.getX() + 0.5D + direcao.getStepX() * (0.5D + t) + ox * (1.0D - t);
            double y = pos.getY() + 0.5D + direcao.getStepY() * (0.5D + t) + oy * (1.0D - t);
            double z = pos.getZ() + 0.5D + direcao.getStepZ() * (0.5D + t) + oz * (1.0D - t);
            if (fogux) {
                level.addParticle(ParticleTypes.SMALL_FLAME,
                        x, y, z, direcao.getStepX() * 0.03D, direcao.getStepY() * 0.03D, direcao.getStepZ() * 0.03D);
            } else {
                // The dust gets a velocity ten times that of the flame; the two particle types
                // move differently.
                level.addParticle(GOTA_AGUIX,
                        x, y, z, direcao.getStepX() * 0.3D, direcao.getStepY() * 0.3D, direcao.getStepZ() * 0.3D);
            }
        }

        // Cintilação discreta sobre a face de cima.
        if (aleatorio.nextInt(6) < nivel) {
            level.addParticle(fogux ? ParticleTypes.SMALL_FLAME : GOTA_AGUIX,
                    pos.getX() + aleatorio.nextDouble(), pos.getY() + 1.02D,
                    pos.getZ() + aleatorio.nextDouble(), 0.0D, 0.01D, 0.0D);
        }
    }
}
