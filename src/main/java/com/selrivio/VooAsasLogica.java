package com.selrivio;

/**
 * Lógica PURA de voo com asas: constantes e matemática.
 *
 * Aqui só existe matemática sem import de Minecraft nenhum, então roda em
 * qualquer lado, sem precisar de jogo aberto para testar.
 */
public final class VooAsasLogica {

    private VooAsasLogica() {}

    /**
     * MULT_VOO and MULT_TURBO scale this base: 0.43 × 1.85 = 0.7955 and 0.43 × 2.5 = 1.075,
     * matching the final speeds below.
     */
    public static final double VELOCIDADE_MOCHILA = 0.43;

    public static final double MULT_VOO = 1.85;

    public static final double MULT_TURBO = 2.5;

    /** Velocidades finais por tick do voo comum e do turbo. */
    public static final double VELOCIDADE_VOO = 0.7955;
    /**
     * Equal to VELOCIDADE_MOCHILA × MULT_TURBO; keep the products in sync if either factor
     * changes.
     */
    public static final double VELOCIDADE_TURBO = 1.0750;

    /**
     * Horizontal drag per tick; forcaPara and turbo both divide by it, so it must stay non-zero.
     */
    public static final double ATRITO_AR = 0.91;

    /** Força de voo padrão do vanilla. */
    public static final float FORCA_VANILLA = 0.05f;

    /**
     * CURVA_TURBO: fração da diferença até a velocidade da mira aplicada
     * por tick no turbo.
     */
    public static final double CURVA_TURBO = 0.30;

    /**
     * Freio horizontal por tick ao PAIRAR sem andar. 1.0 = preserva, sem
     * freio algum.
     */
    public static final double FREIO_PAIRAR = 0.80;

    /**
     * Atrito VERTICAL do voo — distinto de ATRITO_AR.
     */
    public static final double ATRITO_VERTICAL_VOO = 0.60;

    /**
     * Teto da MAGNITUDE da velocidade do turbo a cada tick.
     */
    public static final double TETO_TURBO = VELOCIDADE_TURBO * 1.25;

    /**
     * Duration in ticks of slow falling.
     */
    public static final int TICKS_QUEDA_LENTA = 40;

    public static final double ESCOLTA_MIN = 1.5;
    public static final double ESCOLTA_MAX = 64.0;
    /**
     * Limit on ticks stuck; the teleport fires once this is exceeded, so it fires on tick 61.
     */
    public static final int PRESO_MAX = 60;

    /** Ticks dentro-de-bloco a partir dos quais vem o teleporte de socorro. */
    public static final int DENTRO_MAX = 3;

    /**
     * Jump distance compared with distAlvo in partidaNoAr.
     */
    public static final double SALTO_DONO = 4.0;

    /** Altura acima dos olhos do dono do ponto de escolta. */
    public static final double ACIMA_OLHOS = 0.6;

    /* Puxão do destino: fração do erro de posição somada à velocidade
       desejada a cada tick. */
    public static final double PUXAO = 0.35;

    /* Fração da diferença até a velocidade desejada aplicada a cada tick. */
    public static final double SUAVE = 0.3;

    /** Distância lateral do ponto de escolta. */
    public static final double LADO = 1.5;
    /**
     * Base prediction error; it is also the per-tick owner displacement above which velocidadeDono
     * treats a move as a jump and returns zero.
     */
    public static final double PREVISAO_MAX = 4.0;

    /**
     * With 1.0 blocks per tick, the prediction limit is 4 + 1.0 × 6 = 10 blocks.
     */
    public static final double ATRASO_PING = 6.0;

    /**
     * Erro máximo aceito pela previsão; cresce com a velocidade.
     */
    public static double limitePrevisao(double velocidadePorTick) {
        // A negative speed is clamped to 0, so the limit is never below PREVISAO_MAX.
        return PREVISAO_MAX + Math.max(0, velocidadePorTick) * ATRASO_PING;
    }

    /**
     * A previsão só vale escoltando, para o próprio dono, e enquanto o erro
     * em relação ao servidor estiver dentro do limite.
     */
    public static boolean usarPrevisao(boolean escoltando, boolean souODono,
                                       double erroPosicao, double velocidadePorTick) {
        return escoltando && souODono
                && erroPosicao <= limitePrevisao(velocidadePorTick);
    }

    /** Resultados de partidaNoAr(). */
    public static final int PARTIDA_VOAR = 0;

    /**
     * These values are compared as plain ints; keep them distinct.
     */
    public static final int PARTIDA_SALTAR = 1;

    public static final int PARTIDA_CORRER = 2;

    /**
     * Decide como partir: chamado, voa até acabar a duração do chamado e
     * depois salta se o alvo estiver perto, senão corre; sem chamado, voa
     * enquanto o alvo estiver longe e houver tempo, senão salta.
     */
    public static int partidaNoAr(boolean chamado, int ticks, int durChamado, int durCorrer,
                                  double distAlvo, double distSalto) {
        if (chamado) {
            return ticks < durChamado ? PARTIDA_VOAR
                    : distAlvo <= distSalto ? PARTIDA_SALTAR : PARTIDA_CORRER;
        }
        // A non-NaN distance at or below distSalto jumps at once; otherwise flight lasts until
        // durCorrer runs out.
        return !(distAlvo <= distSalto) && ticks < durCorrer ? PARTIDA_VOAR : PARTIDA_SALTAR;
    }

    /**
     * Teleporta quando longe demais ou preso tempo demais.
     */
    public static boolean teleportar(double distancia, int ticksPreso) {
        // Both tests are strict: exactly 64 blocks or exactly 60 ticks does not teleport.
        return distancia > ESCOLTA_MAX || ticksPreso > PRESO_MAX;
    }

    /** Sobrecarga que também teleporta depois de DENTRO_MAX ticks dentro de bloco. */
    public static boolean teleportar(double distancia, int ticksPreso, int ticksDentro) {
        // Unlike ticksPreso, this test is inclusive: 3 ticks inside a block already teleport.
        return teleportar(distancia, ticksPreso) || ticksDentro >= DENTRO_MAX;
    }

    /** Yaw e pitch, em graus, que apontam na direção da velocidade. */
    public static float[] rotacaoDoMovimento(double[] velocidade) {
        double h = Math.sqrt(velocidade[0] * velocidade[0] + velocidade[2] * velocidade[2]);
        // Uses the same yaw convention as mira: velocity (0, 0, 1) gives yaw 0.
        float yaw = (float) Math.toDegrees(Math.atan2(-velocidade[0], velocidade[2]));
        // Negated so that upward motion yields a negative pitch, as in mira.
        float pitch = (float) -Math.toDegrees(Math.atan2(velocidade[1], h));
        return new float[] { yaw, pitch };
    }

    /** Deslocamento do dono no tick; zero sem posição anterior ou em saltos grandes. */
    public static double[] velocidadeDono(double[] posAntes, double[] posAgora) {
        if (posAntes == null) return new double[] { 0, 0, 0 };
        double[] d = {
                posAgora[0] - posAntes[0],
                posAgora[1] - posAntes[1],
                posAgora[2] - posAntes[2] };
        double m = Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
        // A jump over PREVISAO_MAX, such as a teleport, counts as standing still rather than as
        // speed.
        return m > PREVISAO_MAX ? new double[] { 0, 0, 0 } : d;
    }

    /** Posições a tentar no teleporte, em ordem: lados dos olhos, acima, atrás e os pés. */
    public static double[][] candidatosTeleporte(double olhoX, double olhoY, double olhoZ,
                                                 double pesX, double pesY, double pesZ,
                                                 float yawGraus) {
        double[] d = direita(yawGraus);
        double yaw = Math.toRadians(yawGraus);
        // Points opposite the facing direction given by mira at pitch 0.
        double[] tras = { Math.sin(yaw), 0, -Math.cos(yaw) };
        // The order is the try order; the owner's feet come last as the fallback.
        return new double[][] {
                { olhoX + d[0] * LADO, olhoY + ACIMA_OLHOS, olhoZ + d[2] * LADO },
                { olhoX - d[0] * LADO, olhoY + ACIMA_OLHOS, olhoZ - d[2] * LADO },
                { pesX, olhoY + 1.0, pesZ },
                { pesX + tras[0] * LADO, pesY + 0.2, pesZ + tras[2] * LADO },
                { pesX, pesY, pesZ } };
    }

    /**
     * Direita HORIZONTAL do CORPO: depende só do yaw, então o ponto de
     * escolta não desce junto quando o jogador olha pra baixo.
     */
    public static double[] direita(float yawCorpoGraus) {
        double y = Math.toRadians(yawCorpoGraus);
        // Yaw 0 gives (-1, 0, 0), so the escort point sits 1.5 blocks toward -X.
        return new double[] { -Math.cos(y), 0, -Math.sin(y) };
    }

    /**
     * Ponto de ESCOLTA: LADO blocos à direita do corpo e ACIMA_OLHOS acima
     * dos olhos.
     */
    public static double[] pontoEscolta(double olhoX, double olhoY, double olhoZ,
                                        float yawCorpoGraus) {
        double[] d = direita(yawCorpoGraus);
        return new double[] { olhoX + LADO * d[0], olhoY + ACIMA_OLHOS, olhoZ + LADO * d[2] };
    }

    /**
     * Velocidade efetiva a pedir agora (já inclui a vel. do dono).
     *
     * Desejada = vel. do dono + erro até o alvo × PUXAO; a velocidade atual
     * anda SUAVE da diferença até ela a cada tick.
     */
    public static double[] velocidadeEscolta(double[] vel, double[] velDono,
                                             double[] dragao, double[] alvo) {
        double[] efetiva = new double[3];
        for (int i = 0; i < 3; i++) {
            // Example: velocity and owner velocity 0 with target 10 blocks away gives desired 3.5,
            // effective 1.05.
            double desejada = velDono[i] + (alvo[i] - dragao[i]) * PUXAO;
            efetiva[i] = vel[i] + (desejada - vel[i]) * SUAVE;
        }
        // Teto: limita o módulo a VELOCIDADE_MAX_DRAGAO, preservando a direção.
        double m = Math.sqrt(efetiva[0] * efetiva[0] + efetiva[1] * efetiva[1] + efetiva[2] * efetiva[2]);
        // The cap of 1.6 keeps the direction; only the length is cut.
        if (m > VELOCIDADE_MAX_DRAGAO) {
            for (int i = 0; i < 3; i++) efetiva[i] = efetiva[i] * (VELOCIDADE_MAX_DRAGAO / m);
        }
        return efetiva;
    }

    public static final double VELOCIDADE_MAX_DRAGAO = 1.6;

    /** Vetor unitário da direção da mira, a partir de yaw e pitch em graus. */
    public static double[] mira(float yawGraus, float pitchGraus) {
        double yaw = Math.toRadians(yawGraus);
        double pitch = Math.toRadians(pitchGraus);
        double cp = Math.cos(pitch);
        // Unit length for any angles; pitch 90 points straight down (0, -1, 0).
        return new double[] { -Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp };
    }

    /**
     * Turbo: desfaz o atrito que o jogo vai aplicar, puxa a velocidade
     * CURVA_TURBO em direção à mira × VELOCIDADE_TURBO e limita a TETO_TURBO.
     */
    public static double[] turbo(double[] velocidade, double[] direcao) {
        // Divides out the drag the game applies next tick, so after drag the stored value is what
        // was computed here.
        double[] antes = { velocidade[0] / ATRITO_AR, velocidade[1] / ATRITO_VERTICAL_VOO, velocidade[2] / ATRITO_AR };
        double[] r = new double[3];
        for (int i = 0; i < 3; i++) {
            double vc = direcao[i] * VELOCIDADE_TURBO;
            r[i] = antes[i] + (vc - antes[i]) * CURVA_TURBO;
        }
        // The cap is 1.075 × 1.25 = 1.34375 per tick.
        return limitar(r, TETO_TURBO);
    }

    /** Reduz o vetor ao teto se ultrapassar, preservando a direção. */
    public static double[] limitar(double[] r, double teto) {
        double mag = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]);
        // The mag > 0 test avoids dividing by zero for a zero vector.
        if (mag > teto && mag > 0) {
            double f = teto / mag;
            for (int i = 0; i < 3; i++) r[i] = r[i] * f;
        }
        return r;
    }

    /**
     * Força de voo que resulta numa velocidade final alvo:
     * força = velocidade × (1 - ATRITO_AR) / ATRITO_AR.
     */
    public static float forcaPara(double velocidadeAlvo) {
        // Steady state where force equals lost speed: 0.7955 × 0.09 / 0.91 ≈ 0.0787.
        return (float) (velocidadeAlvo * (1.0 - ATRITO_AR) / ATRITO_AR);
    }

    public static float forcaVoo() {
        return forcaPara(VELOCIDADE_VOO);
    }

    /** Queda lenta só vale vivo, fora do chão, fora da água e sem poder voar. */
    public static boolean manterQuedaLenta(boolean noChao, boolean naAgua, boolean podeVoar,
                                           boolean vivo) {
        return vivo && !noChao && !naAgua && !podeVoar;
    }

    /**
     * Pairar: sem andar, freia a horizontal por FREIO_PAIRAR; sem subir nem
     * descer, zera o Y.
     */
    public static double[] pairar(double[] velocidade, boolean andando, boolean subindoOuDescendo) {
        // A factor of 1.0 while walking leaves horizontal speed untouched; otherwise it drops 20%
        // per tick.
        double f = andando ? 1.0 : FREIO_PAIRAR;
        return new double[] { velocidade[0] * f, subindoOuDescendo ? velocidade[1] : 0, velocidade[2] * f };
    }

    /** Escolta ativa com o dono voando fora do chão, entre ESCOLTA_MIN e ESCOLTA_MAX. */
    public static boolean escoltaAtiva(boolean donoNoChao, boolean donoVoando, double distancia) {
        // Both bounds are inclusive: 1.5 and 64 blocks still count as active.
        return !donoNoChao && donoVoando && distancia >= ESCOLTA_MIN && distancia <= ESCOLTA_MAX;
    }
}
