package com.selrivio;

/**
 * Matemática pura do Arsenal, sem Minecraft/NeoForge, para poder ser testada
 * isolada.
 */
public final class ArsenalLogica {

    private ArsenalLogica() {}

    // ------------------------------------------------------------------------
    // NÍVEIS
    // ------------------------------------------------------------------------

    public static final int APRENDIZ = 0;
    public static final int NV1 = 1;
    public static final int ANTIGO = 2;
    public static final int ASCENDIDO = 3;
    public static final int DRACONICO = 4;
    public static final int LUMI = 5;

    /** Vaporis é uma variante do nível lumi; usa o mesmo sufixo. */
    public static final int VAPORIS = 6;

    // ------------------------------------------------------------------------
    // ELEMENTOS: id e cor de cada um.
    // ------------------------------------------------------------------------

    public enum Elemento {
        NENHUM("", 0xC8B8E8),
        AGUIX("aguix", 0x00BFFF),
        FOGUX("fogux", 0xFF2A00),
        VAPORIS("vaporis", 0xB0B8C0);

        public final String id;
        public final int cor;

        Elemento(String id, int cor) {
            this.id = id;
            this.cor = cor;
        }
    }

    /** Sufixo do id do item por nível (tabela única, não se repete por elemento). */
    public static final String[] SUFIXO = {"", "", "antiga", "ascendida", "draconica", "lumi", "lumi"};

    // ------------------------------------------------------------------------
    // DANO BASE ESTÁTICO
    // ------------------------------------------------------------------------

    /** Dano da espada por nível. */
    public static final float[] DANO_ESPADA =
            {6f, 8f, 12f, 18f, 28f, 41f, 51f};

    public static final float VELOCIDADE_ESPADA = -2.4f;

    /** Durabilidade por nível. */
    public static final int[] DURABILIDADE =
            {250, 600, 1600, 2600, 4000, 6000, 9001};
    public static final int[] ENCANTABILIDADE =
            {14, 15, 16, 18, 20, 22, 25};

    private static final float[] DANO_REFERENCIA =
            {5f, 6f, 7f, 8f, 9f, 10f, 12f};

    /** Razão entre o dano da espada e o dano de referência do nível. */
    public static float escala(int nivel) {
        // Clamps the level to 0..6 so every array indexed by level (seven entries) stays in
        // bounds; level 6 is the Vaporis column. Example: level 5 gives 41/10 = 4.1.
        int n = Math.max(0, Math.min(VAPORIS, nivel));
        return DANO_ESPADA[n] / DANO_REFERENCIA[n];
    }

    /** Arredonda para o múltiplo de 0.5 mais próximo. */
    static float meio(float x) { return Math.round(x * 2f) / 2f; }

    /** Dano do cajado por nível, arredondado a meio ponto. */
    public static final float[] DANO_CAJADO = new float[7];
    public static final float VELOCIDADE_CAJADO = -3.0f;
    /** Multiplicador de dano do Vaporis. */
    public static final float MULT_VAPORIS = 1.75f;
    public static final float VAPORIS_ATRAVESSA = 0.5f;

    static {
        float[] base = {3f, 3f, 4f, 4f, 5f, 5f, 6f};
        // Runs once at class load, after DANO_ESPADA and DANO_REFERENCIA are set; those are
        // declared earlier, so escala reads filled arrays. Example: level 2 gives 4 * 12/7 ≈ 6.86,
        // which rounds to 7.0.
        for (int n = 0; n < base.length; n++) DANO_CAJADO[n] = meio(base[n] * escala(n));
    }

    // ------------------------------------------------------------------------
    public static String id(String arma, Elemento e, int nivel) {
        // Level 0 or no element gives the plain id; Vaporis ignores the level and always maps to
        // its lumi id.
        if (e == Elemento.NENHUM || nivel <= 0) return arma + "_astral";
        if (e == Elemento.VAPORIS) return arma + "_astral_vaporis_lumi";
        // Levels 0 and 1 share an empty suffix; an index above 6 would throw, because only the
        // lower bound is checked here.
        return arma + "_astral_" + e.id + (nivel <= 1 ? "" : "_" + SUFIXO[nivel]);
    }

    // ------------------------------------------------------------------------
    // ASSINATURAS ELEMENTAIS / ESPIRITUAIS
    // ------------------------------------------------------------------------

    /** Um portal por nível, até cinco. */
    public static int portais(int nivel) {
        if (nivel <= 0) return 0;
        // Capped at LUMI (5), so Vaporis at level 6 also gets five portals.
        return Math.min(LUMI, nivel);
    }

    /** Um quarto da durabilidade máxima, no mínimo 1. */
    public static int custoPortal(int durabilidadeMaxima) {
        // Example: durability 250 gives ceil(62.5) = 63; durability 0 or negative still costs 1.
        return Math.max(1, (int) Math.ceil(durabilidadeMaxima * 0.25));
    }

    /** Dano espiritual pelo ataque da doadora, limitado pelo teto do elemento e nível. */
    public static float danoEspiritual(float ataqueDoadora, Elemento elemento, int nivel) {
        // The donor's attack counts as at least 1 before the Vaporis multiplier and the ceiling
        // are applied.
        float dano = Math.max(1f, ataqueDoadora);
        if (elemento == Elemento.VAPORIS) dano *= MULT_VAPORIS;
        return Math.min(dano, tetoEspiritual(elemento, nivel));
    }

    /** Teto espiritual: dano da espada do nível, multiplicado no Vaporis. */
    public static float tetoEspiritual(Elemento elemento, int nivel) {
        float dano = DANO_ESPADA[Math.max(0, Math.min(VAPORIS, nivel))];
        return elemento == Elemento.VAPORIS ? dano * MULT_VAPORIS : dano;
    }

    /**
     * Estilhaços: cada nível de encantamento vale 2.5, cada 40 de durabilidade
     * restante vale 1, limitado pelo teto do nível.
     */
    public static float danoEstilhaco(float ataqueDoadora, int somaNiveisEncantamento, int durabilidadeRestante,
                                      Elemento elemento, int nivel) {
        // Each term is clamped before scaling, so enchantments add at most 37.5 and durability at
        // most 50. Example: attack 7, 4 enchant levels, 800 durability gives 7 + 10 + 20 = 37.
        float dano = Math.max(1f, ataqueDoadora)
                + Math.min(ESTILHACO_MAX_ENCANTAMENTOS, Math.max(0, somaNiveisEncantamento)) * 2.5f
                + Math.min(ESTILHACO_MAX_DURABILIDADE, Math.max(0, durabilidadeRestante)) / 40f;
        if (elemento == Elemento.VAPORIS) dano *= MULT_VAPORIS;
        // The ceiling does not include the Vaporis multiplier, so Vaporis shards reach the same
        // cap as other elements.
        return Math.min(dano, tetoEstilhaco(nivel));
    }

    public static float tetoEstilhaco(int nivel) {
        // Three sword hits of the level; for level 0 that is 18.
        return ESTILHACO_GOLPES * DANO_ESPADA[Math.max(0, Math.min(VAPORIS, nivel))];
    }

    /** Ordena armas: encantamentos pesam mais, depois ataque, depois durabilidade. */
    public static double valorDaArma(float ataque, int somaEncantamentos, int durabilidadeMaxima) {
        // The weights keep the criteria in order while each stays within range: attack times 10
        // stays under 1000 only for attack below 100, and durability / 1000 stays under 10.
        return somaEncantamentos * 1000.0 + ataque * 10.0 + durabilidadeMaxima / 1000.0;
    }

    public static final int ESTILHACO_MAX_ENCANTAMENTOS = 15;
    public static final int ESTILHACO_MAX_DURABILIDADE = 2000;
    public static final float ESTILHACO_GOLPES = 3f;
    public static final double ALCANCE_PROJECAO = 48.0;
    /** Cosseno do meio-ângulo do cone de projeção. */
    public static final double CONE_PROJECAO = 0.97;
    public static final int CARGA_ESTILHACO = 30;
    public static final double RAIO_ESTILHACO = 3.5;

    public static final int FOGO_ESPIRITUAL_TICKS = 120;
    public static final int AGUIX_ATRAVESSA = 2;
    public static final int LENTIDAO_ESPIRITUAL_TICKS = 60;
    public static final double VELOCIDADE_ESPIRITUAL = 2.4;
    public static final int ESPERA_PORTAL = 6;
    public static final int ESPACO_ENTRE_PORTAIS = 3;

    public static final int INTERVALO_COFRE = 40;
    public static final int MAX_MOVIDOS_POR_PASSADA = 8;
    public static final int MAX_SLOTS_LIDOS_POR_PASSADA = 2048;
    public static final int SLOTS_COFRE = 54;
    public static final int VITRINE_ESPADAS = 6;
    public static final int VITRINE_FERRAMENTAS = 4;
    public static final int INTERVALO_VITRINE = 10;
    public static final int TICKS_PORTA = 8;
    public static final float ANGULO_PORTA = 100f;
    public static final int TICKS_CLARAO = 24;
    public static final int INTERVALO_VISITANTES = 20;

    public static final int REPARO_COFRE_MAX = 50;
    public static final int INTERVALO_REPARO = 20;
    public static final int INTERVALO_REPARO_LONGE = 100;
    public static final int DANO_PARA_REPARO_LONGE = 50;
    public static final int TICKET_COFRE_TICKS = 400;
    public static final int CONTAGEM_DESCONHECIDA = -1;
    public static final int CONTAGEM_VINCULO_QUEBRADO = -2;
    public static final int CONTAGEM_DE_OUTRO = -3;

    public static final int ASSIMILACAO_MAX = 25;
    public static final int PRIMEIRO_SLOT_DOADOR = 9;
    public static final int ULTIMO_SLOT_DOADOR = 35;
    public static final int FORCA_ASSIMILACAO_TICKS = 200;

    // ------------------------------------------------------------------------
    // PRIMÁRIO ÚNICO
    // ------------------------------------------------------------------------

    public static final int TICKS_AVANCO = 5;
    public static final int RASTRO_FOGO_TICKS = 60;

    public static final int MAX_BRASA = 5;
    public static final int BRASA_DURA = 100;
    /** Força mínima de um golpe cheio. */
    public static final float FORCA_GOLPE_CHEIO = 0.9f;

    /** A cada GOLPES_ONDA golpes seguidos sai uma onda de fogo. */
    public static final int GOLPES_ONDA = 3;
    public static final float FRACAO_ONDA = 0.6f;
    public static final double ALCANCE_ONDA = 5.0;

    public static final float ESCUDO_POR_GOLPE = 2f;
    public static final int ESCUDO_DURA = 200;
    public static final int TICKS_AGUAS_PARADAS = 40;
    public static final float REDUCAO_AGUAS_PARADAS = 0.8f;
    public static final float MULT_CORTE_AGUAS = 1.2f;
    public static final double RAIO_CORTE_AGUAS = 4.0;

    // ------------------------------------------------------------------------
    // CORTE DE BANDO
    // ------------------------------------------------------------------------

    public static final float CHOQUE_TERMICO = 0.35f;
    public static final double ALCANCE_CORTE = 16.0;
    public static final double RAIO_CORTE_VAPOR = 8.0;
    public static final float MULT_CORTE_ALVO = 1.5f;

    // ------------------------------------------------------------------------
    // CAJADO
    // ------------------------------------------------------------------------

    public static final int RECARGA_DISPARO = 10;
    public static final int RECARGA_SEM_CARGA = 20;
    public static final int ESPERA_REDE_SEM_CRISTAL = 100;

    public static final int CARGA_MAX_CAJADO = 12000;
    public static final int CARGA_POR_CRISTAL = 3000;
    public static final double ALCANCE_CONJURACAO = 24.0;

    public static final double RAIO_PILAR = 3.0;
    public static final int TICKS_CIRCULO = 20;
    public static final int TICKS_PILAR = 40;
    public static final int TICKS_VORTICE = 80;

    public static final double RAIO_VORTICE = 8.0;

    public static final double RAIO_COLAPSO = 2.5;
    public static final double RAIO_DOMO_VAPOR = 6.0;
    public static final double ALCANCE_COLAPSO = 48.0;

    /**
     * Field initializers run in text order, so this needs DANO_ESPADA and DANO_REFERENCIA declared
     * above it. 20 * 51/12 = 85.0 after rounding.
     */
    public static final float DANO_COLAPSO = meio(20f * escala(VAPORIS));
    /**
     * 12 * 51/12 = 51.0; always uses the level 6 scale whatever the staff's level.
     */
    public static final float DANO_DOMO_VAPOR = meio(12f * escala(VAPORIS));

    public static final double DISTANCIA_CORTE = 1.6;
    public static final int QUEDA_MAX_CORTE = 3;

    // ------------------------------------------------------------------------
    // REGRAS PURAS
    // ------------------------------------------------------------------------

    /** Recarga da espada em ticks por elemento e nível. */
    public static int recargaEspada(Elemento elemento, int nivel) {
        // Level 0 and level 1 both give n = 0. Fogux at level 5 gives 50 - 24 = 26 ticks.
        int n = Math.max(0, nivel - NV1);
        return switch (elemento) {
            // Example: Aguix at level 5 waits 120 - 40 = 80 ticks.
            case AGUIX -> 120 - 10 * n;
            case FOGUX -> 50 - 6 * n;
            case VAPORIS -> 60;
            case NENHUM -> 20;
        };
    }

    public static float danoIgnicao(int nivel) {
        // Not rounded to half points, unlike the staff damage values. Level 2 gives 4 * 12/7 ≈
        // 6.86.
        return (2f + nivel) * escala(nivel);
    }

    public static boolean golpeCheio(float forcaDoGolpe) { return forcaDoGolpe >= FORCA_GOLPE_CHEIO; }

    /** Onda de fogo a partir do nível ascendido, a cada GOLPES_ONDA golpes seguidos. */
    public static boolean ondaDeFogo(int nivel, int golpesSeguidos) {
        // Zero hits never triggers a wave, even though 0 % 3 == 0.
        return nivel >= ASCENDIDO && golpesSeguidos > 0 && golpesSeguidos % GOLPES_ONDA == 0;
    }

    /** Teto do escudo: ESCUDO_POR_GOLPE por nível, entre 1 e 5. */
    public static float tetoEscudo(int pecasLi) { return ESCUDO_POR_GOLPE * Math.max(1, Math.min(5, pecasLi)); }

    public static float escudoGanho(float absorcaoAtual, int pecasLi) {
        // Adds at most one hit's worth, never going past the ceiling; negative absorption counts
        // as 0. Example: absorption 9 with ceiling 10 gains 1.
        return Math.max(0f, Math.min(ESCUDO_POR_GOLPE, tetoEscudo(pecasLi) - Math.max(0f, absorcaoAtual)));
    }

    public static float escudoDepoisDoDano(float absorcaoAtual, float danoRecebido) {
        // Negative damage is treated as 0, so taking damage never grows the shield.
        return Math.max(0f, absorcaoAtual - Math.max(0f, danoRecebido));
    }

    public static float escudoTirar(float absorcaoAtual, float retirada) {
        // The amount removed is capped at the current absorption; a negative request removes 0.
        return Math.max(0f, Math.min(absorcaoAtual, retirada));
    }

    public static int cargaConjuracao(Elemento elemento) {
        return elemento == Elemento.VAPORIS ? 30 : 25;
    }

    public static int recargaDisparo(Elemento elemento, int nivel) {
        return RECARGA_DISPARO;
    }

    public static int recargaConjuracao(Elemento elemento, int nivel) {
        if (elemento == Elemento.VAPORIS) return 100;
        // Level 1 waits 160 ticks and level 5 waits 100. Vaporis is fixed at 100 whatever its
        // level.
        return 160 - 15 * Math.max(0, nivel - NV1);
    }

    public static int custoDisparo(Elemento elemento) {
        return elemento == Elemento.VAPORIS ? 15 : 25;
    }

    public static int custoConjuracao(Elemento elemento) {
        return elemento == Elemento.VAPORIS ? 500 : 600;
    }

    public static float danoDisparo(Elemento elemento, int nivel) {
        float base = switch (elemento) {
            case AGUIX -> 3f + nivel;
            case FOGUX -> 4f + nivel;
            case VAPORIS -> 9f;
            case NENHUM -> 3f;
        };
        // Level 3 Fogux: 7 * 18/8 = 15.75, which rounds to 16.0.
        return meio(base * escala(nivel));
    }

    public static float danoPilar(int nivel) { return meio((8f + 2f * nivel) * escala(nivel)); }

    public static float danoVortice(int nivel) { return meio((1f + nivel * 0.5f) * escala(nivel)); }

    /**
     * Distância ao quadrado de um ponto até uma caixa; zero se o ponto estiver
     * dentro dela.
     */
    public static double distanciaQuadradaCaixa(double mx, double my, double mz,
                                                double MX, double MY, double MZ,
                                                double x, double y, double z) {
        // Each axis adds only the gap outside the range [min, max]; this assumes min <= max on
        // every axis.
        double dx = x < mx ? mx - x : (x > MX ? x - MX : 0);
        double dy = y < my ? my - y : (y > MY ? y - MY : 0);
        double dz = z < mz ? mz - z : (z > MZ ? z - MZ : 0);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Posição relativa do portal i de total: em arco, mais alto no centro e um
     * pouco mais afastado nas pontas.
     */
    public static double[] posicaoPortal(int i, int total) {
        // A single portal sits centered and higher (1.2) than the arc's peak of 1.45 - 0.55 at the
        // edges.
        if (total <= 1) return new double[]{0, 1.2, 0.9};
        // t runs from -0.5 to 0.5. With 3 portals: lado is -1.3, 0, 1.3 and height is 0.9, 1.45,
        // 0.9.
        double t = (double) i / (total - 1) - 0.5;
        double lado = t * 2.6;
        double altura = 0.9 + 0.55 * (1 - Math.abs(t) * 2);
        return new double[]{lado, altura, 0.8 + Math.abs(t) * 0.4};
    }

    public record FatosItem(
            boolean espada,
            boolean ferramenta,
            boolean danificavel,
            boolean renomeado,
            boolean inquebravel,
            boolean armaDoMod,
            boolean bloqueado,
            boolean encantado,
            boolean valioso) {}

    public static boolean cofreEspiritualGuarda(FatosItem item) {
        return item.espada() && item.danificavel() && !item.renomeado() && !item.inquebravel()
                && !item.armaDoMod() && !item.bloqueado();
    }

    public static boolean cofreAlmasGuarda(FatosItem item) {
        return item.ferramenta() && !item.espada() && item.danificavel() && !item.renomeado()
                && !item.inquebravel() && !item.armaDoMod() && !item.bloqueado();
    }

    /** Itens encantados ou valiosos podem ser guardados, mas não são puxados. */
    public static boolean cofreEspiritualPuxa(FatosItem item) {
        return cofreEspiritualGuarda(item) && !item.encantado() && !item.valioso();
    }

    public static boolean cofreAlmasPuxa(FatosItem item) {
        return cofreAlmasGuarda(item) && !item.encantado() && !item.valioso();
    }

    public static boolean assimilacaoPodeDoar(FatosItem item, boolean jaGuardado) {
        return (item.ferramenta() || item.espada()) && item.danificavel() && !item.renomeado()
                && !item.inquebravel() && !item.armaDoMod() && !item.bloqueado()
                && !item.encantado() && !item.valioso() && !jaGuardado;
    }

    /**
     * Slots de origem para a vitrine (ordem crescente, no máximo {@code max}).
     */
    public static int[] espacosDaVitrine(boolean[] arma, int max) {
        int n = 0;
        // Counts at most max slots, so the array is never longer than max. If max is 0 or
        // negative, the result is empty.
        for (boolean b : arma) if (b && n < max) n++;
        int[] s = new int[n];
        int k = 0;
        // Keeps the first n slots in increasing order; later slots are dropped.
        for (int i = 0; i < arma.length && k < n; i++) if (arma[i]) s[k++] = i;
        return s;
    }

    /** Pacote de vitrine só quando o conteúdo muda e passou o intervalo mínimo. */
    public static boolean podeEnviarVitrine(boolean mudou, long agora, long ultimoEnvio) {
        // Sends only if content changed and at least 10 ticks have passed. A change inside the
        // window is not sent by this check.
        return mudou && agora - ultimoEnvio >= INTERVALO_VITRINE;
    }

    /**
     * Avanço visual da porta: começa rápido (ease-out) e assenta devagar no
     * alvo; o tempo total é função da distância que falta, para uma porta que
     * mal começou a se mover não levar a animação inteira.
     */
    public static float aberturaPorta(float atual, boolean aberta, float ticksDesdeAgir) {
        float alvo = aberta ? 1f : 0f;
        float falta = Math.abs(alvo - atual);
        // Snaps to the target when the remaining distance is tiny, which avoids dividing toward a
        // near-zero duration.
        if (falta < 1.0e-4f) return alvo;
        // Duration scales with the remaining distance, but never below a quarter of TICKS_PORTA (2
        // ticks).
        float t = Math.max(0f, Math.min(1f, ticksDesdeAgir / (TICKS_PORTA * Math.max(0.25f, falta))));
        // Cubic ease-out curve: at t = 0.5 the step is already 0.875.
        float passo = 1f - (1f - t) * (1f - t) * (1f - t);
        return atual + (alvo - atual) * passo;
    }

    /**
     * Curva do clarão de abertura: começa em 1 e decai quadraticamente até zero
     * em TICKS_CLARAO. Fora da janela, apagado.
     */
    public static float clarao(float ticksDesdeAccend) {
        if (ticksDesdeAccend < 0f || ticksDesdeAccend >= TICKS_CLARAO) return 0f;
        float t = ticksDesdeAccend / TICKS_CLARAO;
        // Example: 12 ticks gives (1 - 0.5)² = 0.25.
        return (1f - t) * (1f - t);
    }

    /**
     * Reparo à distância: só com dano suficiente, no ritmo lento, e se houver
     * ferramentas conhecidas ou a contagem for desconhecida.
     */
    public static boolean carregarParaReparo(int danoDaEspada, long tick,
                                             int ferramentasConhecidas) {
        if (danoDaEspada < DANO_PARA_REPARO_LONGE) return false;
        if (tick % INTERVALO_REPARO_LONGE != 0) return false;
        // Negative markers other than CONTAGEM_DESCONHECIDA, such as a broken link or another
        // owner, block the repair.
        return ferramentasConhecidas > 0 || ferramentasConhecidas == CONTAGEM_DESCONHECIDA;
    }

    /**
     * Troca de durabilidade entre duas ferramentas pela eficiência do nível de
     * ASSIMILAÇÃO. Devolve {durabilidade tirada do doador, reparo no alvo}.
     */
    public static int[] trocaDeDurabilidade(int perdaDoAlvo, int restoDonoFora,
                                            int reparoMaximo, double eficiencia) {
        if (perdaDoAlvo <= 0 || restoDonoFora <= 0
                || reparoMaximo <= 0 || eficiencia <= 0) return new int[]{0, 0};
        int ganho = Math.min(perdaDoAlvo, reparoMaximo);
        // Ceil makes the donor pay at least the exact cost. At 0.8 efficiency, a gain of 10 costs
        // 13.
        int custoDono = (int) Math.ceil(ganho / eficiencia);
        if (custoDono > restoDonoFora) {
            custoDono = restoDonoFora;
            // When the donor runs short, the gain drops to what it can pay. Example: 5 remaining
            // at 0.5 efficiency repairs 2.
            ganho = Math.min(ganho, (int) Math.floor(custoDono * eficiencia));
        }
        return new int[]{custoDono, Math.max(0, ganho)};
    }

    /** Eficiência da troca pelo nível do encantamento ASSIMILAÇÃO. */
    public static double eficienciaAssimilacao(int nivel) {
        // Level 0 gives 0 efficiency, which makes trocaDeDurabilidade return {0, 0}.
        return nivel >= 3 ? 1.0 : nivel == 2 ? 0.8 : nivel == 1 ? 0.5 : 0.0;
    }

    /** O doador é só o inventário principal, nunca a barra rápida. */
    public static boolean slotPodeDoar(int slot) {
        // Slots 9 to 35 are the main inventory; 0 to 8 is the hotbar.
        return slot >= PRIMEIRO_SLOT_DOADOR && slot <= ULTIMO_SLOT_DOADOR;
    }

    /** Distância de avanço: 6, mais um por nível acima do primeiro, até 10. */
    public static int distanciaAvanco(int nivel) {
        // Level 1 or lower gives 6; level 5 and above gives 10.
        return 6 + Math.max(0, Math.min(4, nivel - NV1));
    }
}
