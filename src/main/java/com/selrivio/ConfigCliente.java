package com.selrivio;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Preferências da tela do cliente.
 */
public class ConfigCliente {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Todos os avisos, com o som — o padrão. */
    public static final int AVISOS_TODOS = 0;
    public static final int AVISOS_SO_FALHAS = 1;
    public static final int AVISOS_NENHUM = 2;

    /** Os avisos de encomenda na tela (com som). */
    public static final ModConfigSpec.IntValue AVISOS = BUILDER
            .comment("Avisos das encomendas na tela (com som): 0 = todos, 1 = só quando falham, 2 = nenhum")
            .defineInRange("avisosEncomendas", AVISOS_TODOS, 0, 2);

    /** As partículas que levam os itens da Interface às máquinas e de volta. */
    public static final ModConfigSpec.BooleanValue FLUXO_ARCANO = BUILDER
            .comment("Mostrar o fluxo arcano: as partículas que levam os itens da Interface às máquinas e de volta")
            .define("fluxoArcano", true);

    static final ModConfigSpec SPEC = BUILDER.build();

    /** {@link #AVISOS_TODOS}, {@link #AVISOS_SO_FALHAS} ou {@link #AVISOS_NENHUM}.
     *  Antes da config carregar, devolve {@link #AVISOS_TODOS}. */
    public static int avisos() {
        try {
            return AVISOS.get();
        } catch (IllegalStateException e) {
            return AVISOS_TODOS;
        }
    }

    public static boolean fluxo() {
        try {
            return FLUXO_ARCANO.get();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** Grava a preferência, ciclando entre os três valores. Antes da config
     *  carregar, não faz nada. */
    public static void definirAvisos(int v) {
        try {
            // floorMod keeps the value in 0 to 2 even for negatives; for example -1 becomes 2 and
            // 3 becomes 0.
            AVISOS.set(Math.floorMod(v, 3));
            // save writes the change to the file at once.
            AVISOS.save();
        } catch (IllegalStateException e) {
            // Config ainda não carregada.
        }
    }
}
