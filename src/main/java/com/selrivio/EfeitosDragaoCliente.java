package com.selrivio;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Efeitos visuais e sonoros da mochila de dragão no cliente, um estado por jogador.
 */
public final class EfeitosDragaoCliente {
    public static final int MOCHILA = 0;
    public static final int OMBRO = 1;
    public static final int NADA = -1;
    public static final int SUBIR = 34;
    public static final int SUBIR_TROCA = 4;
    public static final int DESCER = 10;
    public static final int DESCER_TROCA = 8;
    public static final int TOMBO = 12;
    public static final int POUSO = 10;
    public static final int AJEITAR = 12;
    public static final int ACORDAR = 16;
    public static final int ENGOLIR = 12;
    public static final int MORDIDA = 6;
    public static final int BAQUE = 6;
    public static final int DOR = 20;
    public static final int SUSTO = 14;
    public static final int COCHILO = 300;
    public static final int ZZZ_OMBRO = 50;
    public static final int DESPERTAR = 10;
    public static final int BATIDA_PLANAR = 18;
    public static final int SOM_PLANAR = 1;
    public static final int SEGURA_SAIDA = 4;
    public static final float JUNTO = 1.5F;
    public static final float SUBIR_ALCAS = 7.0F;
    public static final float ESCALA_BOLA_PEQ = 1.15F;
    public static final float RX_BOLA = 1.2F;
    public static final float ESCALA_BOLA_SUBIR = 0.9F;
    private static final double ALCANCE = 48.0;
    /**
     * Sentinel for "gesture never stamped". It sits far below any real relogio value, and t() and
     * k() test for it before doing any subtraction.
     */
    private static final int NENHUM = -536870912;

    private EfeitosDragaoCliente() {}

    private static final Map<AbstractClientPlayer, Visual> VISUAIS = new WeakHashMap<>();
    @Nullable
    private static ClientLevel nivelVisto;
    private static int volta;
    public static final float OMBRO_X = 0.375F;
    public static final float OMBRO_Y = -0.003125F;
    public static final float OMBRO_Z = 0.025F;

    @Nullable
    public static Visual visual(AbstractClientPlayer p) {
        return VISUAIS.get(p);
    }

    public static void tick(Minecraft mc) {
        // Mundo trocado: esquece os visuais e as chegadas antigas.
        ClientLevel nivel = mc.level;
        // Comparing by reference also catches the change to and from a null level. In both cases
        // the cache is cleared before the null check below returns.
        if (nivel != nivelVisto) {
            VISUAIS.clear();
            ChegadasDragao.limpar();
            nivelVisto = nivel;
        }
        if (nivel == null || mc.player == null || mc.isPaused()) return;
        // Each pass gets a fresh number, and Visuals that are not stamped with it are pruned
        // below. Nothing is counted while the game is paused, so a pause ends no state.
        volta++;

        Entity olho = mc.getCameraEntity() != null ? mc.getCameraEntity() : mc.player;
        for (AbstractClientPlayer p : nivel.players()) {
            // The local player is always kept even when the camera is elsewhere. Others must be
            // within 48 blocks of the camera entity. The comparison uses the squared distance,
            // 2304.
            if (p != mc.player && p.distanceToSqr(olho) > ALCANCE * ALCANCE) continue;
            Visual v = VISUAIS.computeIfAbsent(p, x -> new Visual());
            v.volta = volta;
            v.tick(mc, p);
        }

        // O que não foi marcado como visto nessa volta, sumiu.
        VISUAIS.values().removeIf(v -> v.volta != volta);

        // Agora a gente entrega os avisos pros visuais certos.
        for (ChegadasDragao.Efeito ef : ChegadasDragao.tirarEfeitos()) {
            // Effects are delivered only after the tick loop, so a Visual created this round has
            // already gone through its primeira tick. Players out of range have no Visual, and
            // their effects are dropped.
            if (nivel.getEntity(ef.idJogador()) instanceof AbstractClientPlayer p) {
                Visual v = VISUAIS.get(p);
                if (v != null) v.efeito(p, ef);
            }
        }
    }

    /**
     * Estado visual de um jogador: as molas dos pesos e os carimbos dos gestos da mochila.
     */
    public static final class Visual {
        int volta;

        int relogio;
        private boolean primeira = true;
        private final RandomSource sorte = RandomSource.create();

        // Onde a mochila estava e o que ela fazia no tick anterior.
        int forma = -1;
        boolean exausto;
        boolean noChao = true;
        boolean jatoLigado;
        boolean comendo;
        boolean planandoVisto;
        int dorAntes;
        int ticksNoAr;
        double descida;
        // Aqui a gente fica com a marca da chegada, pra não tocar o mesmo aviso várias vezes.

        long chegadaVista = Long.MIN_VALUE;
        /**
         * O carimbo de cada gesto.
         * NENHUM é o valor que diz pra gente que ainda não rolou.
         */
        int iSubir = NENHUM, iDescer = NENHUM, iTombo = NENHUM, iPouso = NENHUM, iAjeitar = NENHUM,
                iAcordar = NENHUM, iEngolir = NENHUM, iMordida = NENHUM, iSopro = NENHUM, iBaque = NENHUM,
                iDor = NENHUM, iPulo = NENHUM, iAterrissou = NENHUM, iFimJato = NENHUM, iDespertar = NENHUM,
                iPlanar = NENHUM;
        float mordidaYaw, soproYaw;
        float espiarAlvo, espiarVisto, espiarVistoO;
        boolean engolirForte;
        // Contadores que espaçam os chilreios e contam os engolidos seguidos.
        int mordidas;

        int comidas;

        int engolidos;
        /**
         * Quantos ticks o jogador ficou parado. É zerado quando ele se mexe.
         */
        int parado;
        /**
         * Carimbo da escovada: no ombro, ela cochila de leve e desperta ao fim de ESCOVADO_OMBRO ticks.
         */
        int iEscovado = NENHUM;
        static final int ESCOVADO_OMBRO = 24;

        int iSaiu = NENHUM;
        int formaSaida = -1;
        boolean surgiuVista;

        ItemStack ultimoStack = ItemStack.EMPTY;

        // Molas de 0 a 1 e seus valores no tick anterior.
        float jato, jatoO, correr, correrO, queda, quedaO, agachar, agacharO, comer, comerO, cochilo, cochiloO,
                planar, planarO;

        // rascunho pra pesDaBola, sem alocar nada a cada quadro.
        private final float[] pes = new float[3];

        /* ---------- o tempo desde o carimbo ---------- */

        public float t(int inicio, float parcial) {
            // NENHUM returns -1 so every dentro(...) check reads "not running"; otherwise the
            // partial tick is capped at 0.999 so t never reaches the next whole tick before
            // relogio does. Example: relogio 20, start 17, partial 1.0 gives 3.999, not 4.
            return inicio == NENHUM ? -1.0F : relogio - inicio + Math.min(parcial, 0.999F);
        }

        int k(int inicio) {
            // NENHUM maps to Integer.MAX_VALUE so every "k(...) < n" test fails and every "k(...)
            // > n" test passes for a gesture that never happened, with no overflow from relogio -
            // NENHUM.
            return inicio == NENHUM ? Integer.MAX_VALUE : relogio - inicio;
        }

        /* ---------- a máquina de estado da mochília ---------- */

        /**
         * O jeito que a mochila deve aparecer agora: {@code -1} é sumida (não tem nada desenhado),
         * {@code 0} costas e {@code 1} ombro. Nas trocas a forma antiga é segura por uns ticks.
         */
        public int desenho() {
            // After the pack goes away, the old shape is kept on screen for 4 ticks, unless a
            // companion dragon is seen emerging toward this player. Then it is hidden at once so
            // the two don't show together.
            if (forma == -1) return k(iSaiu) < SEGURA_SAIDA && !surgiuVista ? formaSaida : -1;
            // Shape-change hold times match the comments in ombroJunto and mochilaJunto: 4 ticks
            // on the back when climbing, 8 when going down, and 12 after a fall.
            if (forma == 1 && k(iSubir) < SUBIR_TROCA) return 0;
            if (forma == 0 && k(iDescer) < DESCER_TROCA) return 1;
            if (forma == 0 && k(iTombo) < 12) return 1;
            return forma;
        }

        /**
         * Enquanto o ombro é desenhado, se a mochila das costas também deve aparecer
         * nesta fase da troca.
         */
        public boolean mochilaJunto(float parcial) {
            if (desenho() != 1) return false;
            float ts = forma == 1 ? t(iSubir, parcial) : -1;
            // The overlap windows sit next to the cut-overs in desenho(). When climbing, the back
            // piece stays from 4 to 7 while the shoulder is shown. When falling or going down, it
            // appears 1.5 ticks before the switch at 12 or 8.
            if (ts >= 4 && ts < 7) return true;
            float tq = forma == 0 ? t(iTombo, parcial) : -1;
            if (tq >= 10.5F && tq < 12) return true;
            float td = forma == 0 ? t(iDescer, parcial) : -1;
            return td >= 6.5F && td < 8;
        }

        /**
         * Mesma ideia da de cima, só que no caminho oposto: enquanto as costas são desenhadas,
         * se o ombro também deve aparecer.
         */
        public boolean ombroJunto(float parcial) {
            if (desenho() != 0) return false;
            float ts = forma == 1 ? t(iSubir, parcial) : -1;
            // This is the mirror window. The shoulder shows 1 tick before the climb cut-over at 4,
            // and 1.5 ticks after the fall or descent cut-over at 12 or 8.
            if (ts >= 3 && ts < 4) return true;
            float tq = forma == 0 ? t(iTombo, parcial) : -1;
            if (tq >= 12 && tq < 13.5F) return true;
            float td = forma == 0 ? t(iDescer, parcial) : -1;
            return td >= 8 && td < 9.5F;
        }

        /* ---------- o tick ---------- */

        void tick(Minecraft mc, AbstractClientPlayer p) {
            relogio++;
            jatoO = jato;
            correrO = correr;
            quedaO = queda;
            agacharO = agachar;
            comerO = comer;
            cochiloO = cochilo;
            planarO = planar;
            espiarVistoO = espiarVisto;
            // O espiado anda até o alvo, no máximo 0.35 por tick.

            espiarVisto += Mth.clamp(espiarAlvo - espiarVisto, -0.35F, 0.35F);
            Dragoes.Mochila m = Dragoes.mochilaVestida(p);
            ItemStack s = m == null ? ItemStack.EMPTY : m.stack();
            int f = m == null ? -1
                    : (MochilaDragaoItem.noOmbro(s) ? 1 : 0);
            boolean ex = m != null && MochilaDragaoItem.exausto(s);
            boolean chao = p.onGround();
            double vy = p.getY() - p.yo;

            ChegadasDragao.Chegada chegada = ChegadasDragao.ultimaChegada(p.getId());

            // The first tick only adopts the current state and returns early. This way the first
            // sight of a player already wearing the pack, already exhausted, or with an old
            // arrival plays no transition or sound.
            if (primeira) {
                primeira = false;
                forma = f;
                exausto = ex;
                noChao = chao;
                dorAntes = p.hurtTime;
                // Se a chegada guardada tem data antiga, não finge que é novidade.
                chegadaVista = chegada == null ? Long.MIN_VALUE : chegada.gameTime();
                return;
            }

            // Sons e partículas só com a mochila à vista.
            boolean aVista = m != null && !p.isInvisible()
                    && !ChegadasDragao.escondida(p.getId(), p.level().getGameTime());

            if (m != null && !ItemStack.isSameItemSameComponents(ultimoStack, s)) {
                ultimoStack = s.copy();
            }

            /* ---------- transições da mochília ---------- */

            if (forma != -1 && f == -1) {
                iSaiu = relogio;
                // If the pack vanishes within the first 4 ticks of climbing, the back is still
                // what desenho() is showing, so that is the shape held on exit.
                formaSaida = desenho();
                surgiuVista = false;
            }
            if (f == -1 && k(iSaiu) < SEGURA_SAIDA && !surgiuVista) surgiuVista = surgiu(p);
            if (forma == 0 && f == 1) iSubir = relogio;
            else if (forma == 1 && f == 0) {
                // A shoulder-to-back change becomes a fall (tombo) only when exhaustion starts on
                // this very tick. Otherwise it is an ordinary descent.
                if (ex && !exausto) iTombo = relogio; else iDescer = relogio;
            }
            // Waking needs the gap since the last wake to exceed ACORDAR (16). This stops waking
            // from restarting while the previous wake is still playing.
            if (exausto && !ex && f == 0 && k(iAcordar) > ACORDAR) iAcordar = relogio;

            /* ---------- transições + efeitos das chegadas ---------- */

            if (chegada != null && chegada.gameTime() != chegadaVista) {
                // Arrivals are compared by their gameTime. The same arrival seen again on later
                // ticks never fires twice.
                chegadaVista = chegada.gameTime();
                int tipo = chegada.tipo();
                if (tipo == 6) {
                    // The stamp is moved back so the adjustment animation starts already at the
                    // end of the arc. Example: duracao 20 and fimArco 14 give iAjeitar = relogio -
                    // 6.
                    iAjeitar = relogio - Math.round(TransicaoDragao.duracao((byte) tipo)
                            - TransicaoDragao.fimArco((byte) tipo));
                } else if (tipo == 7) {
                    iPouso = relogio;
                } else if (tipo == 8) {
                    iBaque = relogio;
                }
            }
            // The old shape and exhaustion are written over only after the transitions and
            // arrivals have read them.
            forma = f;
            exausto = ex;

            /* ---------- as molas de jeito ---------- */

            // Pro próprio jogador o jato vem do estado local; pros outros é deduzido
            // da subida, e só se a mochila estiver pronta pro jato.
            boolean jatoAgora;
            if (p == mc.player) {
                jatoAgora = JatoDragaoCliente.ligado();
            } else {
                // For other players, the jet is guessed from climbing speed. Once it is on, it
                // stays on while vy stays above -0.1. This hysteresis stops the jet from
                // flickering at the top of an arc.
                jatoAgora = f == 0 && MochilaDragaoItem.jatoPronto(s) && !chao
                        && !p.isFallFlying() && !p.getAbilities().flying
                        && (vy > 0.02 || jatoLigado && vy > -0.1);
            }
            if (jatoLigado && !jatoAgora) iFimJato = relogio;
            jatoLigado = jatoAgora;
            // The jet comes in over 4 ticks. It fades over 6 ticks on the ground and 12 in the
            // air.
            jato = passo(jato, jatoAgora ? 1 : 0, 4, chao ? 6 : 12);
            correr = passo(correr, p.isSprinting() && !p.isPassenger() ? 1 : 0, 6, 6);

            // O planar só vale no ar, sem elytra. O dono lê o estado local;
            // pros outros jogadores é deduzido de uma queda suave e longa.
            boolean noArSemJato = !chao && !jatoAgora && !p.isFallFlying() && !p.getAbilities().flying;
            // descida adds up how far the player has fallen since leaving the ground or last going
            // up. The test !(vy >= 0) also treats a NaN vy as falling.
            descida = !chao && !(vy >= 0) ? descida - vy : 0;
            boolean planaAgora;
            if (p == mc.player) {
                planaAgora = PlanarDragaoCliente.planando() && f != -1;
            } else {
                planaAgora = f != -1 && !ex && noArSemJato && !p.isShiftKeyDown()
                        && !p.isInWater() && !p.isInLava() && !p.isPassenger()
                        && (planandoVisto || descida > 1.5D) && vy < -0.02D
                        && vy > -0.75D;
            }
            if (planaAgora && !planandoVisto) iPlanar = relogio;
            planandoVisto = planaAgora;
            planar = passo(planar, planaAgora ? 1 : 0, 4, 5);
            // Queda: no ar sem jato, descendo, logo após o jato ou planando.
            queda = passo(queda, noArSemJato
                    && (vy < -.12 || k(iFimJato) < 40 || planaAgora) ? 1 : 0, 3, 5);

            boolean agachando = p.isCrouching();
            agachar = passo(agachar, agachando ? 1 : 0, 4, 4);
            boolean come = p.isUsingItem()
                    && (p.getUseItem().getUseAnimation() == UseAnim.EAT
                    || p.getUseItem().getUseAnimation() == UseAnim.DRINK);
            comer = passo(comer, come ? 1 : 0, 5, 5);
            // Chilreio no ombro ao começar a comer, uma vez a cada três.
            if (come && !comendo && f == 1 && aVista && comidas++ % 3 == 0) {
                SonsDragao.tocarLocal(p.level(), ombro(p), SonsDragao.CHILREIO, 0.12F, SonsDragao.CHILREIO.pitch());
            }
            comendo = come;
            if (noChao && !chao && vy > .05) iPulo = relogio;
            if (!chao) ticksNoAr++;
            // Só conta aterrissagem depois de pelo menos 4 ticks no ar.
            if (!noChao && chao && ticksNoAr >= 4) iAterrissou = relogio;
            if (chao) ticksNoAr = 0;
            noChao = chao;
            // `hurtTime` subindo marca um golpe novo.
            if (p.hurtTime > dorAntes) iDor = relogio;
            dorAntes = p.hurtTime;

            /* ---------- a sonequinha no ombro ---------- */

            // Mexer: andar, usar item, bater, levar dano, agachar, estar no ar ou virar a cabeça.
            boolean mexeu = p.distanceToSqr(p.xo, p.yo, p.zo) > 1.0e-4
                    || p.isUsingItem() || p.swinging || p.hurtTime > 0 || p.isCrouching()
                    || !chao || Math.abs(Mth.wrapDegrees(p.getYHeadRot() - p.yHeadRotO)) > 6;
            // Só adormece no ombro, fora da subida e do pouso.
            boolean noOmbroQuieto = f == 1 && desenho() == 1 && k(iSubir) > SUBIR && k(iPouso) > POUSO;
            if (!mexeu && noOmbroQuieto) parado++;
            else {
                // Waking up plays only when a nap is visibly under way, with cochilo above 0.2. A
                // short stillness ending does nothing.
                if (parado >= COCHILO && cochilo > 0.2F && f == 1) iDespertar = relogio;
                parado = 0;
            }
            // O cochilo chega devagar e passa rápido.
            cochilo = passo(cochilo, parado >= COCHILO ? 1 : 0, 30, 4);
            // Escovada no ombro: meio cochilo enquanto dura, e desperta no fim.
            int ke = k(iEscovado);
            // This starts from cochiloO and not cochilo, so the brush step replaces the nap step
            // above for this tick instead of adding to it.
            if (f == 1 && ke < ESCOVADO_OMBRO) cochilo = passo(cochiloO, .8F, 6, 4);
            // The brush ends exactly at ESCOVADO_OMBRO ticks, and waking up fires on that single
            // tick.
            if (f == 1 && ke == ESCOVADO_OMBRO) iDespertar = relogio;

            // Everything from here down is sound and particles only. Any state that must change
            // when the pack is hidden has to be set above this line.
            if (!aVista) return;

            /* ---------- marcos pontuais do próprio jogador ---------- */

            // Sons do jato e do bater de asas ao planar.
            if (jatoAgora && relogio % 10 == 0) {
                SonsDragao.tocarLocal(p.level(), costas(p), SonsDragao.ASINHAS, .15F, 2F);
            }
            int kp = k(iPlanar);
            // The first wing beat comes on the tick after gliding starts, then every 18 ticks. The
            // first 18 ticks play louder.
            if (planaAgora && kp % BATIDA_PLANAR == 1) {
                SonsDragao.tocarLocal(p.level(),
                        f == 1 ? ombro(p) : costas(p), SonsDragao.BATER_ASAS,
                        kp < BATIDA_PLANAR ? .16F : .09F, 2F);
            }
            if (k(iSubir) == 12) SonsDragao.tocarLocal(p.level(), ombro(p),
                    SonsDragao.CHILREIO, .20F, SonsDragao.CHILREIO.pitch());
            // Pufinho quando a mochila chega às costas.
            if (k(iDescer) == 7) puf(p);
            // Adjusting starts right when the descent hands over to the back, at tick 8, which is
            // the end of the hold in desenho().
            if (k(iDescer) == DESCER_TROCA) iAjeitar = relogio;
            if (k(iTombo) == 11) puf(p);
            // At tick 12 the thud lines up with the end of the fall hold. The puff one tick
            // earlier announces it.
            if (k(iTombo) == 12) iBaque = relogio;
            // Tombo: faisquinhas girando em cima do ombro.
            int kt = k(iTombo);
            // Sparks come out on odd ticks 1, 3, 5 and 7 only. Each one is 1.3 rad further around,
            // with a tangent speed.
            if (f == 0 && kt >= 1 && kt <= 7 && kt % 2 == 1) {
                Vec3 o = ombro(p);
                double a = kt * 1.3;
                double r = .20;
                faisca(o.x + Math.cos(a) * r, o.y + .38, o.z + Math.sin(a) * r,
                        -Math.sin(a) * .04, 0, Math.cos(a) * .04);
            }
            // Ajeitar: suspiro e, se ela não estiver exausta, um zzz.
            if (k(iAjeitar) == 10) {
                SonsDragao.tocarLocal(p.level(), costas(p),
                        SonsDragao.SUSPIRO, .15F, 1.5F);
                if (!ex) {
                    // O zzz nasce perto da cabeça da mochila e vai pro lado.
                    Vec3 c = cabecaMochila(p);
                    Vec3 frente = Vec3.directionFromRotation(0, p.yBodyRot);
                    Vec3 esquerda = Vec3.directionFromRotation(0, p.yBodyRot - 90);
                    Vec3 z = c.add(-frente.x * .30 + esquerda.x * .5, .05,
                            -frente.z * .30 + esquerda.z * .5);
                    // Empurra o zzz pra fora da caixa do jogador.
                    z = foraDoDono(p, z, frente);
                    p.level().addParticle(ModParticulas.ZZZ.get(),
                            z.x, z.y, z.z, -frente.x * .006 + esquerda.x * .008, 0,
                            -frente.z * .006 + esquerda.z * .008);
                }
            }
            if (k(iEngolir) == 5 && f == 0 && !ex) {
                Vec3 b = bocaMochila(p, espiarVisto);
                // Som e faíscas do engolir.
                SonsDragao.tocarLocal(p.level(), b, SonsDragao.MORDIDA, .15F, 1.9F);
                for (int i = 0; i < 2; i++) {
                    faisca(b.x, b.y, b.z, (sorte.nextDouble() - .5) * .12,
                            .06 + sorte.nextDouble() * .05, (sorte.nextDouble() - .5) * .12);
                }
            }

            // Cochilo no ombro: um Z de cada vez, subindo de leve enquanto parte pro lado.
            if (f == 1 && cochilo > .95F && (parado - COCHILO) % ZZZ_OMBRO == 30) {
                Vec3 c = ombro(p);
                Vec3 frente = Vec3.directionFromRotation(0, p.yBodyRot);
                Vec3 esquerda = Vec3.directionFromRotation(0, p.yBodyRot - 90);
                p.level().addParticle(ModParticulas.ZZZ.get(),
                        c.x + frente.x * .15 + esquerda.x * .10,
                        c.y + .24, c.z + frente.z * .15 + esquerda.z * .10,
                        esquerda.x * .005, 0, esquerda.z * .005);
            }

            // Acordar: faíscas e um brilho na cabeça da mochila.
            if (k(iAcordar) == 0) {
                Vec3 c = cabecaMochila(p);
                for (int i = 0; i < 3; i++) {
                    double a = sorte.nextDouble() * (float) (Math.PI * 2);
                    faisca(c.x + Math.cos(a) * .12, c.y + .10, c.z + Math.sin(a) * .12,
                            Math.cos(a) * .03, .06 + sorte.nextDouble() * .03, Math.sin(a) * .03);
                }
                brilho(c.x, c.y + .18, c.z, 0, .04, 0);
            }

            // Exausta nas costas: uma faísca a cada 20 ticks.
            if (f == 0 && ex && desenho() == 0 && relogio % 20 == 0) {
                Vec3 c = cabecaMochila(p);
                double a = sorte.nextDouble() * (float) (Math.PI * 2);
                p.level().addParticle(ParticleTypes.ENCHANTED_HIT,
                        c.x + Math.cos(a) * .15, c.y + .12, c.z + Math.sin(a) * .15, 0, .02, 0);
            }
        }

        /* ---------- os avisos da rede, anotados no gesto deles ---------- */

        void efeito(AbstractClientPlayer p, ChegadasDragao.Efeito ef) {
            // The byte becomes an angle in radians. Example: 64 gives 90 degrees, about 1.571.
            float yaw = ef.dado() * 360F / 256F * Mth.DEG_TO_RAD;
            switch (ef.tipo()) {
                case 0 -> {
                    if (forma == 1) {
                        iMordida = relogio;
                        mordidaYaw = yaw;
                        // Som do chilreio.
                        if (mordidas++ % 4 == 0 && !p.isInvisible()) {
                            SonsDragao.tocarLocal(p.level(), ombro(p),
                                    SonsDragao.CHILREIO, .12F, SonsDragao.CHILREIO.pitch());
                        }
                    } else if (forma == 0) {
                        // The peek keeps the sign of the yaw, and its size is clamped to 0.6 to 1.
                        // A yaw of 0 goes to the positive side.
                        float alvo = (yaw < 0 ? -1 : 1) * Mth.clamp(0.55F + 0.3F * Math.abs(yaw), 0.6F, 1F);
                        int te = k(iEngolir);
                        // Mordida logo em seguida mantém o lado da anterior.
                        if (te < 20 && espiarAlvo != 0) {
                            alvo = Math.copySign(Math.abs(alvo), espiarAlvo);
                        }
                        // A bite inside the swallow window restarts the opening. It picks the
                        // frame from 0 to 2 whose openness is closest to the current value, so the
                        // jaw doesn't jump.
                        if (te < ENGOLIR) {
                            // Engolir de novo no meio: retoma a abertura no ponto mais parecido com o de agora.
                            engolirForte = true;
                            engolidos++;
                            float agora = te < 3 ? 1 : 1 - TransicaoDragao.suave(6.5F, 11.5F, te);
                            int novo = te < 3 ? te : 0;
                            for (int x = 1; x <= 2 && te >= 3; x++) {
                                if (Math.abs(TransicaoDragao.suave(0, 2.5F, x) - agora)
                                        < Math.abs(TransicaoDragao.suave(0, 2.5F, novo) - agora)) novo = x;
                            }
                            iEngolir = relogio - novo;
                        } else {
                            engolirForte = false;
                            engolidos = 1;
                            iEngolir = relogio;
                            // Primeira mordida: o espiado já começa no alvo.
                            espiarVistoO = alvo;
                            espiarVisto = alvo;
                        }
                        espiarAlvo = alvo;
                        // Som do chilreio.
                        if (mordidas++ % 4 == 0 && !p.isInvisible()) {
                            SonsDragao.tocarLocal(p.level(), costas(p),
                                    SonsDragao.CHILREIO, .12F, SonsDragao.CHILREIO.pitch());
                        }
                    }
                }
                case 1 -> {
                    iSopro = relogio;
                    soproYaw = yaw;
                }
                case 2 -> {
                    // Same gap as in tick(), so a running wake isn't cut off.
                    if (k(iAcordar) > ACORDAR) iAcordar = relogio;
                }
                case 4 -> {
                    if (forma == 1) iEscovado = relogio;
                }
                default -> {
                }
            }
        }

        /* ---------- leitura no desenho ---------- */

        public float jato(float parcial)   { return Mth.lerp(parcial, jatoO, jato); }
        public float correr(float parcial) { return Mth.lerp(parcial, correrO, correr); }
        public float queda(float parcial)  { return Mth.lerp(parcial, quedaO, queda); }
        public float agachar(float parcial) { return Mth.lerp(parcial, agacharO, agachar); }
        public float comer(float parcial)  { return Mth.lerp(parcial, comerO, comer); }
        public float planar(float parcial) { return Mth.lerp(parcial, planarO, planar); }

        /** Copia pra mochília as marcas anotadas, já no gesto de cada uma. */
        public void preencher(MochilaDragaoModelo.EstadoMochila e, float parcial) {
            e.ajeitar = dentro(t(iAjeitar, parcial), AJEITAR);
            e.acordar = dentro(t(iAcordar, parcial), ACORDAR);
            e.engolir = dentro(t(iEngolir, parcial), ENGOLIR);
            e.espiarYaw = Mth.lerp(parcial, espiarVistoO, espiarVisto);
            e.engolirForte = engolirForte;
            e.engolidos = engolidos;
            e.pesoJato = jato(parcial);
            e.fimJato = dentro(t(iFimJato, parcial), 8F);
            e.pesoCorrer = correr(parcial);
            e.pesoQueda = queda(parcial);
            e.pesoPlanar = planar(parcial);
            e.planarT = Math.max(0F, t(iPlanar, parcial));
            e.aterrissou = dentro(t(iAterrissou, parcial), 6F);
            e.dor = dentro(t(iDor, parcial), DOR);
            e.baque = dentro(t(iBaque, parcial), BAQUE);

            e.acordaSubir = forma == 1 ? dentro(t(iSubir, parcial), 5) : -1;

            // Nas trocas a mochila das costas encolhe, e as alças somem ou voltam.
            float ts = forma == 1 ? t(iSubir, parcial) : -1;
            if (ts >= 3 && ts < 7) {
                // The back piece shrinks to 30% between ticks 3 and 5.5, then is hidden. The
                // straps fade out from 4.5 to 7.
                e.encolhe = ts >= 5.5F ? 0F : 1 - 0.7F * TransicaoDragao.suave(3, 5.5F, ts);
                e.alcas = 1 - TransicaoDragao.suave(4.5F, 7, ts);
            }
            float tq = forma == 0 ? t(iTombo, parcial) : -1;
            if (tq >= 10.5F && tq < 12) {
                // Sem baque enquanto ela ainda está crescendo de volta.
                e.baque = 0;
                e.encolhe = Mth.lerp(TransicaoDragao.suave(10.5F, 12, tq), 0.5F, 1);
            }
            float td = forma == 0 ? t(iDescer, parcial) : -1;
            if (td >= 6.5F && td < 8) {
                // O ajeitar fica pra depois da descida.
                e.ajeitar = 0;
                e.encolhe = Mth.lerp(TransicaoDragao.suave(6.5F, 8, td), 0.5F, 1);
            }
        }

        /** Copia pro ombro os pesos e os tempos dos gestos. */
        public void preencher(EstadoOmbro e, float parcial) {
            e.correr = correr(parcial);
            e.agachar = agachar(parcial);
            e.queda = queda(parcial);
            e.planar = planar(parcial);
            e.planarT = Math.max(0F, t(iPlanar, parcial));
            e.comer = comer(parcial);
            // Humor: os tempos e intensidades dos gestos.
            e.pulo = dentro(t(iPulo, parcial), 12);
            e.quique = dentro(t(iAterrissou, parcial), 7);
            e.susto = dentro(t(iDor, parcial), DOR - 6);
            e.sopro = dentro(t(iSopro, parcial), 20);
            e.soproYaw = soproYaw;
            e.mordida = dentro(t(iMordida, parcial), MORDIDA);
            e.mordidaYaw = mordidaYaw;
            e.subir = forma == 1 ? dentro(t(iSubir, parcial), SUBIR) : -1;
            e.descer = forma == 0 ? dentro(t(iDescer, parcial), DESCER) : -1;
            e.pouso = dentro(t(iPouso, parcial), POUSO);
            e.tombo = forma == 0 ? dentro(t(iTombo, parcial), 13.5F) : -1;
            // Later lines win if more than one window is set, but each one needs its own shape, so
            // at most one of subir, tombo or descer applies.
            if (e.subir >= 0) e.enrolado = 1 - TransicaoDragao.suave(4, 7, e.subir);
            if (e.tombo >= 0) e.enrolado = TransicaoDragao.suave(8.5F, 11.5F, e.tombo);
            if (e.descer >= 0) e.enrolado = TransicaoDragao.suave(5.5F, 7.8F, e.descer);

            // A sonequinha.
            e.cochilo = Mth.lerp(parcial, cochiloO, cochilo);
            e.despertar = forma == 1 ? dentro(t(iDespertar, parcial), DESPERTAR) : -1;
        }

        /**
         * O caminho da mochila do ombro nas trocas e no pouso, calculado só a partir dos tempos.
         *
         * <p>{@code out} recebe {@code [x, y, z, escala, escalaY, escalaXZ, rx]}.
         */
        public void caminhoOmbro(float parcial, float[] out) {
            float x = 0.375F, y = -0.003125F, z = 0.025F;
            float s = 0.42F;
            float sy = 1;  // achatado da troca/pouso
            float sxz = 1;
            float rx = 0; // giro em x nas trocas
            float ts = forma == 1 ? t(iSubir, parcial) : -1;
            float td = forma == 0 ? t(iDescer, parcial) : -1;
            float tq = forma == 0 ? t(iTombo, parcial) : -1;
            float tp = t(iPouso, parcial);

            if (ts >= 3 && ts < 14) {
                // Subir: sai da bola nas costas e vai em curva até o ombro.
                float u = Mth.clamp((ts - 4) / 8F, 0, 1);
                float ue = caminhoSubir(u);
                float sBola = s * 0.9F;
                s *= Mth.lerp(TransicaoDragao.suave(4, 7, ts), 0.9F, 1F)
                        * Mth.lerp(TransicaoDragao.suave(3, 4.5F, ts), 0.75F, 1F);
                pesDaBola(-1.2F, sBola, pes);
                x = bezier(ue, pes[0], 0.34375F, 0.375F);
                y = bezier(ue, pes[1], 0.0625F, -0.003125F);
                z = bezier(ue, pes[2], 0.34375F, 0.025F);
                // Afunda um pouco perto do fim do caminho e volta.
                y -= 0.09375F * (u > 0.82F ? Mth.sin(Mth.PI * Math.min(1, (u - 0.82F) / 0.18F)) : 0);
                // Começa virada como a bola e desvira no caminho.
                rx = -1.2F * (1 - TransicaoDragao.suave(0.35F, 0.8F, u));
                if (ts >= 12) {
                    // Quique de escala ao chegar no ombro.
                    float k = (ts - 12) / 2F;
                    sy = k < .5F
                            ? Mth.lerp(k * 2, 0.9F, 1.05F)
                            : Mth.lerp((k - .5F) * 2, 1.05F, 1F);
                }
            } else if (td >= 0 && td < 9.5F) {
                // Primeiro um preparo parado: ela achata e engrossa um pouquinho.
                if (td < 3) {
                    float k = TransicaoDragao.suave(0, 3, td);
                    sy = 1 - .20F * k;
                    sxz = 1 + .10F * k;
                } else {
                    float u = Mth.clamp((td - 3) / 5F, 0, 1);
                    float ue = TransicaoDragao.easeInOutSine(u);
                    float fim = Mth.lerp(ue, 1, 1.15F)
                            * (1 - .45F * TransicaoDragao.suave(8, 9.5F, td));
                    // Desce em arco até a bola nas costas, encolhendo no fim.
                    pesDaBola(-1.2F, s * fim, pes);
                    x = Mth.lerp(ue, 0.375F, pes[0]);
                    // A parabolic dip and a sideways sine bulge. Both are 0 at u=0 and u=1, so the
                    // ends land on the shoulder and on the ball.
                    y = Mth.lerp(ue, -0.003125F, pes[1]) - 0.625F * u * (1 - u);
                    z = Mth.lerp(ue, 0.025F, pes[2]) + 0.21875F * Mth.sin(Mth.PI * u);
                    s *= fim;
                    // Inclina um pouco no meio e termina no giro da bola.
                    float k = TransicaoDragao.suave(0.5F, 1, u);
                    rx = -0.5F * Mth.sin(Mth.PI * u) * (1 - k) - 1.2F * k;
                    // Estica no começo e volta aos poucos.
                    if (u < .2F) sy = Mth.lerp(u / .2F, 0.8F, 1.15F);
                    else sy = 1.15F - .15F * (u - .2F) / .8F;
                }
            } else if (tq >= 0 && tq < 13.5F) {
                // Tombo: vira pra trás e cai até a bola nas costas.
                rx = -1.5F * TransicaoDragao.suave(0, 6, tq)
                        - 0.12F * Mth.sin(Mth.PI * Mth.clamp((tq - 5) / 2F, 0, 1))
                        + (1.5F - 1.2F) * TransicaoDragao.suave(8.5F, 11.5F, tq);
                float u = TransicaoDragao.suave(6, 11.5F, tq);
                float fim = Mth.lerp(u, 1, 1.15F)
                        * (1 - .45F * TransicaoDragao.suave(12, 13.5F, tq));
                pesDaBola(-1.2F, s * fim, pes);
                x = Mth.lerp(u, 0.375F, pes[0]);
                y = Mth.lerp(u, -0.003125F, pes[1]);
                z = Mth.lerp(u, 0.025F, pes[2]);
                s *= fim;
            } else if (tp >= 0 && tp < POUSO) {
                // Pouso: uma mola amortecida que amassa e volta.
                float mola = (float) Math.exp(-tp / 2.5F) * Mth.sin(tp * 1.15F);
                sy = 1 - 0.12F * mola;
                sxz = 1 + 0.06F * mola;
            }

            out[0] = x; out[1] = y; out[2] = z; out[3] = s;
            out[4] = sy; out[5] = sxz; out[6] = rx;
        }

        /**
         * O olhar forçado da cabeça no ombro: preenche {@code saida} com yaw e pitch
         * e devolve o peso com que ele entra (0 deixa o olhar livre).
         */
        public float olharForcado(AbstractClientPlayer p, float parcial, float[] saida) {
            float ts = forma == 1 ? t(iSubir, parcial) : -1;
            float peso = 0;
            // Pouso: olha reto e solta aos poucos.
            float tp = t(iPouso, parcial);
            if (tp >= 0 && tp < POUSO) {
                peso = 1 - TransicaoDragao.suave(3, POUSO, tp);
                saida[0] = 0;  saida[1] = 0;
            }
            // Cochilando: cabeça baixa e de lado.
            float zz = Mth.lerp(parcial, cochiloO, cochilo);
            // Each later pose takes over only when its weight is higher. The after-climb look is
            // the exception: it always overrides the nap and landing poses.
            if (zz > peso) {
                peso = zz;
                saida[0] = -22; saida[1] = 18;
            }
            // Depois de subir: olha pro lado por um tempo.
            if (ts >= 12 && ts < SUBIR) {
                peso = ts < 16 ? TransicaoDragao.suave(12, 16, ts)
                        : 1 - TransicaoDragao.suave(24, SUBIR, ts);
                saida[0] = 42; saida[1] = 8;
            }
            // Sopro: vira pro lado do sopro, com o yaw limitado e o resto passado pro pitch.
            float tsp = t(iSopro, parcial);
            if (tsp >= 0 && tsp < 20) {
                float vs = TransicaoDragao.suave(0, 3, tsp)
                        * (1 - TransicaoDragao.suave(15, 20, tsp));
                if (vs > peso) {
                    peso = vs;
                    float y = soproYaw * Mth.RAD_TO_DEG;
                    // Yaw is capped at 24 degrees. The excess takes pitch down, by 0.45 per
                    // degree, up to 22. Example: 60 degrees gives yaw 24 and pitch 8 - 16.2.
                    float sobra = Math.max(0F, Math.abs(y) - 24);
                    saida[0] = Mth.clamp(y, -24F, 24F);
                    saida[1] = 8 - Math.min(22F, sobra * .45F);
                }
            }
            // Comendo: olha pra mão que come.
            float c = comer(parcial);
            if (c > peso) {
                // This is true when the eating hand is on the right side, for either main arm.
                boolean mao = (p.getUsedItemHand() == InteractionHand.MAIN_HAND)
                        == (p.getMainArm() == HumanoidArm.RIGHT);
                saida[0] = mao ? 22 : -15;
                saida[1] = mao ? 50 : 45;
                peso = c;
            }
            return peso;
        }
    }

    /**
     * Avança em linha reta até 0.7 e freia no trecho final.
     */
    static float caminhoSubir(float u) {
        float vel = 1 / 0.85F;
        if (u <= 0.7F) return u * vel;
        float v = (u - 0.7F) / 0.3F;
        // Slope 1/0.85 up to 0.7, then easing out. At u=1 this gives 0.85/0.85 = 1, so the curve
        // ends exactly at the end.
        return 0.7F * vel + 0.3F * vel * 0.5F * (2F * v - v * v);
    }

    /** Onde a bola nas costas fica pro rx e a escala dados. */
    static void pesDaBola(float rx, float s, float[] out) {
        float h = 0.265625F * s;
        out[0] = 0;
        out[1] = 0.375F + h * Mth.cos(rx);
        out[2] = 0.278125F + h * Mth.sin(rx);
    }

    /** Bezier quadrática de três pontos. */
    private static float bezier(float u, float a, float b, float c) {
        float v = 1 - u;
        return v * v * a + 2 * v * u * b + u * u * c;
    }

    /* ---------- auxiliares ---------- */

    private static float dentro(float t, float duracao) {
        // Gives the time only while it falls in the range 0 to before duracao, and -1 otherwise,
        // including for a gesture that never happened.
        return t >= 0 && t < duracao ? t : -1;
    }

    /**
     * Anda o peso até o alvo: no máximo 1/nEntra por tick subindo e 1/nSai descendo.
     */
    private static float passo(float peso, float alvo, int nEntra, int nSai) {
        // The step is capped each way. Example: going from 0 to 1 with nEntra 4 takes 0.25 per
        // tick, so 4 ticks.
        return peso + Mth.clamp(alvo - peso, -1F / nSai, 1F / nEntra);
    }

    /** Algum dragão por perto está surgindo pra este jogador? */
    private static boolean surgiu(AbstractClientPlayer p) {
        for (DragaoCompanheiroEntity d : p.level().getEntitiesOfClass(
                DragaoCompanheiroEntity.class, p.getBoundingBox().inflate(20))) {
            if (TransicaoDragao.ehSurgir(d.estado()) && d.alvoTransicao() == p) return true;
        }
        return false;
    }

    private static Vec3 costas(AbstractClientPlayer p) {
        return TransicaoDragao.costas(p, 1);
    }

    private static Vec3 ombro(AbstractClientPlayer p) {
        return EventosDragao.posicaoOmbro(p, 1);
    }

    /** A cabeça da mochila nas costas. */
    private static Vec3 cabecaMochila(AbstractClientPlayer p) {
        Vec3 esquerda = Vec3.directionFromRotation(0, p.yBodyRot - 90);
        return costas(p).add(esquerda.x * .06, p.isCrouching() ? .32 : .40, esquerda.z * .06);
    }

    /**
     * A boca da mochila nas costas, virada pelo yaw do espiado.
     */
    private static Vec3 bocaMochila(AbstractClientPlayer p, float yaw) {
        float px = 0.05859375F;
        Vec3 frente = Vec3.directionFromRotation(0, p.yBodyRot);
        Vec3 esquerda = Vec3.directionFromRotation(0, p.yBodyRot - 90);
        double x = (-5.0F * Mth.sin(yaw) - 3.5F * Mth.sin(yaw)) * px;
        double z = (5.8F - 3.5F * Mth.cos(yaw)) * px;
        double alto = (p.isCrouching() ? 1.15 : 1.41) - (-2.15F * px);
        return p.getPosition(1).add(esquerda.x * x - frente.x * z, alto, esquerda.z * x - frente.z * z);
    }

    /**
     * Pufinho de faíscas atrás das costas.
     */
    private static void puf(AbstractClientPlayer p) {
        Vec3 atras = Vec3.directionFromRotation(0, p.yBodyRot).scale(-1);
        Vec3 c = costas(p).add(atras.x * .30, .10, atras.z * .30);
        RandomSource r = p.getRandom();
        for (int i = 0; i < 2; i++) {
            faisca(c.x + (r.nextDouble() - 0.5) * .25, c.y + (r.nextDouble() - 0.5) * .2,
                    c.z + (r.nextDouble() - 0.5) * .25,
                    (r.nextDouble() - 0.5) * .15 + atras.x * .04,
                    0.04 + r.nextDouble() * 0.05,
                    (r.nextDouble() - 0.5) * .15 + atras.z * .04);
        }
    }

    /**
     * Empurra o ponto pra trás, até 8 passos, enquanto ele estiver dentro da caixa do jogador
     * abaixo dos olhos.
     */
    private static Vec3 foraDoDono(AbstractClientPlayer p, Vec3 z, Vec3 frente) {
        AABB caixa = p.getBoundingBox().inflate(0.15);
        // At most 8 steps of 0.08, so up to 0.64 backwards. Points near eye height or higher are
        // left alone.
        for (int i = 0; i < 8 && z.y > p.getEyeY() - 0.3 && caixa.contains(z); i++) {
            z = z.add(-frente.x * .08, 0, -frente.z * .08);
        }
        return z;
    }

    private static void faisca(double x, double y, double z, double vx, double vy, double vz) {
        net.minecraft.client.particle.Particle f =
                Minecraft.getInstance().particleEngine.createParticle(
                        ParticleTypes.ENCHANTED_HIT, x, y, z, vx, vy, vz);
        // createParticle can return null, for example when the particle setting is minimal. The
        // scale and lifetime are applied only when it returns one.
        if (f != null) {
            f.scale(.45F);
            f.setLifetime(8);
        }
    }

    private static void brilho(double x, double y, double z, double vx, double vy, double vz) {
        net.minecraft.client.particle.Particle f =
                Minecraft.getInstance().particleEngine.createParticle(
                        ParticleTypes.END_ROD, x, y, z, vx, vy, vz);
        if (f != null) {
            f.scale(.5F);
            f.setLifetime(6);
        }
    }
}
