/*
 * Pure static math for a camera trip that rises above the player in cuts, crosses the sky and
 * comes back down, plus layout and naming helpers for a screen of cards. alturasLivres turns the
 * free space above the eyes into a list of cut heights, and most ascent and descent methods take
 * that list. An empty list keeps the camera at the eyes. The full unobstructed list uses the fixed
 * three-cut timeline. Any other list ends its cuts early and fills the rest of the 30 ticks with a
 * smooth jump, placed after the cuts on the way up and before them on the way down. Times are tick
 * counts from the start of each phase.
 */
package com.selrivio;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class TapeteCameraLogica {
    private TapeteCameraLogica() {}

    // Fases da viagem, em ordem: parado, subida, céu, travessia, descida, retorno.
    public static final int PARADO = 0;
    public static final int SUBINDO = 1;
    public static final int CEU = 2;
    public static final int TRAVESSIA = 3;
    public static final int DESCENDO = 4;
    public static final int RETORNO = 5;

    /**
     * Ticks per phase; the ascent and descent each span three cuts of CORTE ticks, 3 × 10 = 30.
     */
    public static final int DURACAO_SUBIDA = 30;
    public static final int DURACAO_TRAVESSIA = 16;
    public static final int DURACAO_DESCIDA = 30;
    public static final int DURACAO_RETORNO = 6;

    /**
     * Upper bound in ticks on waiting in the sky before podeDescer gives way whatever else holds;
     * FOLGA_PRONTO is how many ticks of readiness it needs before that.
     */
    public static final int ESPERA_MAX = 240;
    public static final int FOLGA_PRONTO = 4;
    /** Limite de ticks no céu. */
    public static final int CEU_MAX = 1200;

    /** Alturas dos cortes da subida, acima dos olhos. */
    public static final double[] ALTURAS = {18.0, 55.0, 140.0};
    /**
     * Length of the upward ray in TapeteCameraPose.espacoLivre, just above the top height of 140;
     * MARGEM_TETO is kept clear below any ceiling that ray hits.
     */
    public static final double ALCANCE = 142.0;
    public static final double MARGEM_TETO = 0.8;

    public static final double SUBIDA_MIN = 4.0;
    public static final double PASSO_MIN = 4.0;

    /**
     * Each cut lasts CORTE ticks; the camera eases to the cut's height in its first TICKS_CORTE
     * ticks and holds for the other seven.
     */
    public static final int CORTE = 10;
    public static final int TICKS_CORTE = 3;
    public static final float ALFA_CEU = 0.92156863f;

    /** Suaviza saindo rápido e chegando devagar. */
    static double suave(double u) {
        // Clamping keeps the curve at 0 before and 1 after; u = 0.5 gives 1 − 0.125 = 0.875, so
        // most of the motion happens early.
        u = Math.max(0, Math.min(1, u));
        return 1 - (1 - u) * (1 - u) * (1 - u);
    }

    /** Suaviza no início e no fim. */
    static double suaveDosLados(double u) {
        // Smoothstep 3u² − 2u³, flat at both ends; u = 0.5 gives exactly 0.5.
        u = Math.max(0, Math.min(1, u));
        return u * u * (3 - 2 * u);
    }

    /**
     * Every fixed height under the ceiling minus MARGEM_TETO is kept, the first one that does not
     * fit may be replaced by the ceiling itself, and then the list stops. livre = 40 gives a
     * ceiling of 39.2 and {18, 39.2}; livre = 100 gives {18, 55}, since the last height is never
     * replaced; Double.MAX_VALUE keeps all three; below 4.8 the list is empty.
     */
    public static double[] alturasLivres(double livre) {
        double teto = livre - MARGEM_TETO;
        double[] alturas = new double[ALTURAS.length];
        int n = 0;
        double ultima = 0;
        for (int k = 0; k < ALTURAS.length; k++) {
            if (ALTURAS[k] <= teto) {
                alturas[n++] = ALTURAS[k];
                ultima = ALTURAS[k];
                continue;
            }
            // A altura que bate no teto ainda entra, encostada nele, quando fica pelo menos
            // um passo acima da última já usada.
            if (k < ALTURAS.length - 1 && teto >= PASSO_MIN && teto - ultima >= PASSO_MIN) {
                alturas[n++] = teto;
            }
            break;
        }
        return Arrays.copyOf(alturas, n);
    }

    /**
     * True only for a full list whose top reaches 140, which alturasLivres yields only when
     * nothing blocks the whole climb.
     */
    public static boolean aberto(double[] alturas) {
        return alturas.length == ALTURAS.length
                && alturas[alturas.length - 1] >= ALTURAS[ALTURAS.length - 1];
    }

    public static double topo(double[] alturas) {
        return alturas.length == 0 ? 0 : alturas[alturas.length - 1];
    }

    /** Sem altura livre, a câmera fica nos olhos do jogador. */
    public static boolean nosOlhos(double[] alturas) {
        return alturas.length == 0;
    }

    /** Tempo de subida e da descida de um salto, sem cortes. Zero no salto aberto. */
    public static int duracaoSalto(double[] alturas) {
        // Ticks left in the 30-tick phase after the cuts: 30 with no height, 20 with one, 10 with
        // two, and never less than one cut.
        return aberto(alturas) ? 0 : Math.max(CORTE, DURACAO_SUBIDA - alturas.length * CORTE);
    }

    public static double alturaSubida(float t) {
        return alturaSubida(t, ALTURAS);
    }

    public static double alturaSubida(float t, double[] alturas) {
        int n = alturas.length;
        if (n == 0) {
            return 0;
        }
        // k picks the cut from the tick and is clamped, so later times stay on the last cut; the
        // height eases up from the previous one, 0 for the first. With ALTURAS and t = 12, k = 1
        // and u = 2/3, giving 18 + 37 × 26/27 ≈ 53.6.
        int k = Math.max(0, Math.min(n - 1, (int) (t / CORTE)));
        double de = k == 0 ? 0 : alturas[k - 1];
        double para = alturas[k];
        return de + (para - de) * suave((t - k * CORTE) / (float) TICKS_CORTE);
    }

    /** Um salto aberto já começa na altura do topo, sem corte e sem sumiço. */
    public static int inicioSalto(double[] alturas) {
        // -1 marks the open trip; otherwise the jump starts as the cuts end, so start plus
        // duracaoSalto is 30 for up to two heights.
        return aberto(alturas) ? -1 : alturas.length * CORTE;
    }

    /** Quanto do salto da subida já passou. */
    public static float saltoSubida(float t, double[] alturas) {
        if (aberto(alturas)) {
            return 1;
        }
        // With two heights the jump runs from tick 20 for 10 ticks, so t = 25 gives
        // smoothstep(0.5) = 0.5.
        int ini = inicioSalto(alturas);
        if (t < ini) {
            return 0;
        }
        return (float) suaveDosLados((t - ini) / (float) duracaoSalto(alturas));
    }

    public static boolean comecoDeCorte(int t) {
        // True on ticks 0, 10 and 20.
        return t >= 0 && t < DURACAO_SUBIDA && t % CORTE == 0;
    }

    public static boolean comecoDeCorte(int t, double[] alturas) {
        // Counts only cuts the list has: ticks 0 and 10 for two heights.
        return t >= 0 && t < alturas.length * CORTE && t % CORTE == 0;
    }

    /** Em qual corte o tempo cai. */
    public static int corte(int t) {
        return Math.max(0, Math.min(2, t / CORTE));
    }

    public static float flash(float t) {
        if (t < 0 || t >= DURACAO_SUBIDA) {
            return 0;
        }
        // The flash fades from 0.6 to 0 over the first half of each cut and is off for the rest; t
        // = 12 gives f = 2 and 0.6 × 0.6 = 0.36.
        float f = t % CORTE;
        return f < CORTE / 2f ? 0.6f * (1 - f / (CORTE / 2f)) : 0;
    }

    public static float flashSubida(float t, double[] alturas) {
        return t < alturas.length * CORTE ? flash(t) : 0;
    }

    public static float ceuNaSubida(float t) {
        // Sky fades in over the last cut of the ascent; t = 25 gives 0.5.
        return t < 20 ? 0 : Math.min(1, (t - 20) / 10f);
    }

    public static double alturaDescida(float t) {
        // Reverses the fixed ascent, 140 → 55 → 18 over TICKS_CORTE each, while the last cut eases
        // from 18 to 0 over a whole cut; t = 25 gives u = 0.5 and 18 − 18 × 0.875 = 2.25.
        int k = Math.max(0, Math.min(2, (int) (t / CORTE)));
        double de = ALTURAS[2 - k];
        double para = k == 2 ? 0 : ALTURAS[1 - k];
        double u = k == 2 ? (t - 20) / 10.0 : (t - k * CORTE) / (double) TICKS_CORTE;
        return de + (para - de) * suave(u);
    }

    public static double alturaDescida(float t, double[] alturas) {
        if (aberto(alturas)) {
            return alturaDescida(t);
        }
        int n = alturas.length;
        if (n == 0) {
            return 0;
        }
        // During the jump back the camera holds at the top height; the cuts down then run from s
        // to 30, since s + n × CORTE = 30.
        int s = duracaoSalto(alturas);
        if (t < s) {
            return alturas[n - 1];
        }
        // j counts cuts since the jump, walking the list downward. With {18, 39.2}, s = 10: t = 12
        // eases 39.2 toward 18 with u = 2/3, and t = 25 eases 18 toward 0 with u = 0.5.
        int j = Math.max(0, Math.min(n - 1, (int) ((t - s) / (float) CORTE)));
        double de = alturas[n - 1 - j];
        double para = n - 1 - j == 0 ? 0 : alturas[n - 2 - j];
        float local = t - s - j * CORTE;
        // O último trecho desce até o chão ao longo de um corte inteiro.
        double u = para == 0 ? local / (double) CORTE : local / (double) TICKS_CORTE;
        return de + (para - de) * suave(u);
    }

    public static float saltoDescida(float t, double[] alturas) {
        if (aberto(alturas)) {
            return 1;
        }
        int s = duracaoSalto(alturas);
        // Goes from 1 to 0 over the first s ticks, then stays 0 while the cuts run.
        return t >= s ? 0 : 1 - (float) suaveDosLados(t / (float) s);
    }

    public static boolean comecoDeCorteDescida(int t, double[] alturas) {
        if (aberto(alturas)) {
            return comecoDeCorte(t);
        }
        int s = duracaoSalto(alturas);
        // Cut starts at s, s + 10, … below 30: ticks 10 and 20 for two heights, 20 for one, none
        // for an empty list.
        return t >= s && t < DURACAO_SUBIDA && (t - s) % CORTE == 0 && alturas.length > 0;
    }

    public static float flashDescida(float t, double[] alturas) {
        if (aberto(alturas)) {
            return flash(t);
        }
        int s = duracaoSalto(alturas);
        // The flash restarts at each descent cut; flash returns 0 once t − s reaches 30.
        return t >= s && alturas.length > 0 ? flash(t - s) : 0;
    }

    public static float pitchDescida(float t, float pitchJogador) {
        // Pitch 90 looks straight down in Minecraft; it holds for two cuts, then eases back to the
        // player's pitch over the last one.
        if (t < 20) {
            return 90;
        }
        double u = (t - 20) / 10.0;
        return (float) (90 + (pitchJogador - 90) * suave(u));
    }

    public static float pitchDescida(float t, float pitchJogador, double[] alturas) {
        if (aberto(alturas)) {
            return pitchDescida(t, pitchJogador);
        }
        if (alturas.length == 0) {
            return pitchJogador;
        }
        // The dive always lasts two cuts, whatever s is.
        int mergulho = CORTE * 2;
        if (t < mergulho) {
            return 90;
        }
        return (float) (90 + (pitchJogador - 90) * suave((t - mergulho) / (double) CORTE));
    }

    public static float ceuNaDescida(float t) {
        // Sky fades out over 8 ticks; t = 4 gives 0.5.
        return Math.max(0, 1 - t / 8f);
    }

    public static float travessia(float t) {
        float u = Math.max(0, Math.min(1, t / DURACAO_TRAVESSIA));
        return u * u * (3 - 2 * u);
    }

    private static final float RAMPA = 6;

    /** Rampa de aceleração no começo da travessia. */
    public static float velocidadeTravessia(float t) {
        return Math.max(0, Math.min(1, t / RAMPA));
    }

    private static final float VELOCIDADE = 1 / 14f;

    /**
     * Integral of VELOCIDADE × velocidadeTravessia: V·t²/12 on the ramp, then V per tick after the
     * ramp's 3V, so both pieces meet at t = 6; t = 20 gives 17/14 ≈ 1.21.
     */
    public static float deslocamento(float t) {
        if (t <= 0) {
            return 0;
        }
        if (t <= RAMPA) {
            return VELOCIDADE * t * t / (RAMPA * 2);
        }
        return VELOCIDADE * (RAMPA / 2 + (t - RAMPA));
    }

    private static final float FREIO = 4;

    /**
     * Integral of VELOCIDADE × velocidadeFreando: speed falls by a factor e every FREIO ticks and
     * distance tends to 4 × VELOCIDADE × velocidadeInicial, about 0.286 for speed 1; negative
     * times count as 0.
     */
    public static float deslocamentoFreando(float t, float velocidadeInicial) {
        return VELOCIDADE * velocidadeInicial * FREIO * (1 - (float) Math.exp(-Math.max(0, t) / FREIO));
    }

    public static float velocidadeFreando(float t, float velocidadeInicial) {
        return velocidadeInicial * (float) Math.exp(-Math.max(0, t) / FREIO);
    }

    /** Só desce depois da travessia, ou de qualquer jeito passada a espera máxima. */
    public static boolean podeDescer(int t, boolean respondeu, boolean carregando, int ticksPronto) {
        if (t >= ESPERA_MAX) { return true; }
        return t >= DURACAO_TRAVESSIA && respondeu && !carregando && ticksPronto >= FOLGA_PRONTO;
    }

    public static float retorno(float t) {
        // t = 3 gives 0.875.
        return (float) suave(t / DURACAO_RETORNO);
    }

    public static final int POR_PAGINA = 8;
    public static final int COLUNAS = 4;
    public static final int CARTAO_L = 112;
    public static final int CARTAO_A = 32;
    public static final int CARTAO_VAO = 4;
    public static final int MARGEM_TELA = 4;
    public static final int TOPO_CARTOES = 44;
    public static final int BASE_CARTOES = 34;

    public static int colunas(int largura) {
        // Fits 112-pixel cards with 4-pixel gaps, one gap fewer than cards; 640 gives 636 / 116 =
        // 5, clamped to 4, and 300 gives 2.
        int c = (largura - 2 * MARGEM_TELA + CARTAO_VAO) / (CARTAO_L + CARTAO_VAO);
        return Math.max(1, Math.min(COLUNAS, c));
    }

    static int faixaTopo(int altura) {
        // Os cartões ficam na faixa entre o título e os botões.
        return Math.max(TOPO_CARTOES, Math.round(altura * 0.30f));
    }

    static int faixaBase(int altura) {
        // At least one card tall, and otherwise ending at 85% of the height or BASE_CARTOES above
        // the bottom, whichever is higher; 360 gives 108 to 306.
        return Math.max(faixaTopo(altura) + CARTAO_A,
                Math.min(altura - BASE_CARTOES, Math.round(altura * 0.85f)));
    }

    public static int linhas(int altura) {
        // Two rows need two cards plus a gap, 68 pixels.
        return faixaBase(altura) - faixaTopo(altura) >= 2 * CARTAO_A + CARTAO_VAO ? 2 : 1;
    }

    public static int porPagina(int largura, int altura) {
        return colunas(largura) * linhas(altura);
    }

    public static int[] retanguloCartao(int i, int n, int largura, int altura) {
        // Columns and rows shrink to what n cards need, so few cards spread across the width.
        int col = Math.max(1, Math.min(colunas(largura), n));
        int lin = Math.max(1, Math.min(linhas(altura), (n + col - 1) / col));
        int c = i % col;
        int l = i / col;
        // Cada cartão fica no centro da sua coluna.
        float passoX = largura / (float) col;
        int x = Math.round((c + 0.5f) * passoX - CARTAO_L / 2f);
        x = Math.max(MARGEM_TELA, Math.min(largura - MARGEM_TELA - CARTAO_L, x));

        int topo = faixaTopo(altura);
        float passoY = (faixaBase(altura) - topo) / (float) lin;
        // Alternate columns shift up and down by zig, capped at 4% of the height and half a row's
        // spare room. For 640 × 360, n = 8, i = 5: x = round(1.5 × 160 − 56) = 184, passoY = 99,
        // zig = 14.4, cy = 270.9, y = 255.
        float zig = Math.max(0, Math.min(altura * 0.04f, (passoY - CARTAO_A - CARTAO_VAO / 2f) / 2f));
        float cy = topo + (l + 0.5f) * passoY + ((c % 2 == 0) ? -zig : zig);
        int y = Math.round(cy - CARTAO_A / 2f);
        y = Math.max(TOPO_CARTOES - CARTAO_VAO, Math.min(altura - BASE_CARTOES - CARTAO_A + CARTAO_VAO, y));
        return new int[] {x, y};
    }

    public static int cartaoNoPonto(double mx, double my, int n, int largura, int altura) {
        // Os cartões desenhados por último ficam por cima dos vizinhos, e ganham o clique.
        for (int i = n - 1; i >= 0; i--) {
            int[] r = retanguloCartao(i, n, largura, altura);
            // Right and bottom edges are excluded; -1 means no card there.
            if (mx >= r[0] && mx < r[0] + CARTAO_L && my >= r[1] && my < r[1] + CARTAO_A) { return i; }
        }
        return -1;
    }

    public static float[] posicaoCartao(int i, int n) {
        // i = 5 of 8 gives (240 / 640, 271 / 360) ≈ (0.375, 0.753).
        int[] r = retanguloCartao(i, n, 640, 360);
        return new float[] {(r[0] + CARTAO_L / 2f) / 640, (r[1] + CARTAO_A / 2f) / 360};
    }

    public static int paginas(int n) {
        return paginas(n, POR_PAGINA);
    }

    public static int paginas(int n, int porPagina) {
        // Ceiling division with at least one page, even for n = 0; a page size below 1 counts as
        // 1. n = 17 gives 3.
        return Math.max(1, (n + porPagina - 1) / Math.max(1, porPagina));
    }

    public static final int NOME_MAX = 24;

    public static int numeroPadrao(String nome) {
        // Only '#' plus digits passes: "#007" gives 7, while "#", "#-3" or "#7a" give -1.
        if (nome == null || nome.length() < 2 || nome.charAt(0) != '#') { return -1; }
        for (int i = 1; i < nome.length(); i++) {
            if (!Character.isDigit(nome.charAt(i))) { return -1; }
        }
        try {
            return Integer.parseInt(nome.substring(1));
        } catch (NumberFormatException e) {
            // A digit string too large for an int also gives -1.
            return -1;
        }
    }

    public static String nomePadrao(int n) {
        // numeroPadrao reads back any non-negative n written here.
        return "#" + n;
    }

    /** O menor número não usado, a partir de 1. */
    public static int menorNumeroLivre(Iterable<Integer> usados) {
        Set<Integer> s = new HashSet<>();
        // Nulls are skipped; {1, 2, 4} gives 3 and an empty input 1.
        for (Integer u : usados) { if (u != null) { s.add(u); } }
        int n = 1;
        while (s.contains(n)) { n++; }
        return n;
    }

    public static String nomeLimpo(String nome, String padrao) {
        if (nome == null) { return padrao; }
        StringBuilder b = new StringBuilder(nome.length());
        for (int i = 0; i < nome.length(); i++) {
            char c = nome.charAt(i);
            // Drops each '§' together with the following character, and control characters below
            // 0x20 and DEL.
            if (c == '§') { i++; // o próximo caractere é do código de cor, não do nome
            } else if (c >= 0x20 && c != 0x7F) { b.append(c); }
        }
        String s = b.toString().strip();
        if (s.isEmpty()) { return padrao; }
        // Cutting to NOME_MAX can leave a trailing space, hence the second strip.
        return s.length() > NOME_MAX ? s.substring(0, NOME_MAX).strip() : s;
    }
}
