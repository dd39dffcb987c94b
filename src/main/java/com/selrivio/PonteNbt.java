package com.selrivio;

import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Pontes de armazenamento em NBT:
 *
 * <ul>
 *   <li>gravar: {@code ValueOutput} grava num {@code CompoundTag} com colector de
 *       problemas ({@code createWithContext(problemas, registos)}).</li>
 *   <li>leitura crua: {@code entrada.read(MapCodec.assumeMapUnsafe(CompoundTag.CODEC))}.</li>
 *   <li>registos, para ler itens guardados: {@code entrada.lookup()}.</li>
 * </ul>
 */
public final class PonteNbt {

    private PonteNbt() {}

    /**
     * Produz um {@code CompoundTag} com o conteúdo escrito por {@code escrita}.
     */
    public static CompoundTag gravar(HolderLookup.Provider registos, Consumer<ValueOutput> escrita) {
        // The try-with-resources closes the collector, which reports through SelriVio.LOGGER
        // the problems gathered during the write.
        try (ProblemReporter.ScopedCollector problemas = new ProblemReporter.ScopedCollector(SelriVio.LOGGER)) {
            TagValueOutput saida = TagValueOutput.createWithContext(problemas, registos);
            escrita.accept(saida);
            // The result is built inside the try, before the collector closes.
            return saida.buildResult();
        }
    }

    /**
     * Lê o {@link CompoundTag} bruto de qualquer {@link ValueInput} (ex.: {@code input} de
     * {@code loadAdditional}). Devolve um tag vazio se não houver dados.
     */
    public static CompoundTag lerTudo(ValueInput entrada) {
        // The whole input is read as one raw CompoundTag. When nothing can be read, a new empty
        // tag is returned, never null.
        return entrada.read(MapCodec.assumeMapUnsafe(CompoundTag.CODEC)).orElseGet(CompoundTag::new);
    }

    /**
     * Os registos do save (para recuperar itens/efeitos guardados).
     */
    public static HolderLookup.Provider registos(ValueInput entrada) {
        return entrada.lookup();
    }
}
