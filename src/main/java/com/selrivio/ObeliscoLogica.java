package com.selrivio;

/**
 * Matemática pura da redoma, sem depender do Minecraft.
 */
public final class ObeliscoLogica {

    private ObeliscoLogica() {}

    // Raio do domo por grau (o grau é limitado aos índices da tabela).
    public static final int[] RAIO = {8, 8, 16, 24, 32};

    // Bits da máscara de efeitos.
    public static final int E_OFENSIVA = 1;
    public static final int E_PROJETEIS = 2;
    public static final int E_BUFFS = 4;
    public static final int E_MAQUINAS = 8;
    public static final int E_CLIMA = 16;
    public static final int E_TODOS = 31;
    public static final int N_EFEITOS = 5;

    public static int raio(int grau) {
        // Out-of-range grades are clamped, for example -3 → 8 and 9 → 32; grades 0 and 1 share
        // radius 8.
        return RAIO[Math.max(0, Math.min(RAIO.length - 1, grau))];
    }

    /** A redoma liga a partir do grau 1. */
    public static boolean ativavel(int grau) {
        return grau >= 1;
    }

    /** Os quatro cantos, em (dx, dz) relativos ao centro. */
    public static int[][] cantos(int r) {
        return new int[][]{{r, r}, {r, -r}, {-r, r}, {-r, -r}};
    }

    /** O índice do canto em (dx, dz), ou -1 se ali não há canto. */
    public static int canto(int r, int dx, int dz) {
        int[][] c = cantos(r);
        for (int i = 0; i < 4; i++) if (c[i][0] == dx && c[i][1] == dz) return i;
        return -1;
    }

    /** O lado da base em blocos. */
    public static int lado(int r) {
        return 2 * r + 1;
    }

    // Ids dos efeitos, na ordem dos bits.
    public static final String[] ID_EFEITO = {"ofensiva", "projeteis", "buffs", "maquinas", "clima"};

    /** Efeitos ligados por padrão: todos menos a ofensiva. */
    public static final int E_PADRAO = 0b11110;

    /** Algum dos efeitos pedidos gasta fogux? */
    public static boolean precisaFogux(int efeitos) {
        // 0b11101 is USA_FOGUX: every effect except projectiles. It must be kept in line with
        // ENERGIA_EFEITO.
        return (efeitos & 0b11101) != 0;
    }

    /** Algum dos efeitos pedidos gasta aguix? */
    public static boolean precisaAguix(int efeitos) {
        // 0b11110 is USA_AGUIX: every effect except the offensive one.
        return (efeitos & 0b11110) != 0;
    }

    /** Os efeitos que gastam fogux. */
    public static final int USA_FOGUX = 0b011101;
    /** Os efeitos que gastam aguix. */
    public static final int USA_AGUIX = 0b011110;

    /**
     * A energia que cada efeito pede: 1 = fogux, 2 = aguix, 3 = qualquer um dos dois, 4 = os dois juntos.
     */
    public static final int[] ENERGIA_EFEITO = {1, 2, 3, 3, 4};

    public static boolean tem(int efeitos, int bit) {
        return (efeitos & bit) != 0;
    }

    /** O estado (bit 1 = fogux, bit 2 = aguix) dá ao efeito i a energia que ele pede? */
    public static boolean efeitoAtendido(int estado, int i) {
        // An index outside 0..4 throws ArrayIndexOutOfBoundsException.
        return switch (ENERGIA_EFEITO[i]) {
            case 1 -> (estado & 1) != 0;
            case 2 -> (estado & 2) != 0;
            case 4 -> (estado & 3) == 3;
            default -> (estado & 3) != 0;
        };
    }

    /** Energia máxima num pilar. */
    public static final int MAX_PILAR = 32_000;

    public static final int CRISTAL_POR_SEGUNDO = 400;
    public static final int ALCANCE_ANEL_PILAR = 48;

    /** Custo por segundo de um domo de raio r, nunca menos de 1. */
    public static int custoPorSegundo(int r) {
        // 8 * r / 8 is just r for these radii, for example r = 16 costs 16 per second; the floor
        // of 1 only matters for r ≤ 0.
        return Math.max(1, 8 * r / 8);
    }

    /** Ativa só com os quatro pilares presentes (bits 0..3) e cada um com energia para o custo. */
    public static boolean ativa(int pilaresPresentes, int[] energiaDosPilares, int custo) {
        if (pilaresPresentes != 0b1111) return false;
        // The check uses every array element, so the caller must pass exactly the four pillars.
        for (int e : energiaDosPilares) if (e < custo) return false;
        return true;
    }

    /** Nível de 0 a 16 para mostrar a energia de um pilar; qualquer energia acima de zero já mostra 1. */
    public static int nivelVisual(int valor) {
        // The math uses long to avoid overflow; for example 2000 → 2000·16/32000 = 1, +1 = 2.
        // MAX_PILAR gives 17, which is clamped to 16.
        return Math.max(0, Math.min(16, (int) (valor * 16L / MAX_PILAR) + (valor > 0 ? 1 : 0)));
    }

    /**
     * Ticks em que um pagamento ainda conta como recente (ver pagoRecente).
     */
    public static final int PRAZO_PAGAMENTO = 40;

    /** Marca de "nunca pagou". */
    public static final long NUNCA = Long.MIN_VALUE;

    /** O último pagamento foi há no máximo PRAZO_PAGAMENTO ticks, e não no futuro? */
    public static boolean pagoRecente(long agora, long ultimoPagamento) {
        // NUNCA is checked first because agora - Long.MIN_VALUE overflows to a negative number.
        return ultimoPagamento != NUNCA && agora - ultimoPagamento >= 0
                && agora - ultimoPagamento <= PRAZO_PAGAMENTO;
    }

    public static final int PERIODO_FAGULHA = 60;
    public static final int ALVOS_FAGULHA = 5;
    public static final float DANO_FAGULHA = 8f;
    public static final int INTERVALO_FAGULHA = 60;

    public static final float MULT_MAQUINAS = 1.25f;

    public static final float MULT_ESCAMAS = 1.5f;

    /** Duração de cada efeito aplicado, em ticks (4 s). */
    public static final int DURACAO_EFEITO = 80;

    public static final int PERIODO_PROJETEIS = 1;
    public static final int MARGEM_PROJETEIS = 4;

    public static final int PERIODO_ZUMBIDO = 80;

    /** Duração do pulso ao ligar, em ticks. */
    public static final int DURACAO_PULSO = 30;

    /** O ponto (dx, dy, dz), relativo ao núcleo, está no domo de raio r? Desce r/2 e sobe até r + 1. */
    public static boolean dentro(int r, double dx, double dy, double dz) {
        // The volume is a box, not a sphere: ±(r + 0.5) horizontally, from -r/2 up to r + 1
        // vertically.
        return Math.abs(dx) <= r + 0.5 && Math.abs(dz) <= r + 0.5 && dy >= -r / 2.0 && dy <= r + 1.0;
    }

    /**
     * A fração t em [0,1] do passo (vx, vy, vz), saindo de (ax, ay, az), em que se entra no domo;
     * 0 se já está dentro, -1 se o passo não entra.
     */
    public static double entrada(int r, double ax, double ay, double az, double vx, double vy, double vz) {
        if (dentro(r, ax, ay, az)) return 0.0;
        // Primeiro o dezesseis-avos do passo que já cai dentro...
        double achado = -1.0;
        // A coarse pass in 1/16 steps can miss a dome clipped only between samples, such as a thin
        // corner crossing.
        for (int k = 1; k <= 16; k++) {
            double t = k / 16.0;
            if (dentro(r, ax + vx * t, ay + vy * t, az + vz * t)) {
                achado = t;
                break;
            }
        }
        if (achado < 0.0) return -1.0;
        // ...depois a borda afinada por bisseção.
        double fora = achado - 0.0625;
        double dentroT = achado;
        // 20 halvings narrow 1/16 to about 6·10⁻⁸; the result always stays on the inside side.
        for (int i = 0; i < 20; i++) {
            double m = (fora + dentroT) / 2.0;
            if (dentro(r, ax + vx * m, ay + vy * m, az + vz * m)) dentroT = m;
            else fora = m;
        }
        return dentroT;
    }

    /** Transparência do holograma, oscilando em volta de 0.5. */
    public static float alfaHolograma(float tempo) {
        return 0.5f + 0.15f * (float) Math.sin(tempo * 0.12f);
    }

    /** O período dividido por MULT_MAQUINAS quando acelerado, nunca menos de 1. */
    public static int periodoAcelerado(int periodo, boolean acelerado) {
        // For example, a period of 20 becomes round(16.0) = 16, and a period of 1 stays 1.
        return acelerado ? Math.max(1, Math.round(periodo / MULT_MAQUINAS)) : periodo;
    }

    /** Progresso [0,1] do pulso desde que ligou, ou -1 fora dele. */
    public static float pulso(float desdeLigou) {
        if (desdeLigou < 0 || desdeLigou > DURACAO_PULSO) return -1f;
        return desdeLigou / DURACAO_PULSO;
    }

    /** dx,dy,dz relativos ao centro, quantizados a 1/8 de bloco (clamp ±64), 10 bits cada. */
    public static int empacotar(double dx, double dy, double dz) {
        // Each axis takes 10 bits (0..1023) in 30 bits total, so the sign bit is never set.
        return (q(dx) << 20) | (q(dy) << 10) | q(dz);
    }

    private static int q(double d) {
        // Offsetting by 64 and multiplying by 8 maps -64..+63.875 to 0..1023; for example dx = 1.3
        // gives round(520.4) = 520. Values outside the range are clamped.
        return (int) Math.max(0, Math.min(1023, Math.round((d + 64.0) * 8.0)));
    }

    /** O inverso de empacotar: [dx, dy, dz] em blocos, relativos ao centro. */
    public static double[] desempacotar(int v) {
        // The result is exact only to 1/8 of a block; for example 520 decodes to 1.0 (input 1.3).
        return new double[]{((v >> 20) & 1023) / 8.0 - 64.0,
                ((v >> 10) & 1023) / 8.0 - 64.0,
                (v & 1023) / 8.0 - 64.0};
    }

    /**
     * Curva de Bézier quadrática de a até b, com o controle no meio delas, à altura alturaControle.
     * t em [0,1].
     */
    public static double[] arco(double ax, double ay, double az,double bx, double by, double bz, double alturaControle, double t) {
        double cx = (ax + bx) / 2.0, cz = (az + bz) / 2.0;
        // cy is an absolute height, not relative to ay/by, unlike cx and cz, which are midpoints.
        double cy = alturaControle;
        double u = 1.0 - t;
        return new double[]{
                u * u * ax + 2 * u * t * cx + t * t * bx,
                u * u * ay + 2 * u * t * cy + t * t * by,
                u * u * az + 2 * u * t * cz + t * t * bz,
        };
    }

    /** Altura do controle: quanto maior o raio, mais alto o arco. 0.7·r, piso 6. */
    public static double alturaArco(int r) {
        // Heights are 6 for r ≤ 8 and 22.4 for r = 32.
        return Math.max(6.0, r * 0.7);
    }
}
