package com.selrivio;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;

/**
 * Ponto único de entrega das conquistas do mod: quem as concede chama as funções aqui
 * em vez de conhecer os ids.
 */
public final class Conquistas {

    private Conquistas() {}

    /** Os 5 conjuntos, por nível (índices 1..5); o 0 não conta como conjunto. */
    public static final String[] CONJUNTO = {
            null, "conjunto_nv1", "conjunto_antigo", "conjunto_ascendido",
            "conjunto_draconico", "conjunto_lumi"
    };

    /** O critério usado em todos os "vestiu". */
    public static final String CRITERIO_CONJUNTO = "vestiu";

    public static final String ESCOVAR = "escovar_dragao";
    public static final String CRITERIO_ESCOVAR = "escovou";

    /**
     * Concede uma conquista a um jogador. Idempotente de verdade: se já a tem, não faz nada.
     *
     * @return true se a concedeu agora
     */
    public static boolean conceder(ServerPlayer p, String id, String criterio) {
        // The id is resolved through SelriVio.id; a null holder means the server has no
        // advancement under that id, so nothing is awarded and false is returned.
        AdvancementHolder conquista = p.server.getAdvancements().get(SelriVio.id(id));
        if (conquista == null) return false; // a conquista não existe no servidor
        // Checking isDone first keeps repeated calls from touching progress once the advancement
        // is complete, so the result is true only on the call that completes it.
        if (p.getAdvancements().getOrStartProgress(conquista).isDone()) return false;
        return p.getAdvancements().award(conquista, criterio);
    }

    /** Atribui todas as conquistas de conjunto do nível dado (nível 3 = já vestiu 1, 2 e 3). */
    public static void conjunto(ServerPlayer p, int nivel) {
        // Levels above 5 are capped at 5 so the loop never reads past CONJUNTO; a level of 0 or
        // below runs no iterations, and index 0 (null) is never used.
        for (int n = 1; n <= Math.min(nivel, 5); n++) {
            conceder(p, CONJUNTO[n], CRITERIO_CONJUNTO);
        }
    }
}
