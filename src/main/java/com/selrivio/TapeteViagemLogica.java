package com.selrivio;

/**
 * Lógica pura da viagem do Tapete Astral, sem Minecraft: a recarga e os
 * códigos de resultado da travessia (ver TapeteViagem.viajar).
 */
public final class TapeteViagemLogica {

    private TapeteViagemLogica() {}

    /** Travessia feita. */
    public static final int OK = 0;
    /** O tapete de destino não está na rede do jogador ou o bloco não existe mais. */
    public static final int SUMIU = 1;
    /** Jogador longe do tapete de origem, ou a origem não é mais um tapete. */
    public static final int LONGE = 2;
    /** Destino sem espaço livre, com lava ou fogo, ou fora da borda do mundo. */
    public static final int OBSTRUIDO = 3;
    /** O teleporte não levou o jogador ao mundo de destino. */
    public static final int BLOQUEADO = 4;
    /** Cooldown ainda vivo. */
    public static final int RECARGA = 5;
    /** Sem sessão válida (nunca aberta, de outro tapete, cedo ou velha demais), ou jogador morto/espectador/dormindo. */
    public static final int SEM_SESSAO = 6;
    /** Tomou dano recente. */
    public static final int FERIDO = 7;
    /** A dimensão do destino não existe no servidor. */
    public static final int DIMENSAO = 8;
    /** Destino igual à origem. */
    public static final int MESMO = 9;

    /** Sufixo da chave de tradução de cada código ({@link #chave}). */
    private static final String[] CHAVES = {
        "ok", "sumiu", "longe", "obstruido", "bloqueado", "recarga", "sem_sessao",
        "ferido", "dimensao", "mesmo"
    };

    /** Recarga do tapete, em ticks (30s). */
    public static final int RECARGA_T = 600;

    /** Fração da recarga já cumprida (0 a 1); o restante é limitado a [0, RECARGA_T]. */
    public static float progressoRecarga(int restanteTicks) {
        // 600 remaining gives 0, 0 gives 1; values outside [0, 600] are clamped first.
        return 1f - Math.max(0, Math.min(RECARGA_T, restanteTicks)) / (float) RECARGA_T;
    }

    /** Chave do código. Desconhecido cai em "sumiu". */
    public static String chave(int motivo) {
        // Negative or too-large codes fall back to "sumiu" instead of throwing.
        return motivo >= 0 && motivo < CHAVES.length ? CHAVES[motivo] : "sumiu";
    }

    /**
     * Ticks de recarga que faltam (0 = livre). {@code ultimaViagem} <= 0 é
     * "nunca viajou"; uma falta maior que a recarga inteira também libera.
     */
    public static int recargaRestante(long agoraTiques, long ultimaViagem) {
        if (ultimaViagem <= 0) return 0;                        // nunca viajou
        long falta = ultimaViagem + RECARGA_T - agoraTiques;
        // relógio andou pra trás: falta acima do cooldown inteiro libera
        return falta <= 0 || falta > RECARGA_T ? 0 : (int) falta;
    }

    /** Segundos inteiros (arredonda pra cima): nunca mostra "0s" com o cooldown vivo. */
    public static int segundos(int ticks) {
        // Rounds up: 1 tick shows 1 s, 20 ticks 1 s, 21 ticks 2 s.
        return ticks <= 0 ? 0 : (ticks + 19) / 20;
    }

    /** Idade máxima da sessão aberta, em ms (5 min). */
    public static final long SESSAO_MAX_MS = 5 * 60_000L;

    /** Idade mínima da sessão, em ms, antes de aceitar a travessia (1s). */
    public static final long SESSAO_MIN_MS = 1000L;

    /** Distância máxima, em blocos, do jogador ao centro do tapete de origem. */
    public static final double DISTANCIA_ORIGEM_MAX = 3.0;

    /**
     * Confere a sessão: OK só com sessão do mesmo mundo e da mesma origem,
     * com idade entre o mínimo e o máximo; senão SEM_SESSAO.
     */
    public static int conferirSessao(boolean temSessao, boolean mesmaDimensao,
                                     boolean mesmaOrigem, long abertaHaMs) {
        if (!temSessao || !mesmaDimensao || !mesmaOrigem) return SEM_SESSAO;
        // Both ends count as valid: exactly 1000 ms or exactly 300000 ms is still OK.
        if (abertaHaMs < SESSAO_MIN_MS || abertaHaMs > SESSAO_MAX_MS) return SEM_SESSAO;
        return OK;
    }
}
