package com.selrivio;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.jetbrains.annotations.Nullable;

/**
 * Utilitários compartilhados da rede: tratamento ÚNICO de baús grandes (double-chest), para que cada
 * metade seja contada/tocada UMA vez.
 */
public final class RedeUtil {

    private RedeUtil() {}

    /** Posição da OUTRA metade de um baú duplo (LEFT/RIGHT), ou {@code null} se for baú simples/não-baú. */
    @Nullable
    public static BlockPos outraMetadeDoBau(Level level, BlockPos pos) {
        // Only chest blocks with a TYPE property can be doubles; anything else returns null.
        BlockState estado = level.getBlockState(pos);
        if (!(estado.getBlock() instanceof ChestBlock) || !estado.hasProperty(ChestBlock.TYPE)) return null;
        if (estado.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return null;
        // The connected direction points from this half to its partner.
        return pos.relative(ChestBlock.getConnectedDirection(estado));
    }

    /** {@code true} se esta posição (ou a outra metade do duplo) já está na lista — evita contar 2×. */
    public static boolean jaContado(Level level, BlockPos pos, Collection<BlockPos> lista) {
        // Checking both halves means a double chest found via either position is counted once.
        if (lista.contains(pos)) return true;
        BlockPos outra = outraMetadeDoBau(level, pos);
        return outra != null && lista.contains(outra);
    }
}
