package com.selrivio;

/** Paletas, degradês e medidas visuais da espada espiritual (sem código de
 * Minecraft). */
public final class EspadaEspiritualVisualLogica {
    private EspadaEspiritualVisualLogica() {}

    // ---------- Vaporis: lado de fogo e lado de água

    /** Lado de fogo do Vaporis: luz e corpo. */
    public static final int VAPORIS_FOGO_LUZ = 0xFF6A3A;
    public static final int VAPORIS_FOGO_CORPO = 0xC02010;
    /** Lado de água do Vaporis: luz e corpo. */
    public static final int VAPORIS_AGUA_LUZ = 0x3A9CFF;
    public static final int VAPORIS_AGUA_CORPO = 0x1A50D0;

    /** A paridade decide o lado: par é fogo, ímpar é água. */
    public static boolean ladoFogo(int id) {
        // Negative ids work too: -3 & 1 is 1, so -3 is water.
        return (id & 1) == 0;
    }

    /** Cor viva da lâmina conjurada. */
    public static int luzDaLamina(ArsenalLogica.Elemento el, int id) {
        if (el == ArsenalLogica.Elemento.VAPORIS) {
            return ladoFogo(id) ? VAPORIS_FOGO_LUZ : VAPORIS_AGUA_LUZ;
        }
        // Palette positions: [0] centre, [1] light, [2] body.
        return ArsenalVisualLogica.paleta(el)[1];
    }

    /** Cor do corpo da lâmina conjurada. */
    public static int bordaDaLamina(ArsenalLogica.Elemento el, int id) {
        if (el == ArsenalLogica.Elemento.VAPORIS) {
            return ladoFogo(id) ? VAPORIS_FOGO_CORPO : VAPORIS_AGUA_CORPO;
        }
        return ArsenalVisualLogica.paleta(el)[2];
    }

    /** Quatro tons, do escuro ao claro, usados para recolorir a arte da
     * lâmina. */
    public static int[] degradeDaLamina(ArsenalLogica.Elemento el, int id) {
        return switch (el) {
            case FOGUX -> new int[]{0xB8280A, 0xF24E18, 0xFF9A30, 0xFFE09A};
            case AGUIX -> new int[]{0x0E3AAE, 0x1E6EFF, 0x46C6FF, 0xD4F6FF};
            case VAPORIS -> ladoFogo(id)
                    ? new int[]{0x9C1C0A, 0xD62E16, 0xFF6A3A, 0xFFCFB0}
                    : new int[]{0x10308E, 0x1A54D6, 0x3A9CFF, 0xC8E4FF};
            default -> new int[]{0x3C1E8E, 0x6A3CD8, 0xB08CFF, 0xF0E6FF};
        };
    }

    /**
     * Where each of the four tones sits along t. corNoDegrade expects a four-entry gradient.
     */
    public static final float[] PARADAS_DEGRADE = {0f, 0.34f, 0.70f, 1f};
    public static final int ALFA_MINIMO = 26;
    public static final float BORDA_MINIMA = 0.34f;

    /**
     * Uses the ITU-R BT.601 luma weights. The result is 0 to 1, and alpha is ignored.
     */
    public static float luminancia(int argb) {
        return (0.299f * ((argb >> 16) & 0xFF) + 0.587f * ((argb >> 8) & 0xFF)
                + 0.114f * (argb & 0xFF)) / 255f;
    }

    /** Interpola a cor do degradê na posição t (0 a 1), segundo
     * PARADAS_DEGRADE. */
    public static int corNoDegrade(int[] degrade, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int parada = 0;
        while (parada < degrade.length - 2 && t > PARADAS_DEGRADE[parada + 1]) parada++;
        float a = PARADAS_DEGRADE[parada], b = PARADAS_DEGRADE[parada + 1];
        // Guards against division by zero if two stops ever coincide.
        float f = b > a ? (t - a) / (b - a) : 0f;
        int c0 = degrade[parada], c1 = degrade[parada + 1];
        int r = Math.round(((c0 >> 16) & 0xFF)
                + (((c1 >> 16) & 0xFF) - ((c0 >> 16) & 0xFF)) * f);
        int gg = Math.round(((c0 >> 8) & 0xFF)
                + (((c1 >> 8) & 0xFF) - ((c0 >> 8) & 0xFF)) * f);
        int b2 = Math.round((c0 & 0xFF) + ((c1 & 0xFF) - (c0 & 0xFF)) * f);
        return (r << 16) | (gg << 8) | b2;
    }

    /** Recolore a arte levando a luminância de cada pixel visível ao degradê,
     * mantendo o alfa. Pixels de borda ficam ao menos em BORDA_MINIMA; os
     * quase transparentes ficam vazios. */
    public static int[] laminaNoElemento(int[] argb, int largura, int altura, int[] degrade) {
        int n = largura * altura;
        int[] saida = new int[n];
        float min = 1f, max = 0f;
        for (int i = 0; i < n; i++) {
            if (((argb[i] >>> 24) & 0xFF) >= ALFA_MINIMO) {
                float l = luminancia(argb[i]);
                min = Math.min(min, l);
                max = Math.max(max, l);
            }
        }
        // With no pixel at or above ALFA_MINIMO, the result stays all zeros, fully transparent.
        if (max < min) return saida;
        float faixa = max - min;
        for (int y = 0; y < altura; y++)
            for (int x = 0; x < largura; x++) {
                int i = y * largura + x;
                int a = (argb[i] >>> 24) & 0xFF;
                if (a < ALFA_MINIMO) continue;
                // Uma lâmina plana cai no terceiro tom, não em branco puro.
                float t = faixa < 0.04f ? PARADAS_DEGRADE[2] : (luminancia(argb[i]) - min) / faixa;
                // Keeps outlines off the darkest tone.
                if (naBorda(argb, largura, altura, x, y)) t = Math.max(t, BORDA_MINIMA);
                saida[i] = (a << 24) | corNoDegrade(degrade, t);
            }
        return saida;
    }

    static boolean naBorda(int[] argb, int largura, int altura, int x, int y) {
        // Four neighbours only. A pixel at the image edge always counts as border.
        int[][] viz = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
        for (int[] v : viz) {
            if (v[0] < 0 || v[1] < 0 || v[0] >= largura || v[1] >= altura
                    || ((argb[v[1] * largura + v[0]] >>> 24) & 0xFF) < ALFA_MINIMO) return true;
        }
        return false;
    }

    /** Troca os canais vermelho e azul, mantendo alfa e verde. */
    public static int trocarVermelhoAzul(int c) {
        // For example, 0x80112233 becomes 0x80332211.
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }

    // ---------- lâmina fantasma

    /** Alfas das três camadas da lâmina fantasma, escalados pela saída do
     * portal e pelo pulso. */
    public static float[] alfasDaLamina(float saida, float pulso) {
        return new float[]{0.88f * saida, 0.42f * pulso * saida, 0.16f * pulso * saida};
    }

    // ---------- partículas

    /** Cor das partículas: a luz do lado no Vaporis, senão a luz da paleta
     * do elemento. */
    public static int corParticula(ArsenalLogica.Elemento el, int id) {
        return el == ArsenalLogica.Elemento.VAPORIS ? luzDaLamina(el, id)
                : ArsenalVisualLogica.paleta(el)[1];
    }

    /** No Vaporis, o rastro segue o lado da lâmina (mesma paridade de
     * ladoFogo). */
    public static ArsenalLogica.Elemento elementoDoRastro(ArsenalLogica.Elemento el, int id) {
        if (el != ArsenalLogica.Elemento.VAPORIS) return el;
        return ladoFogo(id) ? ArsenalLogica.Elemento.FOGUX : ArsenalLogica.Elemento.AGUIX;
    }

    /** Cor do vapor do corte conforme o lado. */
    public static int vaporDoCorte(int oscilacao) {
        return ladoFogo(oscilacao) ? 0xFFB89E : 0xA0CCFF;
    }

    /** Posição (0 a 1) do sopro escolhido entre o total, com a sorte limitada
     * a [0, 1]; sem sopros, o meio. */
    public static double posicaoDoSopro(int escolhido, int total, double sorte) {
        if (total <= 0) return 0.5;
        // For example, escolhido 2, total 4 and sorte 0.5 give 0.625.
        return (escolhido + Math.max(0.0, Math.min(1.0, sorte))) / total;
    }

    // ---------- portal & âncora

    /** Cinco cores do portal: a primeira central, depois pares de luz e corpo. */
    public static int[] coresPortal(ArsenalLogica.Elemento el) {
        if (el == ArsenalLogica.Elemento.VAPORIS) {
            return new int[]{0xFFFFFF, VAPORIS_FOGO_LUZ, VAPORIS_FOGO_CORPO,
                    VAPORIS_AGUA_LUZ, VAPORIS_AGUA_CORPO};
        }
        int[] p = ArsenalVisualLogica.paleta(el);
        // Outside Vaporis, both light/body pairs repeat the same palette colours.
        return new int[]{p[0], p[1], p[2], p[1], p[2]};
    }

    /** Tamanho da runa do aro, maior na espada gigante. */
    public static float tamanhoRunaDoAro(boolean gigante) {
        return gigante ? 1.3f : 0.9f;
    }

    // ---------- carga

    /** Duas cores da carga: corpo e luz. */
    public static int[] coresCarga(ArsenalLogica.Elemento el) {
        if (el == ArsenalLogica.Elemento.VAPORIS) return new int[]{VAPORIS_FOGO_CORPO, VAPORIS_AGUA_LUZ};
        int[] p = ArsenalVisualLogica.paleta(el);
        return new int[]{p[2], p[1]};
    }

    public static float alfaCorpoCarga(float carga) {
        carga = Math.max(0f, Math.min(1f, carga));
        // Ranges from 0.25 at no charge to 0.90 at full charge.
        return 0.25f + 0.65f * carga;
    }

    public static float alfaLuzCarga(float carga) {
        carga = Math.max(0f, Math.min(1f, carga));
        // Ranges from 0.10 to 0.35.
        return 0.10f + 0.25f * carga;
    }

    // ---------- marca persistente

    /** Fator de estiramento da marca. */
    public static float esticaMarca() {
        return 1.5411764f;
    }

    /** Parte do comprimento ocupada pela marca. */
    private static final double ZONA_BRILHANTE_DA_MARCA = 0.85;

    public static double comprimentoMarca() {
        // About 1.7 × 1.5412 × 0.85 ≈ 2.227.
        return (double) 1.7f * esticaMarca()
                * ZONA_BRILHANTE_DA_MARCA;
    }

    /** Rumo em graus a partir de +Z, via atan2(dx, dz); 0 para deslocamento
     * nulo. */
    public static float rumoDaMarca(double dx, double dz) {
        // Avoids atan2(0, 0). As an example, dx 1 with dz 0 gives 90.
        if (Math.abs(dx) < 1e-9 && Math.abs(dz) < 1e-9) return 0f;
        return (float) Math.toDegrees(Math.atan2(dx, dz));
    }

    public static final double PASSO_MARCA = 1.6;
    public static final float RAIO_MARCA = 0.85f;

    /** Chamas num trecho: uma a cada 0,7 bloco, até 4; nenhuma em trechos
     * de até 0,05. */
    public static int chamasDoTrecho(double dx) {
        // The negated test also returns 0 for NaN. For example, dx 1.5 gives 3 flames, and dx 5 is
        // capped at 4.
        if (!(dx > 0.05)) return 0;
        return (int) Math.min(4, Math.ceil(dx / 0.7));
    }
}
