package com.selrivio;

/**
 * Regras da mochila sobre avisos e lotação, só com números, sem depender do
 * Minecraft.
 */
public final class MochilaLogica {
    /** Intervalo, em ticks, entre avisos de mochila cheia. */
    public static final int INTERVALO_AVISO_CHEIA = 600;
    /** Intervalo, em ticks, entre conferências de lotação. */
    public static final int INTERVALO_CONFERIR_CHEIA = 100;

    private MochilaLogica() {}

    public static boolean deveAvisar(long agora, long ultimoAviso) {
        return passou(agora, ultimoAviso, INTERVALO_AVISO_CHEIA);
    }

    public static boolean deveConferir(long agora, long ultimaConferida) {
        return passou(agora, ultimaConferida, INTERVALO_CONFERIR_CHEIA);
    }

    /**
     * Passou o intervalo: também quando ainda não houve vez anterior
     * ({@code antes < 0}) ou quando o relógio voltou para trás.
     */
    private static boolean passou(long agora, long antes, int intervalo) {
        // agora < antes treats a clock that went backwards as elapsed, so the action is not
        // blocked until the clock catches up again.
        return antes < 0 || agora < antes || agora - antes >= intervalo;
    }

    /** Cheia = todos os espaços ativos ocupados. */
    public static boolean cheia(int ocupados, int ativos) {
        // With zero active slots the bag never counts as full.
        return ativos > 0 && ocupados >= ativos;
    }

    /**
     * Quase cheia, sem estar cheia: pelo menos 90% ocupada ou no máximo 2
     * espaços livres.
     */
    public static boolean quaseCheia(int ocupados, int ativos) {
        // The test is done in integers to avoid division: 9/10 full means ocupados·10 ≥ ativos·9.
        // For example, 18 of 20 qualifies through the percentage, and 4 of 6 through the two free
        // slots.
        return ativos > 0 && !cheia(ocupados, ativos)
            && (ocupados * 10 >= ativos * 9 || ativos - ocupados <= 2);
    }
}
