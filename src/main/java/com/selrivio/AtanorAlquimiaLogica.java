package com.selrivio;

import java.util.Random;

/**
 * O coração do minijogo da Obra, puro, sem o jogo: deixa a conta testável à parte.
 * A temperatura é um número que oscila; o jogador a mantém dentro de um alvo que se
 * move. Cada passo (5 ticks) chama {@link #passo}, que decide se a temperatura está no
 * alvo (junta progresso) ou fora dele (a instabilidade sobe e pode estourar a Obra).
 */
public final class AtanorAlquimiaLogica {
    // --- a base do modo ----------------------------------------------------------
    public static final int TICKS_POR_PASSO = 5;         // o minijogo avança de 5 em 5 ticks
    public static final int MAX = 1000;                  // temperatura, instabilidade e progresso vão de 0 a 1000

    // --- os perfis de movimento do alvo --------------------------------------------
    public static final int HARMONICA = 0;
    public static final int SALTO = 1;
    public static final int EXOTERMICA = 2;
    public static final int TRIA_PRIMA = 3;
    public static final int PULSO = 4;
    /** quantos tipos de movimento do alvo há. */
    public static final int PERFIS = 5;

    private AtanorAlquimiaLogica() {}

    /** id de cada perfil de movimento. */
    public static final String[] ID_PERFIL = {"mare_harmonica", "salto_de_fase", "cascata_exotermica",
            "ressonancia_tria_prima", "pulso_alquimico"};

    // --- pedidos de Runa e Runas atendíveis (bits) --------------------------------
    public static final int SEM_PEDIDO = 0;
    public static final int PEDE_SAL = 1;
    public static final int PEDE_ENXOFRE = 2;
    public static final int PEDE_MERCURIO = 3;
    public static final int TEM_SAL = 1;
    public static final int TEM_ENXOFRE = 2;
    public static final int TEM_MERCURIO = 4;
    public static final int TEM_TUDO = 7;

    // --- os 4 graus ---------------------------------------------------------------
    /** largura do alvo por grau, antes de alargar pelas falhas. */
    public static final int[] LARGURA_BASE = {180, 140, 100, 65};
    /** centro e amplitude do movimento do alvo. */
    public static final int[] CENTRO_BASE = {350, 500, 650, 800};
    public static final int[] AMPLITUDE = {110, 130, 150, 170};
    /** chance de sucesso base por grau. */
    public static final float[] CHANCE_BASE = {70f, 50f, 30f, 15f};
    /** quanto cada falha anterior soma à chance. */
    public static final float[] PIEDADE_POR_FALHA = {15f, 15f, 14f, 12f};
    /** quanto dura a Obra de cada grau, em segundos. */
    public static final int[] SEGUNDOS = {60, 75, 90, 105};

    // --- a regulagem manual -------------------------------------------------------
    public static final int PULSO_TEMPERATURA = 45;
    public static final int CUSTO_PULSO = 100;
    public static final int PULSO_FINO = 15;
    public static final int CUSTO_PULSO_FINO = 35;

    // --- as três Runas ------------------------------------------------------------
    public static final int SAL_INSTABILIDADE = 300;
    public static final int SAL_RECARGA = 100;
    public static final int ENXOFRE_TICKS = 100;
    /** quanto o impulso do Enxofre aquece, por segundo. */
    public static final int ENXOFRE_CALOR_POR_SEGUNDO = 6;
    public static final int MERCURIO_TICKS = 120;
    /** a recarga do Mercúrio depois que o congelamento acaba. */
    public static final int MERCURIO_PAUSA = 60;

    // --- a ressonância (perfil Tria Prima) ----------------------------------------
    /** quantos segundos de progresso uma ressonância vale. */
    public static final int RESSONANCIA_SEGUNDOS = 6;
    public static final int RESSONANCIA_INSTABILIDADE = 150;
    /** a cada quantos ticks o alquimista pede uma Runa, e por quantos esse pedido vale. */
    public static final int PEDIDO_A_CADA = 200;
    public static final int PEDIDO_DURA = 80;

    // --- o compasso (perfil Pulso) ------------------------------------------------
    /** a cada quantos ticks o compasso bate, e a folga em ticks em volta da batida. */
    public static final int COMPASSO = 40;
    public static final int JANELA_COMPASSO = 6;
    /** o acerto no compasso vale isto: segundos de progresso e instabilidade a menos. */
    public static final int CRITICO_SEGUNDOS = 2;
    public static final int CRITICO_INSTABILIDADE = 60;
    /** perfil de salto: quanto o alvo fica parado e por quanto o próximo alvo aparece
     *  como fantasma antes do salto. */
    public static final int SALTO_PARADO = 140;
    public static final int SALTO_FANTASMA = 30;

    /** uma Obra que estourou só conta como falha com ao menos este progresso. */
    public static final int PROGRESSO_PARA_CONTAR = 300;

    /** resultado das Runas: não usou, usou, ou usou e ainda atendeu um pedido. */
    public static final int NAO_USOU = 0;
    public static final int USOU = 1;
    public static final int RESSOOU = 2;

    /** bônus de chance do dragão e seu alcance, em blocos. */
    public static final float BONUS_DRAGAO = 10f;
    public static final double ALCANCE_DRAGAO = 8.0;

    // --- códigos do passo ---------------------------------------------------------
    public static final int NADA = 0;
    /** um pedido de Runa começou. */
    public static final int NOVO_PEDIDO = 1;
    public static final int SALTOU = 2;
    public static final int ESTOUROU = 3;
    public static final int COMPLETOU = 4;
    /** um pedido de Runa expirou sem ser atendido. */
    public static final int RUNA_PERDIDA = 5;

    /** progresso equivalente a tantos segundos da Obra deste grau. */
    public static int progressoDe(int grau, int segundos) {
        // Rounds to the nearest unit. Grade 0 (60 s) with 2 s gives 2000/60 = 33.3, so 33; grade 3
        // (105 s) with 6 s gives 57.
        return Math.round((float) (MAX * segundos) / SEGUNDOS[grau]);
    }

    /** largura do alvo: cresce 12% por falha, até +60%. */
    public static int largura(int grau, int falhas) {
        // The bonus stops growing at 5 failures. Grade 0 with 3 failures gives 180 × 1.36 = 245,
        // and with 5 or more it gives 288.
        return Math.round(LARGURA_BASE[grau] * (1f + Math.min(0.6f, falhas * 0.12f)));
    }

    /**
     * Each failure lowers the instability growth by 12%, down to a floor of 0.4 at 5 failures.
     */
    public static float multInstabilidade(int falhas) {
        return Math.max(0.4f, 1f - falhas * 0.12f);
    }

    /**
     * Each failure slows the target's movement by 10%, down to half speed at 5 failures.
     */
    public static float multMovimento(int falhas) {
        return Math.max(0.5f, 1f - falhas * 0.1f);
    }

    /**
     * A failure that is not an explosion always counts. An explosion counts only with at least 300
     * progress.
     */
    public static boolean falhaConta(boolean estourou, int progresso) {
        return !estourou || progresso >= PROGRESSO_PARA_CONTAR;
    }

    /**
     * Purity runs from 25 at zero instability down to 0 at MAX. The total is clamped to 5..100.
     * Grade 3, instability 400, 1 failure, luck 1, no bonuses: 15 + 15 + 12 + 5 = 47.
     */
    public static float chanceFinal(int grau, int instabilidade, int falhas, double sorte, float bonusRoupao,
            float bonusDragao) {
        float pureza = (1f - Math.max(0, Math.min(MAX, instabilidade)) / 1000f) * 25f;
        float piedade = falhas * PIEDADE_POR_FALHA[grau];
        float luck = (float) (sorte * 5.0);
        return Math.min(100f, Math.max(5f, CHANCE_BASE[grau] + pureza + piedade + luck + bonusRoupao + bonusDragao));
    }

    /** bônus de chance pelo nível do conjunto de roupão. */
    public static float bonusRoupao(int nivelConjunto) {
        return nivelConjunto >= 5 ? 15f : nivelConjunto >= 4 ? 10f : nivelConjunto >= 2 ? 5f : 0f;
    }

    /**
     * Only chances of 50 or more can be critical. Negative luck never pulls the 8% base below 8%.
     */
    public static boolean critico(float chance, double sorte, float rolagem01) {
        return chance >= 50f && rolagem01 < 0.08f + Math.max(0f, (float) sorte * 0.04f);
    }

    /** o estado de uma Obra em andamento. */
    public static final class Estado {
        public int grau;
        public int temperatura;
        public int centro;
        public int fantasma = -1;
        public int instabilidade;
        public int progresso;
        public float restoProgresso;
        public int perfil;
        public long semente;
        public int pedido;
        public int pedidoTempo;
        public int congelado;
        public int impulso;
        public int salRecarga;
        public int mercurioRecarga;
        public int ticks;
        public int onda;
        public int ultimoCompasso = -1;
        public int falhas;
        public boolean dentro;
        public int saltoAlvo = -1;
        public int saltoProximo = -1;
        public float multProgresso = 1f;
        public int atendiveis = TEM_TUDO;
    }

    public static void comecar(Estado e, int grau, int falhas, int temperatura, Random r) {
        e.grau = grau;
        e.falhas = falhas;
        e.temperatura = Math.max(0, Math.min(MAX, temperatura));
        e.perfil = r.nextInt(PERFIS);
        e.semente = r.nextLong();
        e.progresso = 0;
        e.restoProgresso = 0f;
        e.instabilidade = 0;
        e.pedido = SEM_PEDIDO;
        e.pedidoTempo = 0;
        e.congelado = 0;
        e.impulso = 0;
        e.salRecarga = 0;
        e.mercurioRecarga = 0;
        e.ticks = 0;
        e.onda = 0;
        e.ultimoCompasso = -1;
        e.fantasma = -1;
        e.saltoAlvo = CENTRO_BASE[grau];
        e.saltoProximo = -1;
        // saltoAlvo starts at the base center, so the first jump is drawn away from it.
        e.centro = centroPermitido(grau, falhas, CENTRO_BASE[grau]);
        e.dentro = false;
    }

    /** prende o centro para que o alvo inteiro caiba entre 0 e MAX. */
    static int centroPermitido(int grau, int falhas, int c) {
        int meia = largura(grau, falhas) / 2;
        // Grade 3 with no failures has half-width 32, so the center stays in 32..968.
        return Math.max(meia, Math.min(MAX - meia, c));
    }

    public static float progressoPorPasso(Estado e) {
        // Grade 0 lasts 60 s × 20 / 5 = 240 steps, so it gains about 4.17 per step at multiplier
        // 1.
        return 1000f / (SEGUNDOS[e.grau] * 20f / TICKS_POR_PASSO) * e.multProgresso;
    }

    public static int segundosRestantes(Estado e) {
        float passos = Math.max(0f, MAX - e.progresso - e.restoProgresso) / progressoPorPasso(e);
        // The -0.001 keeps an exact value from going up one second through float error. 500
        // progress on grade 0 is 120 steps, or 30 s.
        return Math.max(0, (int) Math.ceil(passos * TICKS_POR_PASSO / 20f - 0.001f));
    }

    public static int passo(Estado e, Random r) {
        // A finished Obra returns at once, without advancing the ticks or the timers.
        if (e.progresso >= MAX) {
            return COMPLETOU;
        }
        int dt = TICKS_POR_PASSO;
        e.ticks += dt;
        float seg = dt / 20f;
        float mov = multMovimento(e.falhas);
        int resultado = NADA;
        int meia = largura(e.grau, e.falhas) / 2;
        int passos = e.ticks / dt;
        // o alvo só se move enquanto o Mercúrio não o congela
        if (e.congelado <= 0) {
            // onda only advances while unfrozen, so the movement resumes from the point where the
            // Mercury stopped it.
            e.onda++;
            int tempoJanela = e.onda * dt;
            switch (e.perfil) {
                case HARMONICA: {
                    // Java's remainder keeps the sign of the seed. The phase then falls in (-2π,
                    // 2π), and any value there works for the sine.
                    double fase = e.semente % 1000L / 1000.0 * Math.PI * 2.0;
                    e.centro = centroPermitido(e.grau, e.falhas,
                            (int) Math.round(CENTRO_BASE[e.grau]
                            + Math.sin(e.onda * 0.06 * mov + fase) * AMPLITUDE[e.grau]));
                    break;
                }
                case SALTO: {
                    // At full speed the cycle is 170 ticks. With 5 or more failures (mov 0.5) it
                    // is 340.
                    int ciclo = Math.round((SALTO_PARADO + SALTO_FANTASMA) / mov);
                    int t = tempoJanela % ciclo;
                    // perto do fim do ciclo sorteia o próximo alvo, longe do atual
                    if (t >= ciclo - Math.round(SALTO_FANTASMA / mov) && e.saltoProximo < 0) {
                        int tentativas = 0;
                        int alvo;
                        do {
                            // The max(1, ...) keeps nextInt from getting a zero bound. After 12
                            // tries the last draw is accepted even if it is within 250 of the
                            // current target.
                            alvo = meia + r.nextInt(Math.max(1, MAX - 2 * meia));
                        } while (Math.abs(alvo - e.saltoAlvo) < 250 && ++tentativas < 12);
                        e.saltoProximo = centroPermitido(e.grau, e.falhas, alvo);
                    }
                    // The window is t < dt, not t == 0, because a cycle that is not a multiple of
                    // 5 never hits zero exactly. tempoJanela > dt skips the first step.
                    if (t < dt && e.saltoProximo >= 0 && tempoJanela > dt) {
                        e.saltoAlvo = e.saltoProximo;
                        e.saltoProximo = -1;
                        resultado = SALTOU;
                    }
                    e.centro = centroPermitido(e.grau, e.falhas, e.saltoAlvo);
                    e.fantasma = e.saltoProximo;
                    break;
                }
                // Half the harmonic frequency and 60% of its amplitude.
                case TRIA_PRIMA: {
                    double fase = e.semente % 1000L / 1000.0 * Math.PI * 2.0;
                    e.centro = centroPermitido(e.grau, e.falhas,
                            (int) Math.round(CENTRO_BASE[e.grau]
                            + Math.sin(e.onda * 0.03 * mov + fase) * AMPLITUDE[e.grau] * 0.6));
                    break;
                }
                // The other profiles keep the center fixed.
                default:
                    e.centro = centroPermitido(e.grau, e.falhas, CENTRO_BASE[e.grau]);
                    break;
            }
        }
        if (e.perfil != SALTO) {
            e.fantasma = -1;
        }
        float calor;
        if (e.perfil == EXOTERMICA) {
            // Exothermic heat grows from 4 to 14 per second over the first 1200 ticks.
            calor = 4f + 10f * Math.min(1f, e.ticks / 1200f);
        } else {
            calor = -3f;
        }
        if (e.impulso > 0) {
            calor += ENXOFRE_CALOR_POR_SEGUNDO;
        }
        // Each step is a quarter of a second. Cooling by -3 gives -0.75, which rounds to exactly 1
        // degree less per step.
        float variacao = calor * seg;
        if (e.perfil == PULSO) {
            variacao += (float) Math.sin(passos * 0.8 + e.semente % 7L) * 8f;
        }
        e.temperatura = Math.max(0, Math.min(MAX, Math.round(e.temperatura + variacao)));
        e.dentro = Math.abs(e.temperatura - e.centro) <= meia;
        if (e.dentro) {
            float taxa = progressoPorPasso(e);
            if (e.impulso > 0) {
                taxa *= 2f;
            }
            // On the exothermic profile, the upper part of the target speeds up the progress.
            if (e.perfil == EXOTERMICA && e.temperatura > e.centro + meia / 3) {
                taxa *= 1.5f;
            }
            // guarda a fração do progresso para o próximo passo
            float soma = taxa + e.restoProgresso;
            // The 0.0001 keeps a sum like 4.9999 from losing one unit through float error.
            int inteiro = (int) (soma + 0.0001f);
            e.restoProgresso = soma - inteiro;
            e.progresso = Math.min(MAX, e.progresso + inteiro);
            // While inside the target, instability drops by 5 per step.
            e.instabilidade = Math.max(0, e.instabilidade - Math.round(5f * seg * 4f));
        } else if (e.congelado <= 0) {
            int fora = Math.abs(e.temperatura - e.centro) - meia;
            // With no failures and 100 degrees outside, it rises by (10 + 15) × 0.25 = 6.25, which
            // rounds to 6. It always rises by at least 1.
            float sobe = (10f + fora * 0.15f) * seg * multInstabilidade(e.falhas);
            e.instabilidade = Math.min(MAX, e.instabilidade + Math.max(1, Math.round(sobe)));
        }
        if (e.pedidoTempo > 0) {
            e.pedidoTempo -= dt;
            if (e.pedidoTempo <= 0) {
                e.pedido = SEM_PEDIDO;
                e.pedidoTempo = 0;
                resultado = RUNA_PERDIDA;
            }
        }
        // A new request replaces any open one, and it overwrites the RUNA_PERDIDA code of this
        // same step.
        if (e.perfil == TRIA_PRIMA && e.ticks % PEDIDO_A_CADA < dt && e.ticks > dt) {
            int qual = sortearPedido(e.atendiveis, r);
            if (qual != SEM_PEDIDO) {
                e.pedido = qual;
                e.pedidoTempo = PEDIDO_DURA;
                resultado = NOVO_PEDIDO;
            }
        }
        // The timers count down only after this step has used them.
        e.congelado = Math.max(0, e.congelado - dt);
        e.impulso = Math.max(0, e.impulso - dt);
        e.salRecarga = Math.max(0, e.salRecarga - dt);
        e.mercurioRecarga = Math.max(0, e.mercurioRecarga - dt);
        // Explosion is checked before completion, so a step that does both reports ESTOUROU.
        if (e.instabilidade >= MAX) {
            return ESTOUROU;
        }
        if (e.progresso >= MAX) {
            return COMPLETOU;
        }
        return resultado;
    }

    /** sorteia um pedido entre as Runas atendíveis (bits TEM_*). */
    public static int sortearPedido(int atendiveis, Random r) {
        // Bit q-1 belongs to request q. With atendiveis 5 (salt and mercury) and k = 1, the loop
        // returns PEDE_MERCURIO.
        int n = Integer.bitCount(atendiveis & TEM_TUDO);
        if (n == 0) {
            return SEM_PEDIDO;
        }
        int k = r.nextInt(n);
        for (int q = PEDE_SAL; q <= PEDE_MERCURIO; q++) {
            if ((atendiveis & 1 << q - 1) != 0 && k-- == 0) {
                return q;
            }
        }
        return SEM_PEDIDO;
    }

    public static boolean noCompasso(Estado e, int sub) {
        int t = (e.ticks + sub) % COMPASSO;
        // With a 40-tick bar, the window covers t from 14 to 26, 13 of every 40 ticks. It only
        // exists on the Pulso profile.
        return e.perfil == PULSO && Math.abs(t - COMPASSO / 2) <= JANELA_COMPASSO;
    }

    public static boolean noCompasso(Estado e) {
        return noCompasso(e, 0);
    }

    public static float marcador(Estado e, int sub) {
        // The fraction of the current bar, from 0 up to just under 1.
        return (e.ticks + sub) % COMPASSO / (float) COMPASSO;
    }

    public static float marcador(Estado e) {
        return marcador(e, 0);
    }

    public static boolean injetar(Estado e, int delta, int sub) {
        // Only a strictly smaller distance after the clamp counts as getting closer to the center.
        int antes = Math.abs(e.temperatura - e.centro);
        e.temperatura = Math.max(0, Math.min(MAX, e.temperatura + delta));
        return compasso(e, sub, Math.abs(e.temperatura - e.centro) < antes);
    }

    public static boolean podeInjetar(long agora, long ultimaInjecao) {
        // Allows at most one injection for each value of agora.
        return agora != ultimaInjecao;
    }

    public static boolean injetarFogux(Estado e) {
        return injetar(e, PULSO_TEMPERATURA, 0);
    }

    public static boolean injetarAguix(Estado e) {
        return injetar(e, -PULSO_TEMPERATURA, 0);
    }

    /** aproximar a temperatura do centro no compasso vale um acerto, uma vez por batida. */
    private static boolean compasso(Estado e, int sub, boolean aproximou) {
        if (aproximou && noCompasso(e, sub)) {
            // The beat number ensures at most one hit per beat. On grade 0 a hit gives +33
            // progress and -60 instability.
            int batida = (e.ticks + sub) / COMPASSO;
            if (batida == e.ultimoCompasso) {
                return false;
            }
            e.ultimoCompasso = batida;
            e.progresso = Math.min(MAX, e.progresso + progressoDe(e.grau, CRITICO_SEGUNDOS));
            e.instabilidade = Math.max(0, e.instabilidade - CRITICO_INSTABILIDADE);
            return true;
        }
        return false;
    }

    public static boolean atendeRuna(Estado e, int qual) {
        // An open request lets its Rune be used even while on cooldown.
        return e.perfil == TRIA_PRIMA && e.pedido == qual && e.pedidoTempo > 0;
    }

    public static boolean podeSal(Estado e) {
        return e.salRecarga <= 0 || atendeRuna(e, PEDE_SAL);
    }

    public static boolean podeEnxofre(Estado e) {
        return e.impulso <= 0 || atendeRuna(e, PEDE_ENXOFRE);
    }

    public static boolean podeMercurio(Estado e) {
        // && binds before ||, so an open Mercury request goes past both the freeze and the
        // cooldown.
        return e.congelado <= 0 && e.mercurioRecarga <= 0 || atendeRuna(e, PEDE_MERCURIO);
    }

    public static int catalisarSal(Estado e) {
        if (!podeSal(e)) {
            return NAO_USOU;
        }
        e.instabilidade = Math.max(0, e.instabilidade - SAL_INSTABILIDADE);
        e.salRecarga = SAL_RECARGA;
        return ressonancia(e, PEDE_SAL) ? RESSOOU : USOU;
    }

    public static int catalisarEnxofre(Estado e) {
        if (!podeEnxofre(e)) {
            return NAO_USOU;
        }
        e.impulso = ENXOFRE_TICKS;
        return ressonancia(e, PEDE_ENXOFRE) ? RESSOOU : USOU;
    }

    public static int catalisarMercurio(Estado e) {
        if (!podeMercurio(e)) {
            return NAO_USOU;
        }
        e.congelado = MERCURIO_TICKS;
        // Both timers count down together, so the cooldown ends 60 ticks after the freeze does.
        e.mercurioRecarga = MERCURIO_TICKS + MERCURIO_PAUSA;
        return ressonancia(e, PEDE_MERCURIO) ? RESSOOU : USOU;
    }

    /** atender o pedido aberto rende progresso, acalma a Obra e apaga o pedido. */
    private static boolean ressonancia(Estado e, int qual) {
        if (!atendeRuna(e, qual)) {
            return false;
        }
        // On grade 0 this is 6 s of progress, that is 100.
        e.progresso = Math.min(MAX, e.progresso + progressoDe(e.grau, RESSONANCIA_SEGUNDOS));
        e.instabilidade = Math.max(0, e.instabilidade - RESSONANCIA_INSTABILIDADE);
        e.pedido = SEM_PEDIDO;
        e.pedidoTempo = 0;
        return true;
    }

    public static int devolvidos(int gastos) {
        // Rounds down: 3 spent returns 1.
        return gastos / 2;
    }

    public static int maestria(int atual) {
        // Mastery stops at 50.
        return Math.min(50, atual + 1);
    }
}
