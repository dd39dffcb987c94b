package com.selrivio;

/**
 * Cálculos puros de geometria, animação e luz da vitrine do cofre.
 */
public final class CofreVitrineLogica {

    private CofreVitrineLogica() {
    }

    /**
     * Ângulo (graus) de um vetor horizontal no referencial da câmera.
     * x é direita, z é frente.
     */
    public static float yawParaCamera(double dx, double dz, float grausFrente) {
        // Rotates the offset (dx, dz) by grausFrente into the camera frame; lx stays lateral and
        // lz stays depth.
        double r = Math.toRadians(grausFrente);
        double lx = dx * Math.cos(r) - dz * Math.sin(r);
        double lz = dx * Math.sin(r) + dz * Math.cos(r);
        // A squared length under 1e-8 means a distance under 1e-4, where atan2 gives an unstable
        // direction, so a fixed 0 is returned.
        if (lx * lx + lz * lz < 1.0e-8) {
            return 0F; // sobre a câmera, qualquer lado serve
        }
        // With x passed first, 0° points straight ahead (+z), positive angles turn right, and the
        // result stays within -180..180.
        return (float) Math.toDegrees(Math.atan2(lx, lz));
    }

    /**
     * Fator de profundidade de uma face no altar: 1,0 de frente para a câmera
     * e 0,55 de costas para ela.
     */
    public static float fatorProfundidade(float grausPosicao, float grausCamera) {
        float curva = (float) Math.cos(Math.toRadians(grausPosicao - grausCamera));
        // Maps the cosine to 0..1. The clamp absorbs float cos drifting just past ±1. Facing the
        // camera gives 1, so 0.55 + 0.45 = 1.0; at 180° it gives 0, so 0.55.
        float relacao = 0.5F + 0.5F * Math.max(-1F, Math.min(1F, curva));
        return 0.55F + 0.45F * relacao;
    }

    /** Força da amostra: oscila com o tempo e nunca chega a zero. */
    public static float forcaAmostra(boolean eixoTravado, float animacao) {
        float base = eixoTravado ? 0.85F : 0.60F;
        // The sine adds ±0.12: unlocked 0.48..0.72, locked 0.73..0.97, so the min(1) cap is never
        // reached.
        return Math.min(1F, base + 0.12F * (float) Math.sin(animacao * 0.07F));
    }

    /** Altura (px) de um item de base 16px com a escala e o giro em X dados. */
    public static float alturaPx(float escala, float grausRotacaoX) {
        double r = Math.toRadians(grausRotacaoX);
        // Height of the box around a 16px square rotated about X. At 90° this is 16 * escala, so
        // the sword is 16 * 0.28 = 4.48 px; at 45° it grows by √2.
        return (float) (16F * escala * (Math.abs(Math.cos(r)) + Math.abs(Math.sin(r))));
    }

    public static float baseEspadaPx() {
        // Sword: 8.3 - 4.48/2 - 0.192 = 5.868 px.
        return Y_RODA_PX - alturaPx(ESCALA_ESPADA, GIRO_ESPADA) / 2F - 0.192F;
    }

    public static float topoEspadaPx() {
        return Y_RODA_PX + alturaPx(ESCALA_ESPADA, GIRO_ESPADA) / 2F + 0.192F;
    }

    public static float baseFerramentaPx() {
        // Tool at 0°: height 16 * 0.25 = 4, so 8.64 - 2 - 0.128 = 6.512 px.
        return Y_CARROSSEL_PX - alturaPx(ESCALA_FERRAMENTA, GIRO_FERRAMENTA) / 2F - 0.128F;
    }

    public static float topoFerramentaPx() {
        // The top margin (0.32) is larger than the bottom one (0.128): 8.64 + 2 + 0.32 = 10.96 px.
        return Y_CARROSSEL_PX + alturaPx(ESCALA_FERRAMENTA, GIRO_FERRAMENTA) / 2F + 0.32F;
    }

    public static float lateralEspadaPx() {
        // 3.2 is the wheel radius in px (0.20 * 16), plus half the sword, so 5.44 px.
        return 3.2F + alturaPx(ESCALA_ESPADA, GIRO_ESPADA) / 2F;
    }

    public static float lateralFerramentaPx() {
        return 2.72F + alturaPx(ESCALA_FERRAMENTA, GIRO_FERRAMENTA) / 2F;
    }

    // === Geometria da lâmina da amostra ===================================

    /** Meia lâmina (px): margem de oclusão contra todas as lâminas. */
    public static final float MEIA_LAMINA_PX = 0.42000002F;

    // === Quadratural ======================================================

    /** Fase inicial da roda para cada quantidade de eixos (1 a 6). */
    static final float[] FASE_RODA = {0F, 90F, 110F, 62.5F, 32.5F, 42.5F};

    /** Amplitude (graus) da deriva senoidal da roda. */
    public static final float BALANCO_FASE = 4F;

    /** Um ciclo parado-e-anda: 220 ticks parados e 20 avançando. */
    public static final int PERIODO_PASSO = 240;
    /** Trecho final do ciclo em que a roda avança um passo. */
    public static final int DURACAO_PASSO = 20;

    /**
     * Avanço acumulado da roda (graus) no tempo {@code t} (ticks): parada
     * durante a maior parte do ciclo e avanço suave de um passo
     * (360° / faces) no trecho final.
     */
    public static float passoRoda(int faces, float t) {
        if (faces < 2) {
            return 0F;
        }
        // floor keeps dentro within [0, 240) even for negative t.
        double ciclo = t / (double) PERIODO_PASSO;
        long k = (long) Math.floor(ciclo);
        double dentro = (ciclo - k) * PERIODO_PASSO;
        double inicioDescida = PERIODO_PASSO - DURACAO_PASSO;
        float anda = dentro < inicioDescida ? 0F : suave((float) ((dentro - inicioDescida) / DURACAO_PASSO));
        // floorMod holds the step index within 0..faces-1. Example: faces 4 and t = 230 gives
        // dentro 230, smoothstep(0.5) = 0.5, so 45°. At t = 240 it is exactly 90°, so the turn is
        // continuous across cycles.
        return (Math.floorMod(k, faces) + anda) * 360F / faces;
    }

    /** Ângulo da roda (vertical) na hora {@code t}: fase do tamanho + passo + deriva. */
    public static float faseRoda(int faces, float t) {
        // Drift of ±4° with a period of about 2π / 0.035 ≈ 180 ticks.
        return faseBase(faces) + passoRoda(faces, t) + BALANCO_FASE * (float) Math.sin(t * 0.035F);
    }

    /** Fase inicial para a quantidade de eixos, antes do avanço e da deriva. */
    public static float faseBase(int faces) {
        // A face count outside 1..6 gets phase 0.
        return faces >= 1 && faces <= FASE_RODA.length ? FASE_RODA[faces - 1] : 0F;
    }

    /**
     * Visibilidade mínima entre as lâminas voltadas para a frente.
     */
    public static float piorEixoDaFrente(int faces, float fase, float elevacaoGraus) {
        // The front-facing check uses double the margin: 0.84 px against 0.42 px.
        return piorEixo(faces, fase, elevacaoGraus, true, 2F * MEIA_LAMINA_PX);
    }

    /**
     * O mesmo mínimo, considerando TODAS as lâminas, com margem menor.
     */
    public static float piorEixoDeTodas(int faces, float fase, float elevacaoGraus) {
        return piorEixo(faces, fase, elevacaoGraus, false, MEIA_LAMINA_PX);
    }

    /**
     * Pior fração visível de uma lâmina: amostra pontos ao longo de cada
     * lâmina e conta os que não ficam perto de uma lâmina mais à frente.
     */
    private static float piorEixo(int faces, float fase, float elevacaoGraus, boolean soDaFrente, double distanciaSegura) {
        // With fewer than two blades, nothing can hide anything.
        if (faces < 2) {
            return 1F;
        }
        // Wheel radius with no flash, converted from blocks to px: 0.20 * 16 = 3.2.
        double r = raioRoda(faces, 0F) * 16F;
        double se = Math.sin(Math.toRadians(elevacaoGraus));
        double ce = Math.cos(Math.toRadians(elevacaoGraus));
        // Semieixos da silhueta da lâmina na tela.
        double meio = alturaPx(ESCALA_ESPADA, GIRO_ESPADA) / 2D;
        double hx = meio;
        // The vertical half-axis shrinks with the cosine of the elevation, since the blade is
        // foreshortened.
        double hy = meio * ce;
        // Centro de cada eixo no espaço da tela (x lateral, y vertical) e profundidade d.
        double[] x = new double[faces];
        double[] y = new double[faces];
        double[] d = new double[faces];
        for (int i = 0; i < faces; i++) {
            double a = Math.toRadians(fase + i * 360D / faces);
            x[i] = r * Math.sin(a);
            d[i] = r * Math.cos(a);
            // The elevation turns depth into screen height.
            y[i] = -d[i] * se;
        }
        final int amostras = 40; // 41 testes por eixo
        float pior = 1F;
        for (int i = 0; i < faces; i++) {
            // Negative d means behind the centre, so the blade is skipped when only the front ones
            // count.
            if (soDaFrente && d[i] < 0) {
                continue;
            }
            int vistos = 0;
            for (int s = 0; s <= amostras; s++) {
                // u runs from -1 to 1 in 41 evenly spaced points along the blade.
                double u = -1D + 2D * s / amostras;
                double px = x[i] + u * hx;
                double py = y[i] + u * hy;
                boolean escondido = false;
                for (int j = 0; j < faces && !escondido; j++) {
                    // Only blades strictly further forward occlude. Equal depths never hide each
                    // other.
                    if (j == i || d[j] <= d[i]) {
                        continue;
                    }
                    // Só lâminas mais à frente escondem, dentro da distância segura.
                    escondido = distanciaAoSegmento(px, py, x[j] - hx, y[j] - hy, x[j] + hx, y[j] + hy)
                            < distanciaSegura;
                }
                if (!escondido) {
                    vistos++;
                }
            }
            // Visible fraction over 41 samples. 1 means nothing is ever covered.
            pior = Math.min(pior, (float) vistos / (amostras + 1));
        }
        return pior;
    }

    /** Distância euclidiana de um ponto a um segmento no plano da tela. */
    private static double distanciaAoSegmento(double px, double py, double ax, double ay, double bx, double by) {
        double vx = bx - ax;
        double vy = by - ay;
        double l2 = vx * vx + vy * vy;
        // A zero-length segment measures to point a. k is clamped to [0, 1] so the projection
        // stays on the segment.
        double k = l2 < 1.0e-12 ? 0D
                : Math.max(0D, Math.min(1D, ((px - ax) * vx + (py - ay) * vy) / l2));
        double dx = px - (ax + k * vx);
        double dy = py - (ay + k * vy);
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static float suave(float x) {
        x = Math.max(0F, Math.min(1F, x));
        // Smoothstep 3x² - 2x³ has zero slope at 0 and 1, so the step starts and stops without a
        // jump. At 0.5 it gives 0.5.
        return x * x * (3F - 2F * x);
    }

    // === Dimensões em pixels da GUI do item ===============================

    /** Altura do centro da roda (px). */
    public static final float Y_RODA_PX = 8.3F;
    /** Raio da roda em blocos: distância dos eixos ao centro. */
    public static final float RAIO_RODA = 0.20F;
    /** Escala e giro da espada na roda. */
    public static final float ESCALA_ESPADA = 0.28F;
    public static final float GIRO_ESPADA = 90F;
    /** Amplitude do balanço da roda. */
    public static final float BALANCO_RODA = 0.012F;
    public static final float Y_CARROSSEL_PX = 8.64F;
    public static final float RAIO_CARROSSEL = 0.17F;
    public static final float ESCALA_FERRAMENTA = 0.25F;
    public static final float GIRO_FERRAMENTA = 0F;
    public static final float BALANCO_CARROSSEL = 0.008F;
    public static final float BALANCO_GIRO_FERRAMENTA = 15F;
    public static final float SUBIDA_CLARAO = 0.012F;

    public static final float TOPO_ALTAR_PX = 5.86F;
    public static final float TOPO_ARO_PX = 6.5F;
    public static final float TOPO_VISIVEL_PX = 11F;
    public static final float TOPO_VISIVEL_MEIO_PX = 10.3F;

    /** Lado do vidro (px), por dentro e por fora. */
    public static final float VIDRO_LADO_PX = 5.75F;
    public static final float VIDRO_LADO_FORA_PX = VIDRO_LADO_PX
            + 0.5F;

    public static final float FANTASMA_COMPRIMENTO = 0.75F;
    /** Quanto o fantasma cresce no clarão. */
    public static final float CRESCE_FANTASMA = 0.25F;

    /** Quanto o raio da roda encolhe no clarão. */
    public static final float RECOLHE_CLARAO = 0.22F;

    public static float raioRoda(float clarao) {
        // At full flash: 0.20 * (1 - 0.22) = 0.156 blocks.
        return RAIO_RODA * (1F - RECOLHE_CLARAO * clarao);
    }

    /**
     * Raio renderizável para a quantidade atual de slots. Uma peça isolada fica
     * centralizada.
     */
    public static float raioRoda(int slotsProprios, float clarao) {
        // With 0 or 1 slots the radius is 0.
        return slotsProprios <= 1 ? 0F : raioRoda(clarao);
    }

    /** Alcance lateral (px) do fantasma, crescendo com o clarão. */
    public static float lateralFantasmaPx(float clarao) {
        float meio = 3.3600001F;
        float margem = meio / 4F;
        // (3.36 + 0.84) * √0.5 ≈ 2.97. With no flash 3.2 + 2.97 ≈ 6.17 px; at full flash 2.496 +
        // 3.71 ≈ 6.21 px.
        return raioRoda(clarao) * 16F + (meio + margem) * (float) Math.sqrt(0.5D) * (1F + CRESCE_FANTASMA * clarao);
    }

    // === Amostra da espada =================================================

    public static final float AMOSTRA_ESPADA_PONTA_PX = 6.1F;
    public static final float AMOSTRA_ESPADA_COMPRIMENTO_PX = 5.2F;
    public static final float DESCIDA_AMOSTRA_ALMAS_PX = 2.8F;
    public static final float BALANCO_AMOSTRA = 0.01F;
    public static final float BALANCO_GIRO_AMOSTRA = 20F;
    public static final float GUARDA_NA_ESPADA = 0.77F;

    public static float meiaLarguraAmostraEspadaPx() {
        return 0.65F;
    }

    public static float pontaAmostraEspadaPx() {
        return 5.94F;
    }

    public static float guardaAmostraEspadaPx() {
        return 10.264F;
    }

    public static float centroAmostraEspadaPx() {
        return 8.7F;
    }

    /** Alfa da amostra: força + 0,2, limitado a 1. */
    public static float alfaAmostraEspada(boolean eixoTravado, float animacao) {
        // Since the strength is at most 0.97, alpha reaches 1 only when the strength is 0.80 or
        // more.
        return Math.min(1F, 0.20F + forcaAmostra(eixoTravado, animacao));
    }

    // === Idle da vitrine ===================================================

    public static final float ESCURO_FUNDO = 0.55F;
    public static final float CORTE_ALFA = 0.1F;

    /** Respiração idle entre 0 e 1. */
    public static float respira(float t) {
        // Period about 2π / 0.06 ≈ 105 ticks.
        return 0.5F + 0.5F * (float) Math.sin(t * 0.06F);
    }

    /** Força do fantasma: mais forte em rede e no clarão. */
    public static float forcaFantasma(boolean eixoTravado, float respira, float clarao) {
        float base = eixoTravado ? 0.30F + 0.18F * respira : 0.12F + 0.08F * respira;
        // Locked 0.30..0.48, unlocked 0.12..0.20; full flash adds 0.60 before the cap.
        return Math.min(1F, base + 0.60F * clarao);
    }

    /** Luz do altar: fora do clarão só acende em rede (0,22-0,30). */
    public static float forcaLuzAltar(boolean eixoTravado, float respira, float clarao) {
        float base = eixoTravado ? 0.22F + 0.08F * respira : 0F;
        return Math.min(1F, base + 0.50F * clarao);
    }

    /** Luz das brasas: tremor não periódico em torno de 0,42, mais forte no clarão. */
    public static float forcaLuzBrasas(float t, float clarao) {
        // The tremor stays within ±0.10, so 0.32..0.52 with no flash.
        float tremor = 0.06F * (float) Math.sin(t * 0.37F) + 0.04F * (float) Math.sin(t * 0.91F);
        return Math.min(1F, 0.42F + tremor + 0.35F * clarao);
    }

    /** Piso de luz de bloco dentro do altar em rede. */
    public static final int LUZ_DENTRO = 12;

    /**
     * Luz de bloco dentro do altar: fora de rede acompanha a luz de fora;
     * em rede nunca fica abaixo de {@link #LUZ_DENTRO}.
     */
    public static int luzDeBlocoDentro(int luzDeBlocoAcima, boolean eixoTravado) {
        return eixoTravado ? Math.max(luzDeBlocoAcima, LUZ_DENTRO) : luzDeBlocoAcima;
    }
}
