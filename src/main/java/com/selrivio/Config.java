/*
 * Declares the server-side numeric and boolean settings as range-checked entries on one shared
 * ModConfigSpec builder. SPEC is built last from that builder. valor reads an integer entry and
 * falls back to its default when the config is not loaded yet.
 */
package com.selrivio;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Static fields initialise in textual order. The builder must exist before the entries, and
     * SPEC at the end is built only after every entry has been defined on it. Moving SPEC higher
     * would build a spec missing the later entries.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue CRAFTS_POR_TICK = BUILDER
            .comment("Máximo de crafts que cada Observador faz por tick na fila de autocrafting")
            .defineInRange("craftsPorTick", 512, 1, 100000);

    public static final ModConfigSpec.IntValue FE_POR_FOGUX = BUILDER
            .comment("Interface Arcana: quanta energia FE (de mods de tecnologia) vale 1 Fogux")
            .defineInRange("fePorFogux", 20, 1, 100000);

    public static final ModConfigSpec.IntValue FE_MAX_POR_TICK = BUILDER
            .comment("Interface Arcana: máximo de FE por tick que cada Interface entrega às máquinas")
            .defineInRange("feMaxPorTick", 2000, 0, 1000000);

    public static final ModConfigSpec.IntValue CARGA_BLOCO_CRISTAL = BUILDER
            .comment("Bloco de Cristal (Aguix ou Fogux): carga de um bloco cheio")
            .defineInRange("cargaBlocoCristal", 1_000_000, 1000, Integer.MAX_VALUE);

    public static final ModConfigSpec.IntValue FOGUX_POR_SEGUNDO_BLOCO_CRISTAL = BUILDER
            .comment("Fogux por segundo que cada Bloco de Cristal de Fogux dá ao Extrator ao lado")
            .defineInRange("foguxPorSegundoBlocoCristal", 250, 0, 16 * 1000);

    public static final ModConfigSpec.IntValue AGUIX_POR_SEGUNDO_BLOCO_CRISTAL = BUILDER
            .comment("Aguix por segundo que cada Bloco de Cristal de Aguix dá ao Extrator ao lado")
            .defineInRange("aguixPorSegundoBlocoCristal", 1250, 0, 16 * 1000);

    public static final ModConfigSpec.IntValue FOGUX_POR_FONTE_LAVA = BUILDER
            .comment("Fogux que o Extrator de Fogux tira de cada fonte de lava (uma por segundo)")
            .defineInRange("foguxPorFonteLava", 1500, 1, 16 * 1000);

    public static final ModConfigSpec.IntValue TICKS_POR_MUDA = BUILDER
            .comment("Dragão Companheiro: ticks entre uma muda de escamas e a seguinte (bem alimentado)")
            .defineInRange("ticksPorMuda", 12000, 20, Integer.MAX_VALUE);

    public static final ModConfigSpec.BooleanValue DRAGAO_FAZ_BAFO = BUILDER
            .comment("Dragão Companheiro: com a Melhoria de Bafo, enche frascos de Bafo de Dragão (gasta Fogux)")
            .define("dragaoFazBafo", false);

    /**
     * get() throws IllegalStateException while the config is not loaded yet. Callers then receive
     * the entry's declared default, for example 512 for craftsPorTick.
     */
    public static int valor(ModConfigSpec.IntValue opcao) {
        try {
            return opcao.get();
        } catch (IllegalStateException e) {
            return opcao.getDefault();
        }
    }

    static final ModConfigSpec SPEC = BUILDER.build();
}
