/*
 * Pure math for the arsenal's visuals: fixed timings and sizes, conversions between yaw/pitch and
 * direction vectors, and easing curves that turn ages in ticks into scales, alphas, radii and arm
 * angles. No game objects are touched, so each result depends only on the arguments and the
 * constants here. Several functions read a negative age as not started yet. Colours come from a
 * fixed three-tone palette per element, and tomFantasma derives a pale tint from its middle tone.
 */
package com.selrivio;

public final class ArsenalVisualLogica {

    private ArsenalVisualLogica() {}

    public static final float SUAVIZAR_MIRA = 0.45f;

    public static final int TICKS_ABRIR_PORTAL = 4;
    public static final int TICKS_FECHAR_PORTAL = 5;
    public static final float GIRO_ANEL = 4.0f;
    public static final float GIRO_MIOLO = -9.0f;
    public static final int QUADROS_ANEL = 8;
    public static final int TICKS_POR_QUADRO_ANEL = 2;
    public static final double PASSO_RASTRO = 0.35;
    public static final int MAX_PONTOS_RASTRO = 12;
    public static final int HISTORICO_FITA = 8;
    public static final int TICKS_TOQUE = 4;

    public static final double ALTURA_COLUNA = 9.0;

    public static final double ALTURA_FUNIL = 3.5;

    /**
     * Degrees in, unit vector out: yaw 0 and pitch 0 point along +z, and rotacaoPara converts
     * back.
     */
    public static double[] direcao(float yawGraus, float pitchGraus) {
        double y = Math.toRadians(yawGraus);
        double p = Math.toRadians(pitchGraus);
        double h = Math.cos(p);
        return new double[]{Math.sin(y) * h, Math.sin(p), Math.cos(y) * h};
    }

    public static float[] rotacaoPara(double dx, double dy, double dz) {
        double h = Math.sqrt(dx * dx + dz * dz);
        // A zero-length vector has no direction, so 0,0 is returned instead of atan2 results.
        if (h < 1.0e-9 && Math.abs(dy) < 1.0e-9) return new float[]{0f, 0f};
        // atan2(dx, dz) mirrors direcao: the vector (1,0,0) gives yaw 90.
        float yaw = (float) Math.toDegrees(Math.atan2(dx, dz));
        float pitch = (float) Math.toDegrees(Math.atan2(dy, h));
        return new float[]{yaw, pitch};
    }

    /**
     * Same as direcao with x and y negated, so positive pitch looks down and yaw 90 faces -x.
     */
    public static double[] olharDoJogador(float yawGraus, float pitchGraus) {
        double y = Math.toRadians(yawGraus);
        double p = Math.toRadians(pitchGraus);
        double h = Math.cos(p);
        return new double[]{-Math.sin(y) * h, -Math.sin(p), Math.cos(y) * h};
    }

    public static float diferencaAngulo(float de, float para) {
        // Java's % keeps the dividend's sign, so the two corrections fold the result into [-180,
        // 180): from 350 to 10 gives -340, then +360 = 20.
        float d = (para - de) % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    public static float aproximarAngulo(float de, float para, float fracao) {
        // fracao is clamped to 0..1, so the step takes the shorter way round and never overshoots.
        return de + diferencaAngulo(de, para) * Math.max(0f, Math.min(1f, fracao));
    }

    public static float aberturaPortal(float idade) {
        if (idade <= 0f) return 0f;
        // Back-out easing over TICKS_ABRIR_PORTAL ticks: with c = 1.9 the value is 0 at t = 0,
        // about 1.11 at t = 0.5, and settles at exactly 1, so the portal briefly overshoots.
        float t = Math.min(1f, idade / TICKS_ABRIR_PORTAL);
        float c = 1.9f;
        float u = t - 1f;
        return 1f + (c + 1f) * u * u * u + c * u * u;
    }

    public static float fechoPortal(float desde) {
        if (desde <= 0f) return 1f;
        float t = Math.min(1f, desde / TICKS_FECHAR_PORTAL);
        // Quadratic fade from 1 to 0: 2.5 ticks gives 0.25.
        return (1f - t) * (1f - t);
    }

    public static float escalaPortal(float idade, float desdeDisparo) {
        float e = aberturaPortal(idade);
        // A negative desdeDisparo means not fired yet, so only the opening curve applies.
        return desdeDisparo < 0f ? e : e * fechoPortal(desdeDisparo);
    }

    public static boolean portalVisivel(float desdeDisparo) {
        return desdeDisparo < TICKS_FECHAR_PORTAL;
    }

    public static int quadroDoAnel(float ticks) {
        // Two ticks per frame over 8 frames; floor plus the correction keeps negative ticks in
        // 0..7, e.g. -1 gives frame 7.
        int q = (int) Math.floor(ticks / TICKS_POR_QUADRO_ANEL) % QUADROS_ANEL;
        return q < 0 ? q + QUADROS_ANEL : q;
    }

    public static int pontosDoRastro(double distancia) {
        // The negated test also sends NaN to a single point.
        if (!(distancia > 0)) return 1;
        // One point per 0.35 blocks, rounded up and capped at 12: distance 1.0 gives ceil(2.86) =
        // 3.
        return (int) Math.max(1, Math.min(MAX_PONTOS_RASTRO, Math.ceil(distancia / PASSO_RASTRO)));
    }

    public static float larguraFita(int i, int n, float largura) {
        if (n <= 1) return largura;
        float t = (float) i / (n - 1);
        // Full width at i = 0 tapering to zero at the end, faster toward the tail: t = 0.5 gives
        // largura × 0.3375.
        return largura * (1f - t) * (0.35f + 0.65f * (1f - t));
    }

    public static float alfaFita(int i, int n) {
        if (n <= 1) return 1f;
        float t = (float) i / (n - 1);
        return (1f - t) * (1f - t);
    }

    public static double margemEspada(boolean gigante) {
        return gigante ? 3.4 : 1.2;
    }

    public static double margemProjetil(boolean colapso) {
        return colapso ? 4.125 : 0.9;
    }

    public static double[] margemEfeito(int tipo) {
        return switch (tipo) {
            case 0 -> new double[]{4.0, 0.5, 10.0};
            case 1 -> new double[]{9.0, 1.5, 4.5};
            default -> new double[]{1.2, 0.5, 1.5};
        };
    }

    public static int luzBrilho(int nivel) {
        // Level is clamped to 0..6; levels 0 and 1 give no light, so temBrilho is false for them.
        return switch (Math.max(0, Math.min(6, nivel))) {
            case 2 -> 5;
            case 3 -> 8;
            case 4 -> 11;
            case 5, 6 -> 15;
            default -> 0;
        };
    }

    public static boolean temBrilho(int nivel) {
        return luzBrilho(nivel) > 0;
    }

    public static boolean brilhoAnimado(int nivel) {
        // Not clamped, so any level above 6 also animates.
        return nivel >= 5;
    }

    public static float limiarEnergia(int nivel) {
        // Levels 0 and 1 give 2.0, above every other case; the threshold falls as level rises.
        return switch (Math.max(0, Math.min(6, nivel))) {
            case 2 -> 0.80f;
            case 3 -> 0.64f;
            case 4 -> 0.50f;
            case 5, 6 -> 0.34f;
            default -> 2.0f;
        };
    }

    public static float progressoCanalizar(float ticksUsando, int carga) {
        // Zero during the first TICKS_TOQUE ticks, then smoothstep over carga - 4 ticks (at least
        // 1): carga 24 and 14 ticks gives t = 0.5, result 0.5.
        if (ticksUsando <= TICKS_TOQUE) return 0f;
        float t = (ticksUsando - TICKS_TOQUE) / Math.max(1f, carga - TICKS_TOQUE);
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    public static float bracoCanalizar(float progresso, float cabecaXRot) {
        // Head pitch is clamped to ±0.8 around -π/2, then progress blends linearly to the fixed
        // -2.62 raised angle.
        float apontar = -(float) Math.PI / 2f + Math.max(-0.8f, Math.min(0.8f, cabecaXRot));
        float erguido = -2.62f;
        return apontar + (erguido - apontar) * progresso;
    }

    public static float aberturaBraco(float progresso) {
        return 0.12f + 0.20f * progresso;
    }

    public static float tremorCajado(float ticksUsando, int carga) {
        float u = ticksUsando / Math.max(1f, carga);
        if (u < 0.7f) return 0f;
        // No tremor below 70% of carga; it ramps from 0.004 to 0.014 up to full charge, then drops
        // back to 0.004.
        if (u < 1f) return 0.004f + 0.010f * (u - 0.7f) / 0.3f;
        return 0.004f;
    }

    public static double raioAnelCarga(float u) {
        u = Math.max(0f, Math.min(1f, u));
        // Shrinks linearly from 0.67 at u = 0 to 0.12 at u = 1.
        return 0.55 * (1.0 - u) + 0.12;
    }

    public static float pulsoColapso(float ticks) {
        return 1.0f + 0.06f * (float) Math.sin(ticks * 0.6);
    }

    public static float alfaEfeito(float idade, float duracao, float entra, float sai) {
        // Zero outside 0..duracao; inside, the lower of the fade-in and fade-out ramps wins, and a
        // non-positive ramp length turns that ramp off.
        if (idade < 0f || idade > duracao) return 0f;
        float entrada = entra > 0f ? Math.min(1f, idade / entra) : 1f;
        float saida = sai > 0f ? Math.min(1f, (duracao - idade) / sai) : 1f;
        return Math.max(0f, Math.min(entrada, saida));
    }

    public static float raioColuna(float desdeErupcao, float duracaoColuna) {
        if (desdeErupcao < 0f) return 0f;
        // Eases out from 0.60 to 1.25 over 6 ticks, then in the column's last 8 ticks shrinks
        // linearly to no less than 15% of that.
        float abre = Math.min(1f, desdeErupcao / 6f);
        float r = 0.60f + 0.65f * (1f - (1f - abre) * (1f - abre));
        float fim = duracaoColuna - desdeErupcao;
        if (fim < 8f) r *= Math.max(0.15f, fim / 8f);
        return r;
    }

    public static double raioOnda(float desde, double raioMax) {
        if (desde < 0f) return 0.0;
        float t = Math.min(1f, desde / 10f);
        // Quadratic ease-out reaching raioMax after 10 ticks: 5 ticks gives 0.75 × raioMax.
        return raioMax * (1f - (1f - t) * (1f - t));
    }

    public static boolean somDoReparo(long tick) {
        // floorMod keeps negative ticks in 0..59, so this is true for the first 20 of every 60
        // ticks.
        return Math.floorMod(tick, 60) < 20;
    }

    public static int pontosDoCorte(double distancia) {
        // One point per half block, never fewer than 2 nor more than 40.
        return (int) Math.max(2.0, Math.min(40.0, Math.ceil(distancia / 0.5)));
    }

    // Três tons por elemento, em ordem fixa.
    public static int[] paleta(ArsenalLogica.Elemento elemento) {
        return switch (elemento) {
            case FOGUX -> new int[]{0xFFF2C0, 0xFF8A2A, 0xFF3010};
            case AGUIX -> new int[]{0xE8FDFF, 0x48D8FF, 0x1A6CFF};
            case VAPORIS -> new int[]{0xFFFFFF, 0xC8D2DC, 0x7C8A9A};
            default -> new int[]{0xF0E6FF, 0xB08CFF, 0x6A3CD8};
        };
    }

    public static float[] tomFantasma(ArsenalLogica.Elemento elemento) {
        // Each channel of the middle tone is mixed 45% with 55% white: a zero channel becomes 0.55
        // and a full one 1.0.
        int cor = paleta(elemento)[1];

        float r = ((cor >> 16) & 0xFF) / 255f;
        float g = ((cor >> 8) & 0xFF) / 255f;
        float b = (cor & 0xFF) / 255f;
        return new float[]{0.55f + 0.45f * r, 0.55f + 0.45f * g, 0.55f + 0.45f * b};
    }
}
