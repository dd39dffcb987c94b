package com.selrivio;

/**
 * Matemática pura da inclinação visual do jogador voando. Sem import de
 * net.minecraft: testável sem bootstrap.
 */
public final class PoseVooJogadorLogica {

    private PoseVooJogadorLogica() {}

    /** Inclinação parado no ar. */
    public static final double PAIRANDO = 4.0;
    /** Inclinação em cruzeiro pleno para a frente. */
    public static final double CRUZEIRO = 22.0;
    /** Inclinação andando para trás. */
    public static final double PARA_TRAS = -6.0;
    /** Inclinação de base com turbo. */
    public static final double TURBO = 55.0;
    /** Fator do ângulo de mergulho somado à inclinação do turbo. */
    public static final double MERGULHO = 0.5;
    public static final double TURBO_MIN = 35.0;
    public static final double TURBO_MAX = 75.0;
    /** Teto da cabeça ao compensar a inclinação. */
    public static final double CABECA_MIN = -60.0;

    /**
     * Inclinação alvo do corpo, em graus: o cruzeiro vem da velocidade à frente
     * e a propulsão do ângulo de mergulho; o turbo mistura os dois.
     */
    public static double inclinacaoAlvo(double frente, double horizontal,
                                        double vy, double turbo) {
        // velocidade à frente normalizada
        double k = frente / 0.7955;
        // k reaches 1 at frente 0.7955, and beyond that the value stays at CRUZEIRO. Example: k
        // 0.5 gives 4 + 18 × 0.5 = 13, and k -0.5 gives 4 - 10 × 0.5 = -1.
        double cruzeiro = k >= 0.0
                ? PAIRANDO + (CRUZEIRO - PAIRANDO) * Math.min(1.0, k)
                : PAIRANDO + (PARA_TRAS - PAIRANDO) * Math.min(1.0, -k);
        // A tiny positive x keeps the angle within ±90° even with no horizontal speed. Example: vy
        // -1 with horizontal 1 gives 45°, and 55 + 22.5 = 77.5 is clamped to 75.
        double inclinacaoDescida = Math.toDegrees(Math.atan2(-vy,
                Math.max(horizontal, 1e-6)));
        double turboAlvo = limitar(TURBO + 0.5 * inclinacaoDescida, TURBO_MIN, TURBO_MAX);
        // Example: cruzeiro 13 and turbo 0.5 give 13 + (75 - 13) × 0.5 = 44.
        return cruzeiro + (turboAlvo - cruzeiro) * limitar(turbo, 0.0, 1.0);
    }

    /**
     * Pitch da cabeça compensado pela inclinação do corpo, para o olhar seguir
     * a direção real. Não desce abaixo de CABECA_MIN (ou do próprio pitch, se
     * ele já estava abaixo).
     */
    public static double cabeca(double pitchNativo, double inclinacao) {
        // Examples with a tilt of 22: pitch 0 gives -22, pitch -50 gives -60, and pitch -70 stays
        // at -70.
        return Math.max(Math.min(pitchNativo, CABECA_MIN), pitchNativo - inclinacao);
    }

    /**
     * Reduz a velocidade da animação de andar conforme o peso do voo.
     */
    public static float andar(float andant, float peso) {
        // Example: peso 0.25 keeps 75% of the speed, and peso 1 or more stops the walk animation.
        return andant * (1.0f - (float) limitar(peso, 0.0, 1.0));
    }

    /** Eixo horizontal do giro, derivado do yaw do corpo. */
    public static double[] eixo(double yRotGraus) {
        double r = Math.toRadians(yRotGraus);
        // Unit length and perpendicular to the facing used in frente. Example: yaw 0 gives (1, 0,
        // 0), and yaw 90 gives (0, 0, 1).
        return new double[]{Math.cos(r), 0.0, Math.sin(r)};
    }

    /**
     * Gira um ponto do espaço do corpo em torno do pivô (0, PIVO * scale, 0),
     * pela fórmula de Rodrigues.
     */
    public static double[] inclinarPonto(double px, double py, double pz, double yRotGraus, double grausInclinacao, double scale) {
        double[] eixo = eixo(yRotGraus);
        double pivoY = PIVO * scale;
        // Shifted so the pivot is the origin, then shifted back in the result. A point at the
        // pivot does not move.
        double x = px, y = py - pivoY, z = pz;
        double rad = Math.toRadians(grausInclinacao);
        double c = Math.cos(rad), s = Math.sin(rad);
        double cx = eixo[1] * z - eixo[2] * y;
        double cy = eixo[2] * x - eixo[0] * z;
        double cz = eixo[0] * y - eixo[1] * x;
        double k = eixo[0] * x + eixo[1] * y + eixo[2] * z;
        return new double[]{
                x * c + cx * s + k * eixo[0] * (1 - c),
                pivoY + y * c + cy * s + k * eixo[1] * (1 - c),
                z * c + cz * s + k * eixo[2] * (1 - c)};
    }

    /**
     * Componente da velocidade horizontal na direção à frente do corpo.
     */
    public static double frente(double fx, double fz, double yRotGraus) {
        double r = Math.toRadians(yRotGraus);
        // Example: yaw 0 returns fz, and yaw 90 returns -fx.
        return -Math.sin(r) * fx + Math.cos(r) * fz;
    }

    /** Altura do pivô do giro (cintura), em escala do modelo. */
    public static final double PIVO = 0.9;
    public static final double PASSO_PESO = 0.2;
    public static final double SUAVE_INCLINACAO = 0.2;

    static double limitar(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
