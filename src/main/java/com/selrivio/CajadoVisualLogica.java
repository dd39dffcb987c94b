package com.selrivio;

/**
 * Matemática pura das animações do cajado (sem dependências do Minecraft).
 */
public final class CajadoVisualLogica {
    private CajadoVisualLogica() {}

    // ---- Ondulação no cristal e nas fitas ----
    /**
     * Deslocamento radial de uma faixa de ondulação.
     * posicao: 0 (boca do cristal, fixa) → 1 (ponta, mais solta).
     * angulo: posição ao redor da forja (0..2π). tempo: idade animada.
     */
    public static float ondulacao(float posicao, double angulo, float tempo) {
        // Weights 0.60 and 0.40 add to 1, so the wave stays in [-1, 1]. The scale factor keeps the
        // result there as well.
        double onda = 0.60 * Math.sin(angulo * 5.0 + posicao * 6.5 - tempo * 0.31)
                + 0.40 * Math.sin(angulo * 3.0 - posicao * 9.0 + tempo * 0.53);
        // The clamped position gives a factor from 0.35 to 1. The mouth (posicao 0) still moves,
        // at 35% amplitude.
        double enverga = 0.35 + 0.65 * Math.max(0f, Math.min(1f, posicao)); // ponta balança mais
        return (float) (onda * enverga);
    }

    /** Opacidade da parede: base que cai com a fração × fade suave (smoothstep) acima de {@code fade}. */
    public static float alfaParede(float fracao, float fade) {
        fracao = Math.max(0f, Math.min(1f, fracao));
        float base = 1f - 0.45f * fracao;
        // The fade >= 1 guard stops the next line dividing by zero. Past this point u is in (0,
        // 1], and fracao 1 always gives 0.
        if (fracao <= fade || fade >= 1f) return base;
        // Example: fade 0.5, fracao 0.75 gives base 0.6625, u 0.5, smoothstep 0.5, alpha about
        // 0.33.
        float u = (fracao - fade) / (1f - fade);
        return base * (1f - (u * u * (3f - 2f * u)));
    }

    /** Andares ao redor da forja. */
    public static final int ANDARES_PAREDE = 8;

    public static final float RAIO_NUCLEO_FOGO = 0.46f;
    public static final float RAIO_NUCLEO_AGUA = 0.42f;
    /** Amplitude da órbita dos núcleos dentro da esfera. */
    public static final float ORBITA_NUCLEOS = 0.30f;
    /** Velocidade angular da órbita (radianos por unidade de tempo). */
    public static final float GIRO_NUCLEOS = 0.25f;

    /** Posição de um núcleo na órbita. */
    public static float[] orbitaNucleos(float tempo) {
        double angulo = tempo * GIRO_NUCLEOS;
        // y and z both use sin, so the path is a tilted ellipse. The semi-axes are 0.30 (x), 0.12
        // (y) and 0.276 (z).
        return new float[] {
                (float) Math.cos(angulo) * ORBITA_NUCLEOS,
                (float) Math.sin(angulo) * ORBITA_NUCLEOS * 0.4f,
                (float) Math.sin(angulo) * ORBITA_NUCLEOS * 0.92f
        };
    }

    // ---- Fusos do jato e fios que os atravessam ----
    /** Perfil do fuso do jato. */
    public static final float[][] FUSO_JATO = {
            {-1.90f, 0.030f, 0.00f},
            {-1.15f, 0.150f, 0.55f},
            {-0.35f, 0.210f, 0.85f},
            { 0.30f, 0.120f, 0.70f},
    };

    /** Perfil dos fios que atravessam o jato. */
    public static final float[][] FIO_JATO = {
            {-1.55f, 0.005f, 0.00f},
            {-0.95f, 0.045f, 0.50f},
            {-0.30f, 0.080f, 0.95f},
            { 0.25f, 0.070f, 0.95f},
    };

    /** Velocidade das faíscas durante a carga. */
    public static final double VELOCIDADE_FAISCA_CARGA = 0.14;
    /** Pico do flash branco da liberação. */
    public static final float CLARAO_DISPARO = 0.7f;

    /** FOV da mão. */
    public static final double FOV_MAO = 70.0;
    public static final float[] CRISTAL_MODELO = {0.70f, 0.70f, 0.50f};
    /** Leque das faíscas na tela 1p: de −120° a +140°. */
    public static final double LEQUE_1P_DE = -120.0;
    public static final double LEQUE_1P_ATE = 140.0;
    /** Número máximo de faíscas da mão. */
    public static final int FAISCAS_MAO = 10;
    public static final float VIDA_FAISCA_MAO = 9.0f; // duração do ciclo de uma faísca
    public static final float ORIGEM_FAISCA_MAO = 0.30f; // distância inicial da faísca ao centro

    /** Posição do cristal na tela 1p (0 → 0,69;−0,08 … 1 → 0,61;+0,13). */
    public static double[] cristalNaTela1p(float progresso) {
        double p = Math.max(0f, Math.min(1f, progresso));
        // Example: progresso 0.5 gives (0.65, 0.025).
        return new double[] { 0.69 - 0.08 * p, -0.08 + 0.21 * p };
    }

    private static float limitar(float u) { return Math.max(0f, Math.min(1f, u)); }
    /** Carga normalizada (0..1) a partir do tempo de uso. */
    public static float entradaMao(float tempoUsado) {
        // Stays 0 until tempoUsado 4 and reaches 1 at 10. For example, 7 gives 0.5.
        return limitar((tempoUsado - 4f) / 6f);
    }
    /** Raio do núcleo da mão: 0.05 → 0.09 com a carga. */
    public static float raioNucleoMao(float u) { return 0.05f + 0.04f * limitar(u); }
    public static float raioHaloMao(float u) { return 0.12f + 0.08f * limitar(u); }
    /** Raio do anel orbital: amplo no início, aperta com a carga. */
    public static float raioAnelMao(float u) { return 0.30f - 0.13f * limitar(u); }

    /** Ângulo (rad, tela 1p) de uma faísca dentro do leque, para fração 0..1. */
    public static double anguloLeque1p(double fracao) {
        fracao = Math.max(0.0, Math.min(1.0, fracao));
        // Repeats LEQUE_1P_DE and LEQUE_1P_ATE as literals, so change them together. Fraction 0.5
        // gives 10°.
        double graus = -120.0 + (140.0 - (-120.0)) * fracao;
        return Math.toRadians(graus);
    }

    /** Rastro curto da faísca da mão. */
    public static final float[][] CAUDA_FAISCA_MAO = {
            {0.00f, 1.00f, 1.00f},
            {0.07f, 0.55f, 0.80f},
            {0.14f, 0.25f, 0.62f},
    };
    public static final float ESCALA_CUPULA = 4.0f;
    public static final float RAIO_CUPULA = 0.8f;
    public static final float ALTURA_FEIXE_CUPULA = 8f; // altura máxima do feixe da cúpula

    /** Faísca k da mão: [x, y, alfa, raio], ou null quando não está visível. */
    public static float[] faiscaNaMao(int k, float tempoUsado, float u, float vistaDiscreta) {
        u = limitar(u);
        // Visible count is 4 + round(6u). For example, u 0.5 gives 7 sparks, and k from 7 upward
        // returns null.
        if (k < 0 || k >= 4 + Math.round(6f * u)) return null;          // mínimo 4, máximo 10 com a carga
        // 9 repeats VIDA_FAISCA_MAO, and k/10 staggers the 10 sparks of FAISCAS_MAO across one
        // cycle.
        float corrido = tempoUsado / 9f + k / 10f;                       // ciclos defasados por faísca
        // vistaDiscreta moves the phase back. Any f outside (0, 1) hides the spark, so
        // vistaDiscreta >= 1 hides every spark.
        int ciclo = (int) Math.floor(corrido); float f = corrido - ciclo - vistaDiscreta;
        if (f <= 0 || f >= 1) return null;
        // The same (k, ciclo) always gives the same value. A spark keeps its angle through a cycle
        // and jumps only when a new cycle starts.
        double s = sorteio(k, ciclo);                                         // fixo dentro do ciclo
        // Drifts up to 0.6 rad over its life. Sparks in the lower half of the draw turn one way,
        // the upper half the other.
        double angulo = anguloLeque1p(s) + f * 0.6 * (s < 0.5 ? 1 : -1);
        // Moves inward, from 0.32 at f 0 to 0.02 at f 1.
        float r = 0.02f + 0.30f * (float) Math.pow(1f - f, 1.4);
        // Fades in over the first 20% of the cycle and out over the last 15%. The result is scaled
        // by 0.45 to 1 with charge.
        float alfa = Math.min(1f, f / 0.2f) * Math.min(1f, (1f - f) / 0.15f) * (0.45f + 0.55f * u);
        float raio = 0.022f + 0.012f * (1f - f);
        return new float[]{(float) Math.cos(angulo) * r, (float) Math.sin(angulo) * r, alfa, raio};
    }

    /** sorteio [0,1) determinístico por (faísca, ciclo). */
    private static double sorteio(int k, int ciclo) {
        double x = Math.sin(k * 12.9898 + ciclo * 78.233) * 43758.5453;
        return x - Math.floor(x);
    }

    /** Brilho residual da mão (7 unidades de tempo): [escala, alfa]. */
    public static float[] estaloMao(float desde) {
        // Outside [0, 7) the result is always {0, 0}.
        if (desde < 0 || desde >= 7) return new float[] {0f, 0f};
        float u = desde / 7f;
        float e = 1f - (1f - u) * (1f - u);
        // Example: desde 3.5 gives u 0.5, e 0.75, scale 0.225, alpha 0.25.
        return new float[] {0.06f + 0.22f * e, (1f - u) * (1f - u)};
    }

    /** Ponto 3D (direita, cima, frente) → coordenada normalizada na tela por projeção em perspectiva. */
    public static double[] naTela(double direita, double cima, double frente, double fovGraus, double aspecto) {
        // Needs frente > 0. At 0 the division gives infinity or NaN, and negative values mirror
        // the point.
        double tg = Math.tan(Math.toRadians(fovGraus) / 2.0);
        return new double[] { direita / (frente * tg * aspecto), cima / (frente * tg) };
    }

    /** Raio da cúpula vs idade: começa em 35% do alcance e abre até o alcance (+6% no fim). */
    public static float raioCupula(float idade, float alcance) {
        if (idade <= 0f) return 0f;
        // The ease reaches 1 at idade 5. Example: idade 2.5 gives e 0.5 and ease 0.8375. The extra
        // 6% is reached fully at idade 14.
        float e = Math.min(1f, idade / 5f); float ease = 0.35f + 0.65f * (1f - (1f - e) * (1f - e));
        return alcance * ease * (1f + 0.06f * Math.min(1f, idade / 14f));
    }

    /** Alfa da cúpula (0..1) vs idade. */
    public static float alfaCupula(float idade) {
        if (idade <= 0f || idade >= 14f) return 0f;
        // Linear fade-in over the first unit, full until 4, then a quadratic fall to 0 at 14.
        if (idade < 1f) return idade;
        if (idade <= 4f) return 1f;
        float t = (idade - 4f) / 10f;
        return (1f - t) * (1f - t);
    }

    /** Feixe da cúpula: [altura 0..ALTURA_FEIXE_CUPULA, alfa]. Sobe, mantém, dissipa. */
    public static float[] feixeCupula(float idade) {
        if (idade <= 0f || idade >= 7f) return new float[] {0f, 0f};
        float subida = Math.min(1f, idade / 2f);
        // Rises over 2 units, then the alpha falls linearly from 1 at idade 2 to 0 at idade 7.
        float h = ALTURA_FEIXE_CUPULA * subida; float a = idade <= 2f ? 1f : 1f - (idade - 2f) / 5f;
        return new float[] {h, a};
    }

    /** Anel que sobe pela cúpula (altura 0→0.85).
     *  Retorna [altura, raio do anel na esfera unitária, alfa]. */
    public static float[] anelSobeCupula(float idade, float syncU) {
        float tempo = 2f; float lapsoRemonte = 9f;
        // Starts at idade 2 + syncU and lasts 9 units.
        float uF = (idade - tempo - syncU) / lapsoRemonte;
        if (uF <= 0f || uF >= 1f) return new float[] {0f, 0f, 0f};
        float u = 0.85f * (1f - (1f - uF) * (1f - uF));      // ease-out
        // u never passes 0.85, so the radius stays at or above about 0.527.
        float rAnel = (float) Math.sqrt(Math.max(0.0, 1.0 - u * u));                   // raio da esfera a esta altura
        float a = Math.min(1f, uF / 0.15f) * (1f - uF);
        return new float[] {u, rAnel, a};
    }

    /** Afastamento à frente da câmera do clarão, conforme a distância até a câmera. */
    public static float avancoClarao(float distCristalCamera) {
        // Example: distance 2 gives 0.9. The 1.6 cap is reached at about 3.56.
        return Math.max(0f, Math.min(1.6f, 0.45f * distCristalCamera));
    }
}
