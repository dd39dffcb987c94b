/*
 * Drives the shared energy look of the machines in two halves that meet only through the ENERGIA
 * blockstate. On the server, tick thins calls to one in 20 game ticks per block, and atualizar
 * records in a weak map the last tick each energy was present. It then writes the resulting
 * Energia into the state, only when it changed. On the client, animar reads that state and emits
 * dust or enchant particles. animarRede emits enchant particles without looking at any state.
 */
package com.selrivio;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.joml.Vector3f;

/**
 * Visual de energia compartilhado pelas máquinas: a blockstate {@link #ENERGIA}
 * mostra se a máquina recebeu Fogux e/ou Aguix há pouco, e {@link #animar}
 * solta as partículas correspondentes.
 */
public final class EnergiaVisual {

    private EnergiaVisual() {
    }

    /** Que energias a máquina mostra. */
    public enum Energia implements StringRepresentable {
        /**
         * The serialized names are the values the energia property takes in blockstate files.
         */
        NENHUMA("nenhuma"),
        FOGUX("fogux"),
        AGUIX("aguix"),
        AMBAS("ambas");

        private final String nome;

        Energia(String nome) {
            this.nome = nome;
        }

        @Override
        public String getSerializedName() {
            return nome;
        }

        public boolean temFogux() { return this == FOGUX || this == AMBAS; }
        public boolean temAguix() { return this == AGUIX || this == AMBAS; }

        /**
         * Fogux is checked before Aguix alone, so (true, true) gives AMBAS and (false, false)
         * gives NENHUMA.
         */
        static Energia de(boolean fogux, boolean aguix) {
            if (fogux && aguix) {
                return AMBAS;
            }
            if (fogux) {
                return FOGUX;
            }
            if (aguix) {
                return AGUIX;
            }
            return NENHUMA;
        }
    }

    /** BlockEntity cujo visual segue as energias que tem. */
    public interface Energizavel {
        /**
         * atualizar treats any value above zero as that energy being present in this update.
         */
        int foguxVisual();

        int aguixVisual();
    }

    /**
     * A block must add this property to its state definition; otherwise atualizar and animar
     * return at once for it.
     */
    public static final EnumProperty<Energia> ENERGIA = EnumProperty.create("energia", Energia.class);

    /** Ticks que o visual continua aceso depois da última energia vista. */
    private static final long ATRASO_APAGAR = 60L;

    /** Último tick com Fogux [0] e Aguix [1] de cada máquina. */
    private static final Map<BlockEntity, long[]> ULTIMA_ENERGIA = new WeakHashMap<>();

    /** Atualiza a cada 20 ticks, desencontrado pela posição do bloco. */
    public static void tick(BlockEntity self) {
        Level level = self.getLevel();
        if (level == null || level.isClientSide()) {
            return;
        }
        // Adding the packed position spreads machines over different ticks; a block whose asLong()
        // is 7 updates at game times 13, 33, 53 and so on, since 13 + 7 = 20.
        if ((level.getGameTime() + self.getBlockPos().asLong()) % 20L != 0L) {
            return;
        }
        atualizar(self);
    }

    public static void atualizar(BlockEntity self) {
        Level level = self.getLevel();
        // atualizar is public and skips the 20-tick filter, so a direct call refreshes the state
        // at once.
        if (level == null || level.isClientSide() || !(self instanceof Energizavel e)) {
            return;
        }
        BlockState state = self.getBlockState();
        if (!state.hasProperty(ENERGIA)) {
            return;
        }
        long agora = level.getGameTime();
        // Começa bem no passado para nada aparecer aceso antes da primeira energia.
        long[] ultima = ULTIMA_ENERGIA.computeIfAbsent(self,
                k -> new long[]{Long.MIN_VALUE / 2, Long.MIN_VALUE / 2});
        // Index 0 holds the last Fogux tick and index 1 the last Aguix tick; a zero reading leaves
        // the old tick, so the glow outlives the energy.
        if (e.foguxVisual() > 0) {
            ultima[0] = agora;
        }
        if (e.aguixVisual() > 0) {
            ultima[1] = agora;
        }
        // The start value is half of Long.MIN_VALUE so that agora minus it stays positive; the
        // full minimum would overflow to a negative and count as lit. If Fogux was last seen at
        // 1000, tick 1060 gives 60 and stays lit, while the next check at 1080 gives 80 and turns
        // it off.
        Energia nova = Energia.de(agora - ultima[0] <= ATRASO_APAGAR, agora - ultima[1] <= ATRASO_APAGAR);
        // Writing only on change avoids needless block updates, and UPDATE_ALL sends the new value
        // to clients so animar sees it.
        if (state.getValue(ENERGIA) != nova) {
            level.setBlock(self.getBlockPos(), state.setValue(ENERGIA, nova), Block.UPDATE_ALL);
        }
    }

    /**
     * Dust particle that fades from the first color to the second at scale 0.7.
     */
    private static final DustColorTransitionOptions FAISCA_FOGUX = new DustColorTransitionOptions(
            new Vector3f(1.0F, 0.62F, 0.15F),
            new Vector3f(0.85F, 0.12F, 0.05F), 0.7F);

    private static final DustColorTransitionOptions GOTA_AGUIX = new DustColorTransitionOptions(
            new Vector3f(0.45F, 0.95F, 1.0F),
            new Vector3f(0.1F, 0.35F, 0.95F), 0.7F);

    /**
     * Uma faísca (Fogux) ou gota (Aguix) numa face livre do bloco, sorteando
     * entre as duas quando tem ambas, e às vezes uma runa saindo do centro.
     */
    public static void animar(BlockState estado, Level level, BlockPos pos, RandomSource aleatorio) {
        if (!estado.hasProperty(ENERGIA)) {
            return;
        }
        Energia energia = estado.getValue(ENERGIA);
        if (energia == Energia.NENHUMA) {
            return;
        }
        // With AMBAS a coin flip picks the kind; FOGUX alone always yields a spark, and AGUIX
        // alone makes temFogux false, so it always yields a drop.
        boolean fogux = energia.temFogux() && (!energia.temAguix() || aleatorio.nextBoolean());
        particulaNaFace(level, pos, aleatorio, fogux ? FAISCA_FOGUX : GOTA_AGUIX);
        // One call in four adds an enchant particle. Its speed is the unit step of a random
        // direction times 0.9 plus up to 0.3 either way per axis, so UP gives y between 0.6 and
        // 1.2.
        if (aleatorio.nextInt(4) == 0) {
            Direction d2 = Direction.getRandom(aleatorio);
            level.addParticle(ParticleTypes.ENCHANT,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    d2.getStepX() * 0.9 + (aleatorio.nextDouble() - 0.5) * 0.6,
                    d2.getStepY() * 0.9 + (aleatorio.nextDouble() - 0.5) * 0.6,
                    d2.getStepZ() * 0.9 + (aleatorio.nextDouble() - 0.5) * 0.6);
        }
    }

    public static void animarRede(Level level, BlockPos pos, RandomSource aleatorio) {
        // Fires on one call in three, more often than the extra enchant particle in animar.
        if (aleatorio.nextInt(3) != 0) {
            return;
        }
        Direction d = Direction.getRandom(aleatorio);
        level.addParticle(ParticleTypes.ENCHANT,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                d.getStepX() * 0.9 + (aleatorio.nextDouble() - 0.5) * 0.6,
                d.getStepY() * 0.9 + (aleatorio.nextDouble() - 0.5) * 0.6,
                d.getStepZ() * 0.9 + (aleatorio.nextDouble() - 0.5) * 0.6);
    }

    private static void particulaNaFace(Level level, BlockPos pos, RandomSource aleatorio,
                                        DustColorTransitionOptions tipo) {
        Direction d = Direction.getRandom(aleatorio);
        BlockPos fora = pos.relative(d);
        // Faces covered by a block with a solid render are skipped, so a particle is never placed
        // inside an opaque neighbour.
        if (level.getBlockState(fora).isSolidRender(level, fora)) {
            return;
        }
        // The particle sits 0.55 from the center along the face normal, just outside the face, and
        // up to 0.4 either way on the other axes. For EAST, x is the block x plus 1.05, while y
        // and z stay within 0.4 of the center.
        double x = pos.getX() + 0.5 + d.getStepX() * 0.55 + (d.getStepX() == 0 ? (aleatorio.nextDouble() - 0.5) * 0.8 : 0);
        double y = pos.getY() + 0.5 + d.getStepY() * 0.55 + (d.getStepY() == 0 ? (aleatorio.nextDouble() - 0.5) * 0.8 : 0);
        double z = pos.getZ() + 0.5 + d.getStepZ() * 0.55 + (d.getStepZ() == 0 ? (aleatorio.nextDouble() - 0.5) * 0.8 : 0);
        // The small velocity opposite the face makes the particle drift back toward the block.
        level.addParticle(tipo, x, y, z, -d.getStepX() * 0.02, -d.getStepY() * 0.02, -d.getStepZ() * 0.02);
    }
}
