package com.selrivio;

/**
 * A lógica pura das telas do mod, fora de qualquer classe que dependa do jogo.
 */
public final class TelasLogica {

    private TelasLogica() {
    }

    public static final int SECAO_MOCHILA = 0;
    public static final int SECAO_COLETA = 1;
    public static final int SECAO_DESPENSA = 2;

    public static final int ABA_DRAGAO = 0;
    public static final int ABA_COLETA = 1;
    public static final int ABA_CORES = 2;

    /** Para qual aba cair ao TROCAR de seção. */
    public static int abaDepoisDaSecao(int secaoAntes, int secaoNova, int abaAtual, int abaAntesDaColeta) {
        if (secaoNova == SECAO_COLETA) {
            return ABA_COLETA;
        }
        if (secaoAntes == SECAO_COLETA && abaAtual == ABA_COLETA) {
            // Sai da coleta (a aba deixou de existir): volta para o lugar de onde veio.
            return abaAntesDaColeta == ABA_COLETA ? ABA_DRAGAO : abaAntesDaColeta;
        }
        return abaAtual;
    }

    /**
     * Pode ferir: a opção pedida E o PvP do servidor E o dono poder ferir E o
     * jogador não ser intocável.
     */
    public static boolean jogadorEhAlvo(
            boolean opcaoPvp, boolean pvpDoServidor, boolean donoPodeFerir, boolean intocavel) {
        return opcaoPvp && pvpDoServidor && donoPodeFerir && !intocavel;
    }

    /** O Tapete vai na mesma dimensão sempre; para outra, só com a opção ligada. */
    public static boolean tapetePodeIr(boolean mesmaDimensao, boolean opcaoEntreDimensoes) {
        return mesmaDimensao || opcaoEntreDimensoes;
    }

    /** Caracteres de recuo e o avanço, em px, de cada um (mesma ordem). */
    public static final char[] RECUO_CARACTERES = {};
    public static final int[] RECUO_AVANCOS = {};

    /**
     * Monta um recuo de {@code px} pixels (limitado a 0..255) com os caracteres
     * de recuo, na ordem das tabelas.
     */
    public static String recuo(int px) {
        StringBuilder sb = new StringBuilder();
        int resta = Math.min(Math.max(px, 0), 255);
        for (int i = 0; i < RECUO_AVANCOS.length; i++) {
            for (; resta >= RECUO_AVANCOS[i]; resta -= RECUO_AVANCOS[i]) {
                sb.append(RECUO_CARACTERES[i]);
            }
        }
        return sb.toString();
    }

    /** Primeiro nível das passivas: 1 com todas, senão o nível da peça (no mínimo 1). */
    public static int primeiroNivelDasPassivas(int nivelDaPeca, boolean todas) {
        return todas ? 1 : Math.max(1, nivelDaPeca);
    }

    /** Soma os avanços dos caracteres de recuo presentes no texto. */
    public static int larguraRecuo(String texto) {
        int px = 0;
        for (int k = 0; k < texto.length(); k++) {
            for (int i = 0; i < RECUO_CARACTERES.length; i++) {
                if (texto.charAt(k) == RECUO_CARACTERES[i]) {
                    px += RECUO_AVANCOS[i];
                }
            }
        }
        return px;
    }
}
