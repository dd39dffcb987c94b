package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Estado de animação do dragão: pesos dos estados, relógios de locomoção e
 * da cauda, molas, pouso, derrapagem e pestanejar.
 */
public class AnimDragao {

    // canais da mistura de estados (0..1 cada)
    public static final int SENTADO = 0;
    public static final int NO_AR = 1;
    public static final int PLANANDO = 2;
    public static final int FAREJAR = 3;
    public static final int GALOPE = 4;
    public static final int DEITADO = 5;
    public static final int INTERESSADO = 6;
    public static final int BRAVO = 7;
    public static final int FERIDO = 8;
    /** Estado {@code faminto}. */
    public static final int FAMINTO = 9;
    /** Gesto de caça: avistar, preparar o bote, bote ou abocanhar. */
    public static final int CACA = 10;
    private static final int PESOS = 11;

    // constantes de tempo, em ticks, para entrar e sair de cada estado
    private static final int[] ENTRADA = {8, 4, 4, 5, 6, 20, 6, 4, 10, 10, 2};
    private static final int[] SAIDA = {6, 6, 4, 5, 6, 12, 6, 8, 10, 10, 6};

    public static final float GALOPE_ENTRA = 0.30F;
    public static final float GALOPE_SAI = 0.21F; // histerese

    // tamanho da janela da média móvel da velocidade horizontal
    private static final int MEDIA = 9;

    private final float[] peso = new float[PESOS];
    private final float[] pesoO = new float[PESOS];

    // estado dos detetores
    private float galope; // espelho de peso(GALOPE) deste tick
    private float velSuave; // média móvel curta da velocidade horizontal
    private boolean galopando;
    private int ticksDesdeGalope = 999;

    private final float[] velJanela = new float[MEDIA];
    private int iJanela;
    private float velH; // velocidade horizontal deste tick
    private final float[] velHist = new float[4]; // [0] é o tick mais recente
    private float vy, vyO; // velocidade vertical, e a do tick anterior
    private float taxaYaw, taxaYawO; // graus/tick do corpo
    private float dVel, dVelO; // aceleração horizontal

    // relógio de locomoção e da cauda
    private float fase, faseO;
    private float faseCauda, faseCaudaO;

    // três molas de 1 grau de liberdade
    private final Mola caudaLado = new Mola();
    private final Mola caudaAlto = new Mola();
    private final Mola asaPonta = new Mola();

    // detetores de pouso e de derrapagem
    private boolean noArAntes;
    private float vyMinNoAr;
    private double yMaxNoAr;
    private int ticksDesdePouso = 999;
    private float forcaPouso;
    private int ticksDerrapa = 999, esperaDerrapa;

    // pestanejar — determinista (RandomSource), sem random global
    private RandomSource rnd;
    private int proximaPiscada;
    private int piscandoAte;
    private int segundaPiscada = -1;
    private boolean piscando, piscandoO;

    private int ticks;

    // yaw visto: o yaw do corpo filtrado
    private float yawVisto, yawVistoO;
    private boolean yawIniciado;

    /** Oscilador amortecido de um grau de liberdade (semi-implícito): {@code v} é a velocidade. */
    private static final class Mola {
        float x, xO, v;

        /** Um passo por tick. */
        void passo(float alvo) {
            xO = x;
            v += (alvo - x) * 0.25F;
            v *= 0.75F;
            x += v;
        }

        float valor(float t) {
            return Mth.lerp(t, xO, x);
        }
    }

    /**
     * Avança o estado de animação uma vez por tick.
     */
    public void tick(DragaoCompanheiroEntity e) {
        ticks++;
        if (rnd == null) {
            rnd = RandomSource.create(e.getId() * 341873128712L + 132897987541L);
            proximaPiscada = e.tickCount + 20 + rnd.nextInt(100);
        }

        // velocidade horizontal deste tick, e a aceleração que ela produz.
        // Fantasma conta como parado, exceto no estado 5.
        float vh = (float) Math.hypot(e.getX() - e.xo, e.getZ() - e.zo);
        if (e.fantasma() && e.estado() != 5) vh = 0F;
        float dv = vh - velH;
        velH = vh;
        System.arraycopy(velHist, 0, velHist, 1, velHist.length - 1);
        velHist[0] = vh;

        velJanela[iJanela] = vh;
        iJanela = (iJanela + 1) % MEDIA;
        float soma = 0F;
        for (float v : velJanela) soma += v;
        velSuave = soma / MEDIA;
        float velCurta = (velHist[0] + velHist[1] + velHist[2]) / 3F;

        // taxas por tick
        vyO = vy;
        vy = (float) (e.getY() - e.yo);
        float dvy = vy - vyO;
        taxaYawO = taxaYaw;
        taxaYaw += (Mth.wrapDegrees(e.yBodyRot - e.yBodyRotO) - taxaYaw) * 0.5F;
        dVelO = dVel;
        dVel += (dv - dVel) * 0.5F;

        // alvos dos pesos
        boolean noAr = noAr(e);
        byte est = e.estado();
        // fora dos estados 0 e 9 o dragão está numa cena e as reações ficam de fora
        boolean cena = est != 0 && est != 9;
        alvo(SENTADO, e.isInSittingPose() && !cena ? 1F : 0F);
        alvo(NO_AR, noAr && !cena ? 1F : 0F);
        alvo(PLANANDO, noAr && !cena && vy < -0.05F ? 1F : 0F);
        alvo(FAREJAR, e.catando() && !cena ? 1F : 0F);

        // galope: histerese sobre a média móvel da velocidade
        if (!noAr) {
            if (!galopando && velSuave >= GALOPE_ENTRA) galopando = true;
            else if (galopando && velSuave <= GALOPE_SAI) galopando = false;
        }
        ticksDesdeGalope = galopando ? 0 : ticksDesdeGalope + 1;
        alvo(GALOPE, noAr ? peso[GALOPE] : galopando ? 1F : 0F); // no ar mantém o último alvo
        alvo(DEITADO, est == 9 ? 1F : 0F);
        alvo(INTERESSADO, e.interessado() ? 1F : 0F);
        alvo(BRAVO, e.bravo() && !cena ? 1F : 0F);
        alvo(FERIDO, !e.fantasma() && e.getHealth() < e.getMaxHealth() * 0.3F ? 1F : 0F);
        alvo(FAMINTO, e.faminto() && !cena ? 1F : 0F);
        GestoDragao gc = e.gesto();
        alvo(CACA, gc == GestoDragao.AVISTOU || gc == GestoDragao.BOTE_PREPARA
                || gc == GestoDragao.BOTE || gc == GestoDragao.ABOCANHAR ? 1F : 0F);

        galope = peso[GALOPE];

        // yaw visto: segue o yaw do corpo com filtro
        yawVistoO = yawVisto;
        if (yawIniciado && !cena) {
            float dif = Mth.wrapDegrees(e.yBodyRot - yawVisto);
            if ((galope > 0.1F || galopando) && Math.abs(dif) < 45F) {
                // em galope, a curva é limitada por tick
                yawVisto += Mth.clamp(dif * 0.22F, -8F, 8F);
            } else {
                // diferenças curtas aplicam-se logo, as outras a 60%
                yawVisto += Math.abs(dif) < 2F ? dif : dif * 0.6F;
            }
        } else {
            yawVisto = yawVistoO = e.yBodyRot;
            yawIniciado = true;
        }

        // relógio das patas: avança mais depressa quanto maior a velocidade
        // horizontal
        faseO = fase;
        if (velCurta > 0.01F) fase += Math.min(0.95F, 0.3F + velCurta * 1.3F);

        // relógio da cauda
        faseCaudaO = faseCauda;
        float andar = Mth.clamp(e.walkAnimation.speed() * 1.6F, 0F, 1F);
        float contente = e.pesoContente(0F);
        faseCauda += 0.075F + 0.06F * andar + 0.08F * peso[FAREJAR]
                + 0.30F * contente + 0.12F * peso[BRAVO] + 0.20F * peso[INTERESSADO];
        if (fase > 6283F) {
            float k = 2F * (float) Math.PI * 1000F;
            fase -= k;
            faseO -= k;
        }
        if (faseCauda > 6283F) {
            float k = 2F * (float) Math.PI * 1000F;
            faseCauda -= k;
            faseCaudaO -= k;
        }

        // pouso: no ar regista-se o menor vy e a maior altura
        if (noAr) {
            if (!noArAntes) {
                vyMinNoAr = 0F;
                yMaxNoAr = e.getY();
            }
            vyMinNoAr = Math.min(vyMinNoAr, vy);
            yMaxNoAr = Math.max(yMaxNoAr, e.getY());
        } else if (noArAntes && Math.min(vyMinNoAr, vyO) < (bote(e) ? -0.18F : -0.30F)
                && !cena) {
            ticksDesdePouso = 0;
            forcaPouso = Mth.clamp((-Math.min(vyMinNoAr, vyO) - 0.2F) / 0.5F, 0.35F, 1F);
            if (bote(e)) forcaPouso = Math.max(forcaPouso, 0.6F);
            asaPonta.v -= 0.35F * forcaPouso;
            caudaAlto.v -= 0.25F * forcaPouso;
            if (yMaxNoAr - e.getY() > 2D) chao(e, 6, 0.30F, 1.30F);
        } else {
            ticksDesdePouso++;
        }
        noArAntes = noAr;

        // derrapagem: parar logo depois de sair do galope, com espera de 30 ticks
        if (esperaDerrapa > 0) esperaDerrapa--;
        if (!noAr && !cena && esperaDerrapa == 0 && ticksDesdeGalope < 6 && velCurta < 0.1F) {
            ticksDerrapa = 0;
            esperaDerrapa = 30;
            galopando = false;
            ticksDesdeGalope = 999;
            peso[GALOPE] = Math.min(peso[GALOPE], 0.35F); // sai já abrandado
            caudaAlto.v += 0.2F;
            caudaLado.v += (e.getId() & 1) == 0 ? 0.25F : -0.25F; // sinal por entidade
            poeiraFrente(e, 3);
        } else {
            ticksDerrapa++;
        }

        // molas: seguem a inércia (taxa de yaw, aceleração, vy)
        caudaLado.passo(Mth.clamp(-taxaYaw * 0.04F, -0.8F, 0.8F));
        caudaAlto.passo(Mth.clamp(-dVel * 5F - dvy * 2.5F, -0.7F, 0.7F));
        asaPonta.passo(Mth.clamp(-dvy * 4F, -0.7F, 0.7F));

        // pestanejar
        piscandoO = piscando;
        int t = e.tickCount;
        if (t >= proximaPiscada) {
            piscandoAte = t + 3;
            segundaPiscada = rnd.nextFloat() < 0.15F ? t + 5 : -1;
            proximaPiscada = t + 60 + rnd.nextInt(121);
        } else if (segundaPiscada >= 0 && t >= segundaPiscada) {
            piscandoAte = t + 3;
            segundaPiscada = -1;
        }
        piscando = t < piscandoAte;
    }

    private void alvo(int i, float alvo) {
        pesoO[i] = peso[i];
        float d = alvo - peso[i];
        peso[i] += Mth.clamp(d, -1F / SAIDA[i], 1F / ENTRADA[i]);
    }

    /** Partículas (e, se {@code vol > 0}, som) do bloco por baixo das patas. */
    private static void chao(DragaoCompanheiroEntity e, int n, float vol, float pitch) {
        BlockPos abaixo = e.blockPosition().below();
        BlockState s = e.level().getBlockState(abaixo);
        if (s.isAir()) return; // nada por baixo
        RandomSource r = e.getRandom();
        for (int i = 0; i < n; i++) {
            e.level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, s),
                    e.getX() + (r.nextDouble() - 0.5D) * 0.6D, e.getY() + 0.05D,
                    e.getZ() + (r.nextDouble() - 0.5D) * 0.6D,
                    (r.nextDouble() - 0.5D) * 0.1D, 0.08D, (r.nextDouble() - 0.5D) * 0.1D);
        }
        if (vol > 0) e.level().playLocalSound(e.getX(), e.getY(), e.getZ(),
                s.getSoundType(e.level(), abaixo, e).getStepSound(), SoundSource.NEUTRAL,
                vol, pitch, false);
    }

    /** No meio do bote ou a abocanhar. */
    private static boolean bote(DragaoCompanheiroEntity e) {
        GestoDragao g = e.gesto();
        return g == GestoDragao.BOTE || g == GestoDragao.ABOCANHAR;
    }

    // poeira à frente do corpo, não sob o centro
    private static void poeiraFrente(DragaoCompanheiroEntity e, int n) {
        BlockPos abaixo = e.blockPosition().below();
        BlockState s = e.level().getBlockState(abaixo);
        if (s.isAir()) return;
        RandomSource r = e.getRandom();
        float yaw = e.yBodyRot * ((float) Math.PI / 180F);
        double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);
        for (int i = 0; i < n; i++) {
            double lado = (r.nextDouble() - 0.5D) * 0.3D;
            e.level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, s),
                    e.getX() + fx * 0.3D - fz * lado, e.getY() + 0.05D, e.getZ() + fz * 0.3D + fx * lado,
                    fx * 0.12D, 0.05D, fz * 0.12D);
        }
    }

    /**
     * No ar: fora do chão, fora de água, sem montar, e sem colisão até 0.3
     * abaixo da caixa da entidade.
     */
    public static boolean noAr(DragaoCompanheiroEntity e) {
        if (e.onGround() || e.isInWater() || e.isPassenger()) return false;
        return e.level().noCollision(e, e.getBoundingBox().move(0D, -0.3D, 0D));
    }

    // ─── leituras para o modelo (partialTick) ───

    /** Peso de um estado. */
    public float peso(int i, float t) {
        return Mth.lerp(t, pesoO[i], peso[i]);
    }

    /** Fase do ciclo de locomoção. */
    public float fase(float t) {
        return Mth.lerp(t, faseO, fase);
    }

    /** Fase da cauda. */
    public float faseCauda(float t) {
        return Mth.lerp(t, faseCaudaO, faseCauda);
    }

    /** Graus/tick de guinada do corpo (taxa alisada). */
    public float taxaYaw(float t) {
        return Mth.lerp(t, taxaYawO, taxaYaw);
    }

    /** Aceleração horizontal alisada (blocos/tick por tick). */
    public float dVel(float t) {
        return Mth.lerp(t, dVelO, dVel);
    }

    public float molaCauda(float t) {
        return caudaLado.valor(t);
    }

    public float molaCaudaAlto(float t) {
        return caudaAlto.valor(t);
    }

    public float molaAsa(float t) {
        return asaPonta.valor(t);
    }

    /**
     * Ticks desde o pouso, ou -1 a partir de 8 ticks depois dele.
     */
    public float pouso(float t) {
        float x = ticksDesdePouso + t;
        return x < 8F ? x : -1F;
    }

    public float forcaPouso() {
        return forcaPouso;
    }

    /** Envelope 0→1→0 do derrapão em curso (sobe em 4 ticks, desce em 3). */
    public float derrapa(float t) {
        float x = ticksDerrapa + t;
        if (x < 4F) return TransicaoDragao.suave(0F, 1.5F, x);
        return TransicaoDragao.clamp01(1F - (x - 4F) / 3F);
    }

    public boolean piscando() {
        return piscando;
    }

    /**
     * Graus com que o yaw visto se desvia do corpo.
     */
    public float desvioYaw(DragaoCompanheiroEntity e, float t) {
        if (!yawIniciado) return 0F;
        float visto = Mth.rotLerp(t, yawVistoO, yawVisto);
        float corpo = Mth.rotLerp(t, e.yBodyRotO, e.yBodyRot);
        return Mth.wrapDegrees(visto - corpo);
    }

    /** Fixa o yaw visto de imediato, sem filtro. */
    public void yawSemFiltro(float yaw) {
        yawVistoO = yaw;
        yawVisto = yaw;
        yawIniciado = true;
    }

    /** Média móvel curta (blocos/tick). */
    public float velSuave() {
        return velSuave;
    }

    /**
     * Compressão (<1) e alongar (>1) do corpo no pouso, como escala [eixo X,
     * eixo Y, eixo Z] escrita no {@code saida}.
     */
    public void escalaPouso(float t, float[] saida) {
        float x = pouso(t);
        float sy = 1F, sxz = 1F;
        if (x >= 0F) {
            float k = forcaPouso;
            if (x < 2F) {
                sy = 1F - 0.15F * k;
                sxz = 1F + 0.08F * k;
            } else if (x < 4F) {
                float u = (x - 2F) / 2F;
                sy = Mth.lerp(u, 1F - 0.15F * k, 1F + 0.03F * k);
                sxz = Mth.lerp(u, 1F + 0.08F * k, 1F - 0.01F * k);
            } else if (x < 6F) {
                float u = (x - 4F) / 2F;
                sy = Mth.lerp(u, 1F + 0.03F * k, 1F);
                sxz = Mth.lerp(u, 1F - 0.01F * k, 1F);
            }
        }
        saida[0] = sxz;
        saida[1] = sy;
        saida[2] = sxz;
    }
}
