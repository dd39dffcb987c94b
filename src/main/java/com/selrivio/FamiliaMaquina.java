package com.selrivio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Identifica a "família" de uma máquina de processamento. Fábricas Mekanism são
 * reduzidas à máquina básica correspondente; os demais blocos usam o próprio id,
 * após seguir as equivalências de {@link ReceitasAprendidas}.
 */
public final class FamiliaMaquina {
    private FamiliaMaquina() {}

    /** Blocos excluídos da detecção "é uma máquina?". */
    public static final TagKey<Block> NUNCA_MAQUINA =
            TagKey.create(Registries.BLOCK, SelriVio.id("nunca_maquina"));

    // Fábricas Mekanism: <tier>_<tipo>_factory; o grupo captura o tipo.
    private static final Pattern FABRICA = Pattern.compile("^[a-z0-9]+_([a-z0-9_]+?)_factory$");

    // Tipo de fábrica Mekanism -> a máquina básica correspondente (namespace mekanism).
    private static final Map<String, String> BASE_MEKANISM = Map.ofEntries(
            Map.entry("smelting", "energized_smelter"),
            Map.entry("enriching", "enrichment_chamber"),
            Map.entry("crushing", "crusher"),
            Map.entry("compressing", "osmium_compressor"),
            Map.entry("combining", "combiner"),
            Map.entry("purifying", "purification_chamber"),
            Map.entry("injecting", "chemical_injection_chamber"),
            Map.entry("infusing", "metallurgic_infuser"),
            Map.entry("sawing", "precision_sawmill"));

    /**
     * Cache shared across threads; each Block is computed once, since its family does not depend
     * on the level.
     */
    private static final Map<Block, ResourceLocation> FIXAS = new ConcurrentHashMap<>();

    /** id FIXO da família de um bloco. Não depende do nível, logo é cacheado;
     *  as equivalências aprendidas são aplicadas por cima em {@link #de}. */
    public static ResourceLocation fixa(Block b) {
        return FIXAS.computeIfAbsent(b, FamiliaMaquina::calcular);
    }

    private static ResourceLocation calcular(Block b) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
        // Only mekanism* namespaces are rewritten; all other blocks keep their own id.
        if (id.getNamespace().startsWith("mekanism")) {
            Matcher m = FABRICA.matcher(id.getPath());
            if (m.matches()) {
                String tipo = m.group(1);
                String base = BASE_MEKANISM.get(tipo);
                // A factory type missing from BASE_MEKANISM becomes "fabrica_<type>" in the
                // original namespace, so unknown factory types still group together.
                return base != null ? ResourceLocation.fromNamespaceAndPath("mekanism", base)
                        : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "fabrica_" + tipo);
            }
        }
        return id;
    }

    /** id da família de um bloco, em DOIS passos:
     *  (1) segue as equivalências de {@link ReceitasAprendidas} em cadeia (até 4 passos);
     *  (2) aplica {@link #fixa} ao bloco raiz, se ele existir no registro. */
    public static ResourceLocation de(@Nullable Level level, Block b) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
        // The chain is cut at 4 hops, which also stops cycles. It ends early when there is no
        // equivalence or the id maps to itself.
        for (int i = 0; i < 4; i++) {
            ResourceLocation igual = ReceitasAprendidas.igualA(level, id);
            if (igual == null || igual.equals(id)) break;
            id = igual;
        }
        Block raiz = BuiltInRegistries.BLOCK.get(id);
        // An id that is not registered resolves to AIR. In that case the learned id is returned
        // unchanged instead of AIR's family.
        return raiz == Blocks.AIR ? id : fixa(raiz);
    }

    /** Variante a partir de um {@link ResourceLocation} (conveniência). */
    public static ResourceLocation de(@Nullable Level level, @Nullable ResourceLocation bloco) {
        // Returns null for null input despite the non-null-looking signature, so callers must
        // check.
        if (bloco == null) return null;
        Block b = BuiltInRegistries.BLOCK.get(bloco);
        return b == Blocks.AIR ? bloco : de(level, b);
    }

    /** Duas máquinas são a mesma família? Mesmo bloco OU mesma família configurável.
     *  {@code b} é {@code @Nullable}; nulo nunca casa. */
    public static boolean mesma(@Nullable Level level, Block a, @Nullable Block b) {
        if (b == null) return false;
        // The identity check avoids lookups in the common case of the same block.
        return a == b || de(level, a).equals(de(level, b));
    }

    public static boolean nuncaMaquina(BlockState st) { return st.is(NUNCA_MAQUINA); }
}
