package com.selrivio;

import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Números da coreografia das transições de estado do dragão: onde ele está no arco, a curva de
 * velocidade e a escala em cada instante. Tudo depende só de
 * {@link DragaoCompanheiroEntity#estado()}, do tempo no estado e do jogador alvo.
 */
public final class TransicaoDragao {
    /**
     * Índices dos estados de transição.
     */
    public static final byte NORMAL = 0;
    public static final byte SURGIR_COSTAS = 1;
    public static final byte SURGIR_OMBRO = 2;
    public static final byte SURGIR_LANCADO = 3;
    public static final byte PARTIR_CHAMADO = 4;
    public static final byte PARTIR_CORRER = 5;
    public static final byte PARTIR_SALTO = 6;
    public static final byte PARTIR_SALTO_OMBRO = 7;
    public static final byte DESMAIANDO = 8;
    public static final byte DORMINDO = 9;

    private TransicaoDragao() {
    }

    private static final String[] NOMES = {
            "normal", "surgir_costas", "surgir_ombro", "surgir_lancado",
            "partir_chamado", "partir_correr", "partir_salto", "partir_salto_ombro",
            "desmaiando", "dormindo"
    };
    private static final int[] DURACOES = {0, 20, 18, 18, 4, 24, 14, 14, 30, 0};
    public static final int PARTIDA_MAX = 42;
    public static final int TETO_FANTASMA = 60;
    public static final double ALCANCE_CENA = 16.0;
    public static final double DIST_SALTO = 2.2;
    public static final double VELOCIDADE_CORRER = 1.6;
    public static final int ORIGEM_AUTO = 0;
    public static final int ORIGEM_COSTAS = 1;
    public static final int ORIGEM_OMBRO = 2;
    public static final int ORIGEM_LANCADO = 3;
    public static final float ESCALA_OMBRO = 0.5625f;
    public static final float ESCALA_BOLA = 0.55f;
    public static final float ESCALA_BOLA_SALTO = 0.72f;
    public static final float ESCALA_BOLA_CHEGA = 0.95f;

    /**
     * Quantidade de estados.
     */
    public static int quantos() {
        return NOMES.length;
    }

    /**
     * A duração em tics de cada estado.
     */
    public static int duracao(byte estado) {
        // Unknown or negative states have a duration of 0, as do NORMAL and DORMINDO.
        return estado >= 0 && estado < DURACOES.length ? DURACOES[estado] : 0;
    }

    /**
     * Estados de partida e o desmaio, em que o dragão é fantasma.
     */
    public static boolean ehFantasma(byte estado) {
        // The range 4..8 depends on the order of the indices. Adding a state between them changes
        // which states are ghostly.
        return estado >= PARTIR_CHAMADO && estado <= DESMAIANDO;
    }

    /**
     * Tic do estado em que a mochila é escondida, ou -1 se o estado não a esconde.
     */
    public static int escondeMochila(byte estado) {
        return switch (estado) {
            case PARTIR_CHAMADO -> PARTIDA_MAX;
            // The backpack is hidden when the run plus the jump ends: 24 + 14 = 38 tics after the
            // start of the run.
            case PARTIR_CORRER -> duracao(PARTIR_CORRER) + duracao(PARTIR_SALTO);
            case PARTIR_SALTO,
                 PARTIR_SALTO_OMBRO,
                 DESMAIANDO -> duracao(estado);
            default -> -1;
        };
    }

    public static boolean ehSurgir(byte estado) {
        return estado >= SURGIR_COSTAS && estado <= SURGIR_LANCADO;
    }

    public static String nome(byte estado) {
        // Indices outside the table are returned as "?" plus the number, without throwing an
        // exception.
        return estado >= 0 && estado < NOMES.length ? NOMES[estado] : "?" + estado;
    }

    public static byte porNome(String nome) {
        // Spaces and case are ignored. An unknown name returns -1, which is not a valid state.
        String n = nome.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < NOMES.length; i++) {
            if (NOMES[i].equals(n)) return (byte) i;
        }
        return -1;
    }

    public static String[] nomes() {
        // A copy is returned so the caller cannot change the internal table.
        return NOMES.clone();
    }

    public static float clamp01(float x) {
        return x < 0f ? 0f : (x > 1f ? 1f : x);
    }

    /**
     * Suavização de Hermite: 0 até {@code a}, 1 depois de {@code b}, com início e fim em repouso.
     */
    public static float suave(float a, float b, float x) {
        float t = clamp01((x - a) / (b - a));
        return t * t * (3f - 2f * t);
    }

    /**
     * Easing senoidal: começa e termina devagar.
     */
    public static float easeInOutSine(float u) {
        u = clamp01(u);
        return (float) (-(Math.cos(Math.PI * u) - 1.0) / 2.0);
    }

    public static float easeInCubic(float u) {
        u = clamp01(u);
        return u * u * u;
    }

    /**
     * Easing que passa um pouco do fim e volta.
     */
    public static float easeOutBack(float u) {
        u = clamp01(u);
        // With these constants the curve goes beyond 1 (about 1.1) near the middle and returns to
        // exactly 1 at u = 1.
        float c1 = 1.70158f, c3 = c1 + 1f;
        float v = u - 1f;
        return 1f + c3 * v * v * v + c1 * v * v;
    }

    // ----- figura do arco do dragão -----

    /**
     * Altura do arco conforme a distância: baixo se está perto, mais alto se está longe.
     */
    public static double altura(double dist) {
        // Examples: distance 0 gives 0.35, distance 5 gives 0.95, and from about 7.1 onward the
        // height stays at 1.2.
        return Mth.clamp(0.35 + dist * 0.12, 0.35, 1.2);
    }

    /**
     * Interpolação com arco parabólico: linear, levantando {@code altura} no meio. Em {@code u=0}
     * e {@code u=1} cai exatamente em {@code de} e {@code para}.
     */
    public static Vec3 arco(Vec3 de, Vec3 para, double u, double altura) {
        double x = Mth.lerp(u, de.x, para.x);
        // 4·h·u·(1-u) is zero at both ends and equals h at u = 0.5. With h = 1, at u = 0.25 it
        // adds 0.75 to the height.
        double y = Mth.lerp(u, de.y, para.y) + 4.0 * altura * u * (1.0 - u);
        double z = Mth.lerp(u, de.z, para.z);
        return new Vec3(x, y, z);
    }

    // ----- arco explícito: onde o dragão está em cada instante da troca -----

    /**
     * Tic em que o arco começa, ou -1 se o estado não tem arco.
     */
    public static float inicioArco(byte estado) {
        return switch (estado) {
            case SURGIR_OMBRO, SURGIR_COSTAS -> 3f;
            case SURGIR_LANCADO -> 2f;
            case PARTIR_SALTO, PARTIR_SALTO_OMBRO -> 4f;
            default -> -1f;
        };
    }

    /**
     * Tic em que o arco acaba, ou -1 se o estado não tem arco.
     */
    public static float fimArco(byte estado) {
        return switch (estado) {
            case SURGIR_OMBRO -> 11f;
            case SURGIR_COSTAS, SURGIR_LANCADO -> 10f;
            case PARTIR_SALTO -> 13f;
            case PARTIR_SALTO_OMBRO -> 14f;
            default -> -1f;
        };
    }

    /**
     * Progresso linear {@code [0,1]} ao longo do arco a partir do tempo no estado.
     */
    public static float uLinear(byte estado, float t) {
        float a = inicioArco(estado), b = fimArco(estado);
        if (a < 0f) return 0f;
        // Example: SURGIR_OMBRO (3 to 11) at t = 7 gives u = 0.5. Before the start it gives 0 and
        // after the end it gives 1.
        return clamp01((t - a) / (b - a));
    }

    /**
     * Progresso ao longo do arco com a curva de velocidade de cada estado.
     */
    public static float uArco(byte estado, float t) {
        float u = uLinear(estado, t);
        return switch (estado) {
            case SURGIR_COSTAS -> 1f - (float) Math.pow(1f - u, 1.4); // sai rápido e desacelera
            case SURGIR_OMBRO -> impulsoOmbro(u);
            case PARTIR_SALTO -> (float) Math.pow(u, 1.3);  // acelera para fora
            case PARTIR_SALTO_OMBRO -> pousoPassaro(u);
            default -> u;
        };
    }

    /**
     * Curva do {@link #SURGIR_OMBRO}: nos primeiros 30% do arco um impulso suave que se encaixa
     * na curva de desaceleração do resto.
     */
    static float impulsoOmbro(float u) {
        final float p = 0.3f;
        if (u >= p) return 1f - (float) Math.pow(1f - u, 1.15);
        float fa = 1f - (float) Math.pow(1f - p, 1.15);     // valor da curva em p
        float ma = 1.15f * (float) Math.pow(1f - p, 0.15); // sua derivada, casando a inclinação
        float s = u / p;
        float s2 = s * s, s3 = s2 * s;
        return (3f * s2 - 2f * s3) * fa + (s3 - s2) * p * ma;
    }

    /**
     * Curva do {@link #PARTIR_SALTO_OMBRO}: avança reto e depois pousa como um passarinho.
     */
    static float pousoPassaro(float u) {
        final float b = 0.6f, e = 0.3f;
        // k makes the straight part and the landing curve meet with the same slope. The landing
        // slope at w = 0 is (1 - 0.6k)·1.7/0.4, and setting it equal to k gives k = 4.25/3.55 ≈
        // 1.197183. Changing b or the 1.7/0.7 factors requires recomputing k.
        final float k = 1.197183f;
        if (u <= b) return u * k;
        float w = (u - b) / (1f - b);
        // g goes from 0 to 1 with slope 1.7 at the start and 0.3 at the end, so the final approach
        // to the shoulder slows down without stopping abruptly.
        float g = 1.7f * w - 0.7f * w * w;
        return b * k + (1f - b * k) * g;
    }

    /**
     * Yaw do corpo do jogador, interpolado no quadro.
     */
    private static float corpoYaw(Player p, float parcial) {
        return Mth.rotLerp(parcial, p.yBodyRotO, p.yBodyRot);
    }

    /**
     * Ponto nas costas do jogador.
     */
    public static Vec3 costas(Player p, float parcial) {
        Vec3 frente = Vec3.directionFromRotation(0f, corpoYaw(p, parcial)); // horizontal, unitário
        return p.getPosition(parcial).add(
                -frente.x * 0.32, p.isCrouching() ? 0.95 : 1.15, -frente.z * 0.32);
    }

    /**
     * Ponto nas costas usado pelos arcos, um pouco mais baixo que {@link #costas}.
     */
    public static Vec3 costasArco(Player p, float parcial) {
        Vec3 frente = Vec3.directionFromRotation(0f, corpoYaw(p, parcial));
        return p.getPosition(parcial).add(
                -frente.x * 0.27, p.isCrouching() ? 0.7 : 0.95, -frente.z * 0.27);
    }

    /**
     * Ponto no ombro do jogador.
     */
    public static Vec3 ombro(Player p, float parcial) {
        float yaw = corpoYaw(p, parcial);
        Vec3 lado = Vec3.directionFromRotation(0f, yaw - 90f).scale(0.352);
        Vec3 frente = Vec3.directionFromRotation(0f, yaw).scale(-0.023);
        return p.getPosition(parcial).add(
                lado.x + frente.x, p.isCrouching() ? 1.1 : 1.41, lado.z + frente.z);
    }

    /**
     * Posição aproximada da mão principal do jogador.
     */
    public static Vec3 mao(Player p, float parcial) {
        float lado = p.getMainArm() == HumanoidArm.RIGHT ? 90f : -90f;
        Vec3 l = Vec3.directionFromRotation(0f, corpoYaw(p, parcial) + lado);
        return p.getEyePosition(parcial).add(l.x * 0.35, -0.4, l.z * 0.35);
    }

    /**
     * A mão no gesto de lançar do {@link #SURGIR_LANCADO}: recua o braço e o gira para a frente
     * até soltar no início do arco.
     */
    public static Vec3 maoLancar(Player p, float parcial, float t) {
        float yaw = corpoYaw(p, parcial);
        float lado = p.getMainArm() == HumanoidArm.RIGHT ? 90f : -90f;
        Vec3 l = Vec3.directionFromRotation(0f, yaw + lado);
        Vec3 f = Vec3.directionFromRotation(0f, yaw);
        Vec3 ombroLanca = p.getEyePosition(parcial).add(l.x * 0.33, -0.28, l.z * 0.33);

        float solta = inicioArco(SURGIR_LANCADO);
        float a;
        // Up to tick 0.8 the arm pulls back to -0.35 rad. From there it accelerates quadratically
        // to 1 rad at the release tick (2), moving along a radius of 0.62 from the throwing
        // shoulder.
        if (t < 0.8f) {
            a = -0.35f * suave(0f, 0.8f, t);
        } else {
            float v = clamp01((t - 0.8f) / (solta - 0.8f));
            a = Mth.lerp(v * v, -0.35f, 1f);
        }
        double fr = Math.sin(a) * 0.62, dn = Math.cos(a) * 0.62;
        return ombroLanca.add(f.x * fr, -dn, f.z * fr);
    }

    // ----- cálculo da posição no arco -----

    /**
     * Posição do dragão no arco da transição, ou {@code null} fora dele.
     */
    @Nullable
    public static Vec3 pontoDoArco(DragaoCompanheiroEntity e, float parcial) {
        return pontoDoArco(e, parcial, e.ticksNoEstado(parcial));
    }

    /**
     * Posição do dragão no arco da transição no tempo {@code t}, ou {@code null} fora dele.
     */
    @Nullable
    public static Vec3 pontoDoArco(DragaoCompanheiroEntity e, float parcial, float t) {
        byte est = e.estado();
        // Only the jump and surge states have a position of their own. PARTIR_CHAMADO and
        // PARTIR_CORRER return null like the others, so the caller keeps the entity's normal
        // position.
        if (est < SURGIR_COSTAS || est > PARTIR_SALTO_OMBRO || est == PARTIR_CHAMADO || est == PARTIR_CORRER) return null;
        Player a = e.alvoTransicao();
        if (a == null) return null;
        Vec3 aqui = e.getPosition(parcial);
        float ini = inicioArco(est), fim = fimArco(est);
        switch (est) {
            case SURGIR_OMBRO, SURGIR_COSTAS -> {
                Vec3 de = est == SURGIR_COSTAS ? costasArco(a, parcial) : ombro(a, parcial);
                // Before the start of the arc the dragon follows the player's back or shoulder
                // point. After the landing tick it returns null and takes the entity position
                // again.
                if (t <= ini) return de;   // parado no ponto do jogador
                if (t >= fim) return null;
                return arco(de, aqui, uArco(est, t), altura(de.distanceTo(aqui)));
            }
            case SURGIR_LANCADO -> {
                if (t >= fim) return null;
                if (t <= ini) return maoLancar(a, parcial, t);
                // solto da mão no início do arco
                return arco(maoLancar(a, parcial, ini), aqui, uArco(est, t), 0.8);
            }
            case PARTIR_SALTO -> {
                if (t <= ini) return null;
                Vec3 contorno = vooCostas(aqui, a, parcial, uArco(est, t));
                if (contorno != null) return contorno;
                // sem contorno: arco direto até as costas, mais baixo se precisa subir
                Vec3 para = costasArco(a, parcial);
                // Each block the back point lies above the dragon lowers the arc by 0.5, down to a
                // floor of 0.15, so a climb does not become an exaggerated bounce.
                double h = Math.max(0.15, altura(aqui.distanceTo(para)) - Math.max(0.0, para.y - aqui.y) * 0.5);
                return arco(aqui, para, uArco(est, t), h);
            }
            case PARTIR_SALTO_OMBRO -> {
                if (t <= ini) return null;
                return vooOmbro(aqui, a, parcial, uArco(est, t));
            }
            default -> {
                return null;
            }
        }
    }

    /**
     * Voo até o ombro passando por dois pontos em volta do jogador, numa curva de Hermite.
     */
    public static Vec3 vooOmbro(Vec3 de, Player p, float parcial, double u) {
        float yaw = corpoYaw(p, parcial);
        Vec3 f = Vec3.directionFromRotation(0f, yaw), l = Vec3.directionFromRotation(0f, yaw - 90f);
        Vec3 base = p.getPosition(parcial), fim = ombro(p, parcial);
        double sx = de.x - base.x, sz = de.z - base.z;
        double sf = sx * f.x + sz * f.z, sl = sx * l.x + sz * l.z;
        double r0 = Math.hypot(sf, sl), th0 = Math.atan2(sl, sf);
        double thW = Math.toRadians(135);
        // wrapDegrees keeps the difference in [-180, 180), so the intermediate point pM lies on
        // the shorter path around the player toward 135°.
        double d = Math.toRadians(Mth.wrapDegrees(Math.toDegrees(thW - th0)));
        double rW = 0.6, rM = Mth.clamp((r0 + rW) * 0.5, 0.8, 1.05);
        double hW = fim.y - base.y + 0.30;
        double hM = Math.max(de.y - base.y + 0.15, hW + 0.08);
        Vec3 pM = polar(base, f, l, th0 + d * 0.5, rM, hM);
        Vec3 pW = polar(base, f, l, thW, rW, hW);
        return hermite4(de, pM, pW, fim, Mth.clamp(u, 0.0, 1.0));
    }

    /**
     * Voo contornando o jogador até as costas.
     * @return {@code null} se o dragão está em cima do jogador ou já muito para trás dele
     */
    @Nullable
    public static Vec3 vooCostas(Vec3 de, Player p, float parcial, double u) {
        float yaw = corpoYaw(p, parcial);
        Vec3 f = Vec3.directionFromRotation(0f, yaw), l = Vec3.directionFromRotation(0f, yaw - 90f);
        Vec3 base = p.getPosition(parcial), fim = costasArco(p, parcial);

        // posição inicial em coordenadas polares relativas ao jogador
        double sx = de.x - base.x, sz = de.z - base.z;
        double sf = sx * f.x + sz * f.z, sl = sx * l.x + sz * l.z;
        double r0 = Math.hypot(sf, sl), th0 = Math.atan2(sl, sf);

        // th0 is measured from the front of the body (0 = in front, ±π = behind). Above 110° the
        // dragon is already behind, and with r0 near zero the angle is undefined; in both cases
        // the caller falls back to a direct arc.
        if (r0 < 0.001 || Math.abs(th0) > Math.toRadians(110)) return null;

        u = Mth.clamp(u, 0.0, 1.0);

        // gira até as costas pelo lado escolhido conforme o ângulo inicial
        double thAlvo = th0 >= Math.toRadians(-20) ? Math.PI : -Math.PI;
        // easeInOutSine clamps its argument, so the rotation finishes at u = 0.78 and the rest of
        // the flight only adjusts radius and height behind the player.
        double th = th0 + (thAlvo - th0) * easeInOutSine((float) (u / 0.78));

        double rFim = Math.hypot(fim.x - base.x, fim.z - base.z);
        // The radius closes in three successive steps: 0.8 up to half the flight, 0.55 up to 0.8,
        // and finally the actual distance of the back point, so it never passes through the centre
        // of the player.
        double r = Mth.lerp(suave(0f, 0.5f, (float) u), r0, 0.8);
        r = Mth.lerp(suave(0.5f, 0.8f, (float) u), r, 0.55);
        r = Mth.lerp(suave(0.8f, 1f, (float) u), r, rFim);

        double hDe = de.y - base.y, hFim = fim.y - base.y;
        double hPico = Math.max(hDe, hFim) + 0.35;
        // The peak is at u = 0.55 and 0.35 above the higher end, so the flight clears the player's
        // head even when it starts and ends at the same height.
        double h = u < 0.55
                ? Mth.lerp(1.0 - (1.0 - u / 0.55) * (1.0 - u / 0.55), hDe, hPico)  // sobe rápido
                : Mth.lerp(((u - 0.55) / 0.45) * ((u - 0.55) / 0.45), hPico, hFim); // desce suave
        return polar(base, f, l, th, r, h);
    }

    private static Vec3 polar(Vec3 base, Vec3 f, Vec3 l, double th, double r, double h) {
        double cf = Math.cos(th) * r, cl = Math.sin(th) * r;
        return new Vec3(
                base.x + f.x * cf + l.x * cl,
                base.y + h,
                base.z + f.z * cf + l.z * cl);
    }

    /**
     * Spline de Hermite por quatro pontos, parametrizada pelo comprimento das cordas.
     */
    private static Vec3 hermite4(Vec3 a, Vec3 b, Vec3 c, Vec3 d, double u) {
        // The 1e-3 floor avoids division by zero when two consecutive points coincide, for example
        // when the dragon is already at the shoulder.
        double l1 = Math.max(1e-3, a.distanceTo(b)), l2 = Math.max(1e-3, b.distanceTo(c)),
                l3 = Math.max(1e-3, c.distanceTo(d));
        double tot = l1 + l2 + l3;
        // The knots are proportional to chord length, so longer segments get more of u and the
        // speed stays nearly uniform. Example: chords 1, 1 and 2 give k1 = 0.25 and k2 = 0.5.
        double k0 = 0, k1 = l1 / tot, k2 = (l1 + l2) / tot, k3 = 1.0;

        // The interior tangents follow the neighbouring points in the Catmull-Rom style. The end
        // tangents use only the adjacent segment.
        Vec3 ma = b.subtract(a).scale(1.0 / (k1 - k0));
        Vec3 mb = c.subtract(a).scale(1.0 / (k2 - k0));
        // When b is higher than both its neighbours, zeroing the vertical tangent keeps the curve
        // from rising above b.
        if (b.y >= a.y && b.y >= c.y) mb = new Vec3(mb.x, 0.0, mb.z);  // no pico, tangente horizontal
        Vec3 mc = d.subtract(b).scale(1.0 / (k3 - k1));
        Vec3 md = d.subtract(c).scale(1.0 / (k3 - k2));

        if (u < k1) return hermite(a, ma, b, mb, k0, k1, u);
        if (u < k2) return hermite(b, mb, c, mc, k1, k2, u);
        return hermite(c, mc, d, md, k2, k3, u);
    }

    private static Vec3 hermite(Vec3 p0, Vec3 m0, Vec3 p1, Vec3 m1, double t0, double t1, double u) {
        double h = t1 - t0;
        double s = (u - t0) / h;
        double s2 = s * s, s3 = s2 * s;
        double h00 = 2 * s3 - 3 * s2 + 1, h10 = s3 - 2 * s2 + s;
        double h01 = -2 * s3 + 3 * s2, h11 = s3 - s2;
        return p0.scale(h00).add(m0.scale(h10 * h)).add(p1.scale(h01)).add(m1.scale(h11 * h));
    }

    /**
     * {@code (estado, tempo)} está dentro do arco? No {@link #SURGIR_LANCADO} conta também o gesto
     * de lançar antes do arco.
     */
    public static boolean noArco(byte estado, float t) {
        float a = inicioArco(estado);
        if (a < 0f) return false;
        // The bounds are strict, so the start and end ticks themselves fall outside the arc. For
        // SURGIR_LANCADO the whole range from t = 0 to the end counts.
        return (t > a && t < fimArco(estado))
                || (estado == SURGIR_LANCADO && t >= 0f && t < fimArco(estado));
    }

    // ----- escala -----

    /**
     * Escala da transição de um estado em {@code saida} (x, y, z): crescer ao surgir, encolher ao
     * partir, amassar no impulso e no pouso.
     */
    public static void escalaTransicao(byte estado, float t, float[] saida) {
        float s = 1f, sy = 1f, sxz = 1f;
        switch (estado) {
            case SURGIR_COSTAS, SURGIR_OMBRO: {
                float pequeno = estado == SURGIR_COSTAS ? ESCALA_BOLA : ESCALA_OMBRO;
                float ini = inicioArco(estado), toque = fimArco(estado);
                float u = clamp01((t - ini) / (toque - ini));
                // The growth only starts at 30% of the arc, so the dragon leaves the player while
                // still small.
                s = t <= ini ? pequeno : Mth.lerp(suave(0.30f, 1f, u), pequeno, 1f);
                if (estado == SURGIR_OMBRO && t < ini + 3) { // preparação: se encolhe e dá o impulso
                    if (t < ini) {
                        float k = suave(0f, ini - 0.3f, t);
                        sy = Mth.lerp(k, 1f, 0.85f);
                        sxz = Mth.lerp(k, 1f, 1.08f);
                    } else {
                        float lt = t - ini;
                        sy = chave(lt, IMPULSO_Y);
                        sxz = chave(lt, IMPULSO_XZ);
                    }
                } else if (t >= toque - 2 && t < toque) {
                    // estica antes de tocar o chão
                    float k = suave(toque - 2f, toque - 0.3f, t);
                    sy = Mth.lerp(k, 1f, 1.12f);
                    sxz = Mth.lerp(k, 1f, 0.94f);
                } else if (t >= toque) {
                    float lt = t - toque;   // amassa no pouso
                    sy = chave(lt, POUSO_Y);
                    sxz = chave(lt, POUSO_XZ);
                }
                break;
            }
            case SURGIR_LANCADO:
                // The value 10 matches fimArco(SURGIR_LANCADO). The growth takes 8 tics and
                // easeOutBack makes it pass 1 slightly before settling, ending at tick 18, the
                // duration of the state.
                s = t <= 10f ? ESCALA_BOLA
                        : Mth.lerp(easeOutBack((t - 10f) / 8f), ESCALA_BOLA, 1f);
                if (t >= 8f && t < 10f) { // estica antes de tocar o chão
                    float k = suave(8f, 9.7f, t);
                    sy = Mth.lerp(k, 1f, 1.10f);
                    sxz = Mth.lerp(k, 1f, 0.95f);
                } else if (t >= 10f) { // quica ao chegar
                    sy = chave(t - 10f, QUIQUE_Y);
                    sxz = chave(t - 10f, QUIQUE_XZ);
                }
                break;
            case PARTIR_SALTO: {
                float fim = fimArco(estado);
                s = t <= 4f ? 1f : Mth.lerp(suave(0f, 0.45f, uLinear(estado, t)), 1f, 0.72f);
                // In the last 3 tics the scale returns close to 0.95, matching ESCALA_BOLA_CHEGA.
                s = Mth.lerp(suave(fim - 3f, fim - 0.2f, t), s, 0.95f);
                break;
            }
            case PARTIR_SALTO_OMBRO: { // encolhe até o tamanho do ombro
                float fim = fimArco(estado);
                // fim - 5.5 = 8.5 tics, so the dragon reaches shoulder size at tick 12.5, before
                // landing at 14.
                s = t <= 4f ? 1f : Mth.lerp(easeInOutSine((t - 4f) / (fim - 5.5f)), 1f, ESCALA_OMBRO);
                break;
            }
            default:
                break;
        }
        // saida must have at least three positions. The squash in y and the stretch in x/z
        // multiply the overall scale s.
        saida[0] = s * sxz;
        saida[1] = s * sy;
        saida[2] = s * sxz;
    }

    private static final float[] POUSO_Y = {0.78f, 0.86f, 1.05f, 1.0f};
    private static final float[] POUSO_XZ = {1.12f, 1.07f, 0.97f, 1.0f};
    private static final float[] QUIQUE_Y = {0.72f, 0.82f, 1.05f, 1.0f};
    private static final float[] QUIQUE_XZ = {1.14f, 1.08f, 0.97f, 1.0f};
    private static final float[] IMPULSO_Y = {0.85f, 1.10f, 1.03f, 1.0f};
    private static final float[] IMPULSO_XZ = {1.08f, 0.94f, 0.98f, 1.0f};

    /**
     * Interpola linearmente entre quadros-chave, um por tic; antes do início fica no primeiro e
     * depois do fim no último.
     */
    private static float chave(float t, float[] k) {
        if (t <= 0f) return k[0];
        // Example: t = 1.5 with POUSO_Y interpolates halfway between 0.86 and 1.05, giving 0.955.
        // From the last index onward the value stays at 1.0.
        int i = (int) t;
        if (i >= k.length - 1) return k[k.length - 1];
        return Mth.lerp(t - i, k[i], k[i + 1]);
    }

    public static void escala(DragaoCompanheiroEntity e, float parcial, float[] saida) {
        escalaTransicao(e.estado(), e.ticksNoEstado(parcial), saida);
    }

    public static float[] escala(DragaoCompanheiroEntity e, float parcial) {
        float[] s = new float[3];
        escala(e, parcial, s);
        return s;
    }
}
