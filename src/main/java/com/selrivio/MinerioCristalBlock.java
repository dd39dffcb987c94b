package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Minério de cristal. Dropa XP ao ser quebrado; a variante {@code fogux} solta pequenas
 * chamas, a outra solta bolhas quando há água logo acima.
 */
public class MinerioCristalBlock extends DropExperienceBlock {
    /**
     * The codec always rebuilds the bubble variant with 3 to 7 XP, whatever fogux and XP provider
     * the instance was built with.
     */
    public static final MapCodec<MinerioCristalBlock> CODEC = simpleCodec(prop ->
            new MinerioCristalBlock(false, UniformInt.of(3, 7), prop));

    /** true: partículas de chama; false: bolhas sob a água. */
    private final boolean fogux;

    public MinerioCristalBlock(boolean fogux, IntProvider xp, BlockBehaviour.Properties prop) {
        super(xp, prop);
        this.fogux = fogux;
    }

    @Override
    public MapCodec<? extends DropExperienceBlock> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource aleatorio) {
        if (fogux) {
            // Chama pequena em ~1/5 dos ticks, num lado aleatório que não esteja coberto.
            if (aleatorio.nextInt(5) != 0) {
                return;
            }
            // Any of the six faces can be chosen, including up and down.
            Direction d = Direction.getRandom(aleatorio);
            BlockPos lado = pos.relative(d);
            // A face covered by a solid-rendering block gets no flame that tick.
            if (level.getBlockState(lado).isSolidRender(level, lado)) {
                return;
            }
            // Along the chosen axis the particle sits 0.55 from the centre, just outside the face.
            // The other two axes get a random offset in [-0.5, 0.5), spreading it over the face.
            // For UP: y = pos.y + 1.05, and x, z fall anywhere on the top face.
            double x = pos.getX() + 0.5 + d.getStepX() * 0.55 + (d.getStepX() == 0 ? aleatorio.nextDouble() - 0.5 : 0.0);
            double y = pos.getY() + 0.5 + d.getStepY() * 0.55 + (d.getStepY() == 0 ? aleatorio.nextDouble() - 0.5 : 0.0);
            double z = pos.getZ() + 0.5 + d.getStepZ() * 0.55 + (d.getStepZ() == 0 ? aleatorio.nextDouble() - 0.5 : 0.0);
            level.addParticle(ParticleTypes.SMALL_FLAME, x, y, z, 0.0, 0.01, 0.0);
        } else {
            // Bolhas em ~1/8 dos ticks, só com água logo acima.
            if (aleatorio.nextInt(8) != 0 || !level.getFluidState(pos.above()).is(FluidTags.WATER)) {
                return;
            }
            // X and Z fall in [0.2, 0.8) of the block and Y is 0.05 above its top, so bubbles
            // start inside the water above.
            level.addParticle(ParticleTypes.BUBBLE, pos.getX() + 0.2 + aleatorio.nextDouble() * 0.6,
                    pos.getY() + 1.05, pos.getZ() + 0.2 + aleatorio.nextDouble() * 0.6, 0.0, 0.08, 0.0);
        }
    }
}
