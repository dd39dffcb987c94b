package com.selrivio;

/**
 * A decisão PURA de comer, separada da execução: quando e o quê.
 *
 * Aqui mora a escolha da comida; quem come de verdade, consome o item e marca
 * os dados fica fora daqui.
 */
public final class AlimentacaoLogica {

    private AlimentacaoLogica() {}

    /** Fome cheia. */
    public static final int FOME_MAX = 20;
    /** A cada quantos ticks o dono tenta comer. */
    public static final int INTERVALO = 20;
    /** Ticks mínimos entre duas refeições. */
    public static final int RECARGA = 40;
    /** Abaixo desta fome, com a vida incompleta, o dono come mesmo que a
     *  comida transborde. */
    public static final int FOME_PARA_CURAR = 18;

    /** Distância máxima de um dragão para servir o dono. */
    public static final double ALCANCE_DRAGAO = 16.0;

    /** Classes de emergência (os nomes casam com as tags). */
    public static final int COMUM = 0;
    public static final int COM_EFEITO = 1;
    public static final int EMERGENCIA = 2;
    public static final int ULTIMO_RECURSO = 3;

    /**
     * Fração da vida abaixo da qual cada classe de emergência é servida.
     */
    public static final float VIDA_EMERGENCIA = 0.5F;
    public static final float VIDA_ULTIMO_RECURSO = 0.3F;

    /**
     * A regra da fome: come se não está cheio E (a comida cabe na barriga, OU
     * a vida está incompleta e a fome abaixo de {@link #FOME_PARA_CURAR}).
     */
    public static boolean deveComer(int fome, int nutricao, float vida, float vidaMax) {
        if (fome >= FOME_MAX || nutricao <= 0) return false;
        // Example: hunger 15 and nutrition 8 would overflow, but with health not full it still
        // eats, because 15 < 18.
        return fome + nutricao <= FOME_MAX || (vida < vidaMax && fome < FOME_PARA_CURAR);
    }

    /** Quer comer com a fome incompleta ou com a vida abaixo da metade. */
    public static boolean querComer(int fome, float vida, float vidaMax) {
        // Full hunger still wants to eat below half health, so emergency food can be served.
        return fome < FOME_MAX || (vidaMax > 0 && vida < vidaMax * 0.5F);
    }

    /** O limiar de vida de cada classe; 0 para as que não são de emergência. */
    public static float limiarVida(int classe) {
        return classe == EMERGENCIA ? VIDA_EMERGENCIA
                : classe == ULTIMO_RECURSO ? VIDA_ULTIMO_RECURSO
                : 0F;
    }

    /**
     * Qual comida leva. A que cabe vence a que transborda; entre as que cabem,
     * a de mais nutrição; entre as que transbordam, a de menos. Empate de
     * nutrição fica com a de mais saturação. Devolve {@code -1} sem comida.
     */
    public static int escolher(int fome, int[] nutricao, float[] saturacao) {
        return escolher(fome, nutricao, saturacao, null, -1);
    }

    /** O mecanismo de {@link #escolher}, com filtro de classe (classe negativa:
     *  qualquer uma). */
    private static int escolher(int fome, int[] nutricao, float[] saturacao, int[] classes, int classe) {
        int melhor = -1;
        boolean melhorCabe = false;
        for (int i = 0; i < nutricao.length; i++) {
            int n = nutricao[i];
            // A negative class turns the filter off; with classes null, only classe < 0 is safe
            // here.
            if (n <= 0 || (classe >= 0 && classes[i] != classe)) continue;
            boolean cabe = fome + n <= FOME_MAX;
            if (melhor < 0) { melhor = i; melhorCabe = cabe; continue; }
            // A food that fits always beats one that overflows, whatever its nutrition.
            if (cabe != melhorCabe) {
                if (cabe) { melhor = i; melhorCabe = true; }
                continue;
            }
            int nm = nutricao[melhor];
            boolean troca = cabe
                    ? (n > nm || (n == nm && saturacao[i] > saturacao[melhor]))
                    : (n < nm || (n == nm && saturacao[i] > saturacao[melhor]));
            if (troca) melhor = i;
        }

        return melhor;
    }

    /**
     * Comida comum primeiro; a com efeito só na falta dela.
     */
    public static int proximoLanche(int fome, int[] nutricao, float[] saturacao, int[] classe) {
        int i = escolher(fome, nutricao, saturacao, classe, COMUM);
        // Emergency classes never come out of here; they are only served through emergencia.
        return i >= 0 ? i : escolher(fome, nutricao, saturacao, classe, COM_EFEITO);
    }

    /**
     * Sem Regeneração e com a vida abaixo do limiar de alguma classe de
     * emergência, a comida de maior limiar ultrapassado. Devolve -1 se não
     * houver nenhuma.
     */
    public static int emergencia(int[] nutricao, int[] classe, float vida, float vidaMax, boolean regenerando) {
        if (regenerando || vidaMax <= 0) return -1;
        float fracao = vida / vidaMax;
        int melhor = -1;
        float limiarMelhor = 0F;
        for (int i = 0; i < nutricao.length; i++) {
            if (nutricao[i] <= 0) continue;
            float l = limiarVida(classe[i]);
            // The highest threshold wins; example: at 20% health, ULTIMO_RECURSO (0.3) beats
            // EMERGENCIA (0.5).
            if (l > 0 && fracao < l && l > limiarMelhor) { melhor = i; limiarMelhor = l; }
        }

        return melhor;
    }

    /**
     * A refeição inteira decidida num lugar só: vida primeiro (emergência),
     * fome depois.
     */
    public static int refeicao(int fome, int[] nutricao, float[] saturacao, int[] classe,
                               float vida, float vidaMax, boolean regenerando) {
        int e = emergencia(nutricao, classe, vida, vidaMax, regenerando);
        if (e >= 0) return e;

        int i = proximoLanche(fome, nutricao, saturacao, classe);
        // An emergency meal skips deveComer; the ordinary snack has to pass it.
        return i >= 0 && deveComer(fome, nutricao[i], vida, vidaMax) ? i : -1;
    }

    /** O primeiro slot com comida de emergência, ou -1 se não houver. */
    public static int primeiraEmergencia(int[] nutricao, int[] classe) {
        for (int i = 0; i < nutricao.length; i++) {
            if (nutricao[i] > 0 && limiarVida(classe[i]) > 0F) return i;
        }
        return -1;
    }
}
