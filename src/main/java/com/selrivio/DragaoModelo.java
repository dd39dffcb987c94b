/*
 * Poses a hierarchical dragon model each frame by resetting every part and then adding rotation
 * and offset deltas worked out from a reused Estado snapshot. setupAnim fills that snapshot from
 * the entity and its AnimDragao. It reads blend weights, phases, springs, gesture and transition
 * timers, the item in the mouth and the angle to a target, all interpolated by the partial tick,
 * and then calls animar. poseOmbro and poseOmbroViva fill the snapshot for the pose on a player's
 * shoulder instead. animar stacks layers in order: locomotion, posture weights, moods, gesture,
 * mouth item, transition, breath, and last head look and eyelids. Helpers share the fields
 * olharFator, olharGesto, enrolado, sentadoPose and olhosFechados, so a later layer can read or
 * override what an earlier one set. Near the end of state 7, misturarComOmbro saves the jump pose,
 * builds the live shoulder pose over it and lerps between the two.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Modelo do dragão: anima as peças pelo nome. Toda a postura é uma função
 * de {@link Estado}; o ombro do jogador usa {@link #poseOmbro}.
 */
public class DragaoModelo extends HierarchicalModel<DragaoCompanheiroEntity> {

    /**
     * Both layer locations use the same id and differ only in the layer name: "main" here and
     * "armadura" for the model built with the two-argument constructor.
     */
    public static final ModelLayerLocation CAMADA =
            new ModelLayerLocation(SelriVio.id("dragao_companheiro"), "main");
    /** Camada só com a armadura. */
    public static final ModelLayerLocation CAMADA_ARMADURA =
            new ModelLayerLocation(SelriVio.id("dragao_companheiro"), "armadura");

    /** Duração do bafo, em ticks. */
    public static final int TICKS_BAFO = 20;

    /** Ponto da boca (frente da mandíbula), em pixels do modelo. */
    private static final float BOCA_X = 0f;
    /**
     * These offsets are divided by 16 in transformarBoca to turn model pixels into block units, so
     * BOCA_Z of -2.6 moves about 0.1625 blocks along the jaw's local Z axis.
     */
    private static final float BOCA_Y = 0.05f;
    private static final float BOCA_Z = -2.6f;
    /** Comprimento da perna usado para agachar. */
    private static final float PERNA = 7.25f;
    /**
     * Float value of 2π, used for full wing-beat cycles and the full turn in PIRUETA.
     */
    private static final float DOIS_PI = 6.2831855f;

    /**
     * All named parts below are looked up from this root by name in the constructor through
     * DragaoTexturas.peca.
     */
    private final ModelPart raiz;
    private final ModelPart dragao, corpo, pescoco, cabeca, mandibula, palpebras;
    private final ModelPart sobrE, sobrD;
    private final ModelPart asaE, asaEPonta, asaD, asaDPonta;
    private final ModelPart frenteE, frenteD, trasE, trasD, canelaE, canelaD;
    /**
     * Four tail segments in order cauda1..cauda4. Loops scale phase lag and amplitude by index, so
     * a swing grows and lags toward the tip; caudaPonta is kept apart and handled on its own.
     */
    private final ModelPart[] cauda;
    private final ModelPart caudaPonta;
    private final ModelPart chifreE, chifreD;

    /** Estado reutilizado a cada composição. */
    private final Estado estado = new Estado();
    /** Pálpebras fechadas nesta composição. */
    private boolean olhosFechados;
    /** Multiplicador da olhada (yaw/pitch) desta composição, [0..1]. */
    private float olharFator;
    /** Fator de olhada do gesto; {@code < 0} = o gesto não mexe no olhar. */
    private float olharGesto;
    /** 0 (livre) … 1 = enrolado em bola; trava a olhada. */
    private float enrolado;

    /** Peso do sentado nesta composição. */
    private float sentadoPose;

    /** Cópia da pose para misturar com a pose do ombro. */
    private ModelPart[] todasPecas;
    /**
     * Six floats per part (x, y, z, xRot, yRot, zRot), in the same order as todasPecas. It is
     * allocated on the first blend in misturarComOmbro and reused afterwards.
     */
    private float[] poseGuardada;
    /**
     * Visibility of each part at the moment of the snapshot, restored while the blend weight is
     * under 0.5.
     */
    private boolean[] visivelGuardado;

    /**
     * Input snapshot that animar reads. setupAnim and poseOmbro clear it with limpar and then fill
     * it. Sentinels: bafo and pouso at -1 mean inactive, yawAlvo NaN means no target, and distAlvo
     * 99 keeps pertoDoDono's nearness factor at zero.
     */
    public static final class Estado {
        /**
         * Limb swing position; animar uses pos * 0.9 as the stride phase only when vivo is false.
         */
        public float pos;
        public float vel;
        /**
         * Time in ticks, fractional parts included; it drives every sine-based idle motion.
         */
        public float idade;
        /**
         * Look yaw and pitch in degrees, clamped in animar to ±80 and ±40 before conversion to
         * radians.
         */
        public float yaw;
        public float pitch;
        public boolean sentado;
        public boolean noAr;
        public boolean catando;
        /**
         * Forces the sitting weight to 1 and picks the shoulder variant of sentar, which tucks the
         * tail down and folds the wings.
         */
        public boolean ombro;
        /**
         * Breath progress from 0 to 1; a negative value turns the breath layer off and lets the
         * fallback blink close the eyes again.
         */
        public float bafo = -1f;
        /**
         * Per-dragon seed, the entity id in setupAnim; animar reduces it mod 97 to offset every
         * idle phase.
         */
        public int semente;
        /**
         * True only when filled from a live entity; it selects the AnimDragao-driven phases and
         * blink over the time-derived fallbacks.
         */
        public boolean vivo;
        public float fase;
        public float faseCauda;
        public float pSentado;
        public float pNoAr;
        public float pPlanando;
        public float pFarejar;
        public float pGalope;
        public float pDeitado;
        public float pInteressado;
        public float pBravo;
        public float pFerido;
        public float pFaminto;
        public float pCaca;
        public float yawCena;
        public float yawAdiantado;
        /**
         * The default of 99 blocks sits far outside the small distance window in pertoDoDono, so
         * with no target the tail-tuck reaction stays off.
         */
        public float distAlvo = 99f;
        public float contente;
        public float taxaYaw;
        public float dVel;
        public float molaCauda;
        public float molaCaudaAlto;
        public float molaAsa;
        /**
         * Ticks since landing; -1 skips the landing squat in animar.
         */
        public float pouso = -1f;
        public float forcaPouso;
        public float derrapa;
        public boolean piscando;
        /**
         * Transition code. 0 means none. Codes 1 to 8 select a branch in transicao, and 9 is
         * checked only for the sleeping eyes.
         */
        public byte estado;
        public float tEstado;
        @Nullable
        public GestoDragao gesto;
        public float tGesto;
        /**
         * Angle in degrees from the body to the target, wrapped; NaN means there is no target, and
         * pertoDoDono and surgirOmbro test for that.
         */
        public float yawAlvo = Float.NaN;
        /**
         * Mouth item kind: 0 for none, 1 for a flat item, 2 for an item whose baked model is 3D;
         * animar opens the jaw 0.12 or 0.22 rad.
         */
        public int boca;

        /**
         * Puts every field back to the same default as its initializer, so nothing from an earlier
         * composition (another dragon or a shoulder pose) leaks into this one; a new field needs a
         * matching line here.
         */
        void limpar() {
            pitch = 0f;
            yaw = 0f;
            idade = 0f;
            vel = 0f;
            pos = 0f;
            ombro = false;
            catando = false;
            noAr = false;
            sentado = false;
            bafo = -1f;
            semente = 0;
            vivo = false;
            faseCauda = 0f;
            fase = 0f;
            pCaca = 0f;
            pFaminto = 0f;
            pFerido = 0f;
            pBravo = 0f;
            pInteressado = 0f;
            pDeitado = 0f;
            pGalope = 0f;
            pFarejar = 0f;
            pPlanando = 0f;
            pNoAr = 0f;
            pSentado = 0f;
            yawAdiantado = 0f;
            yawCena = 0f;
            distAlvo = 99f;
            molaAsa = 0f;
            molaCaudaAlto = 0f;
            molaCauda = 0f;
            dVel = 0f;
            taxaYaw = 0f;
            contente = 0f;
            pouso = -1f;
            derrapa = 0f;
            forcaPouso = 0f;
            piscando = false;
            estado = 0;
            tEstado = 0f;
            gesto = null;
            tGesto = 0f;
            yawAlvo = Float.NaN;
            boca = 0;
        }
    }

    /**
     * Builds the main-layer model without the armor step.
     */
    public DragaoModelo(ModelPart raiz) {
        this(raiz, false);
    }

    /**
     * @param armadura {@code true} para o modelo da camada da armadura.
     */
    public DragaoModelo(ModelPart raiz, boolean armadura) {
        // Every layer of this model renders with the cutout entity render type.
        super(RenderType::entityCutout);
        this.raiz = raiz;
        dragao = p("dragao");
        corpo = p("corpo");
        pescoco = p("pescoco");
        cabeca = p("cabeca");
        mandibula = p("mandibula");
        palpebras = p("palpebras");
        sobrE = p("sobrancelha_e");
        sobrD = p("sobrancelha_d");
        asaE = p("asa_e");
        asaEPonta = p("asa_e_ponta");
        asaD = p("asa_d");
        asaDPonta = p("asa_d_ponta");
        frenteE = p("perna_frente_e");
        frenteD = p("perna_frente_d");
        trasE = p("perna_tras_e");
        trasD = p("perna_tras_d");
        canelaE = p("canela_e");
        canelaD = p("canela_d");
        cauda = new ModelPart[]{p("cauda1"), p("cauda2"), p("cauda3"), p("cauda4")};
        caudaPonta = p("cauda_ponta");
        chifreE = p("chifre_e");
        chifreD = p("chifre_d");
        // Parts are looked up before this call, so the armor model keeps the same field references
        // and runs the same animation code as the main model.
        if (armadura) {
            DragaoTexturas.soArmadura(raiz,
                    DragaoGeometria.PECAS_DRAGAO,
                    DragaoGeometria.COM_ARMADURA_DRAGAO);
        }
        // Eyelids start hidden; animar sets their visibility again at the end of every
        // composition.
        palpebras.visible = false;
    }

    /**
     * Shorthand lookup of a child part by name under the root.
     */
    private ModelPart p(String nome) {
        return DragaoTexturas.peca(raiz, nome);
    }

    /** Raiz do modelo. */
    public ModelPart root() {
        return raiz;
    }

    /** Pálpebras fechadas na última composição. */
    public boolean olhosFechados() {
        // Holds whatever the last animar call, or a later blend in misturarComOmbro, left behind,
        // so read it only after posing.
        return olhosFechados;
    }

    /** Empilha no {@code ps} o espaço da ponta da mandíbula na pose atual. */
    public void transformarBoca(PoseStack ps) {
        // Each call applies one part's pose on top of the previous one, so the chain must follow
        // the parent order from root to jaw and run after the pose is built, or the mouth point
        // lands in the wrong frame.
        raiz.translateAndRotate(ps);
        dragao.translateAndRotate(ps);
        corpo.translateAndRotate(ps);
        pescoco.translateAndRotate(ps);
        cabeca.translateAndRotate(ps);
        mandibula.translateAndRotate(ps);
        // Pixels do modelo → blocos.
        ps.translate(BOCA_X / 16f, BOCA_Y / 16f, BOCA_Z / 16f);
    }

    /**
     * Fills the shared Estado from the entity for this frame and poses the model. Ticks and the
     * partial tick are derived from idade and tickCount, so all entity readings here are
     * interpolated to the same instant.
     */
    @Override
    public void setupAnim(DragaoCompanheiroEntity e, float pos, float vel, float idade, float yaw, float pitch) {
        Estado s = estado;
        // The Estado object is reused, so it is cleared first; fields left unset below then hold
        // their inactive defaults.
        s.limpar();
        // Fraction of the current tick. For example, idade 105.4 with tickCount 105 gives 0.4; the
        // clamp guards against idade running behind or more than a tick ahead.
        float parcial = Mth.clamp(idade - e.tickCount, 0f, 1f);
        s.pos = pos;
        s.vel = vel;
        s.idade = idade;
        s.yaw = yaw;
        s.pitch = pitch;
        s.semente = e.getId();
        // With more than TICKS_BAFO ticks left the breath holds at progress 0.5. Otherwise
        // progress is (20 - b + parcial) / 20; for example b = 10 and parcial 0.5 give 10.5 / 20 =
        // 0.525, and b = 1 near the end gives about 0.95 to 1.
        int b = e.ticksBafo();
        if (b > 0)
            s.bafo = b > TICKS_BAFO ? 0.5f
                    : Mth.clamp((TICKS_BAFO - b + parcial) / (float) TICKS_BAFO, 0f, 1f);
        AnimDragao a = e.anim;
        s.vivo = true;
        s.fase = a.fase(parcial);
        s.faseCauda = a.faseCauda(parcial);
        // Weight indexes 0 to 10 map, in order, to sitting, airborne, gliding, sniffing,
        // galloping, lying, interested, angry, hurt, hungry and hunting.
        s.pSentado = a.peso(0, parcial);
        s.pNoAr = a.peso(1, parcial);
        s.pPlanando = a.peso(2, parcial);
        s.pFarejar = a.peso(3, parcial);
        s.pGalope = a.peso(4, parcial);
        s.pDeitado = a.peso(5, parcial);
        s.pInteressado = a.peso(6, parcial);
        s.pBravo = a.peso(7, parcial);
        s.pFerido = a.peso(8, parcial);
        s.pFaminto = a.peso(9, parcial);
        s.pCaca = a.peso(10, parcial);
        s.contente = e.pesoContente(parcial);
        s.taxaYaw = a.taxaYaw(parcial);
        s.dVel = a.dVel(parcial);
        s.molaCauda = a.molaCauda(parcial);
        s.molaCaudaAlto = a.molaCaudaAlto(parcial);
        s.molaAsa = a.molaAsa(parcial);
        s.pouso = a.pouso(parcial);
        s.forcaPouso = a.forcaPouso();
        s.derrapa = a.derrapa(parcial);
        s.piscando = a.piscando();
        s.estado = e.estado();
        s.tEstado = e.ticksNoEstado(parcial);
        s.gesto = e.gesto();
        // Converts the gesture's 0..1 progress into ticks of that gesture, since the gesture cases
        // time their keyframes in ticks.
        if (s.gesto != null)
            s.tGesto = e.progressoGesto(parcial) * s.gesto.duracao;
        // Item 3D na boca abre mais a mandíbula.
        ItemStack naBoca = e.boca();
        // Asks the item renderer for the stack's baked model; isGui3d picks the wider jaw opening
        // for 3D items.
        if (!naBoca.isEmpty()) {
            boolean bloco = Minecraft.getInstance().getItemRenderer()
                    .getModel(naBoca, e.level(), e, 0).isGui3d();
            s.boca = bloco ? 2 : 1;
        }
        // A target player is looked up only during a transition; otherwise yawAlvo stays NaN and
        // the target-based layers skip.
        Player alvo = s.estado != 0 ? e.alvoTransicao() : null;
        if (alvo != null) {
            double dx = alvo.getX() - e.getX(), dz = alvo.getZ() - e.getZ();
            // atan2 gives the world angle toward the target in radians; multiplying by 57.295776
            // converts it to degrees, and subtracting 90 matches the entity yaw convention. A
            // target straight along +Z (dx 0, dz 1) gives 90 - 90 = 0.
            float para = (float) (Mth.atan2(dz, dx) * 57.295776f) - 90f;
            float corpoYaw = Mth.rotLerp(parcial, e.yBodyRotO, e.yBodyRot);
            // The angle is made relative to the interpolated body yaw and wrapped into -180..180,
            // so 350° of difference becomes -10°.
            s.yawAlvo = Mth.wrapDegrees(para - corpoYaw);
            s.distAlvo = (float) Math.sqrt(dx * dx + dz * dz);
            // Only states 1 and 2 need the scene yaw and the leading yaw that pertoDoDono and
            // virarPelaCabeca read.
            if (s.estado == 1 || s.estado == 2) {
                s.yawCena = Mth.wrapDegrees(DragaoRendererSeletor.yawVisto(
                        e, s.estado, s.tEstado, parcial, alvo, corpoYaw) - corpoYaw);
                s.yawAdiantado = DragaoRendererSeletor.yawAdiantado(e, parcial);
            }
        }
        animar(s);
        // No fim do salto ao ombro, mistura com a pose viva do ombro.
        if (s.estado == 7 && alvo != null) {
            float fim = TransicaoDragao.fimArco(s.estado);
            float peso = suave(fim - 2f, fim, s.tEstado);
            if (peso > 0.001f) misturarComOmbro(alvo, parcial, peso);
        }
    }

    /** Quanto o dragão está enrolado em bola na transição {@code estado}. */
    public static float kBola(byte estado, float t) {
        return switch (estado) {
            case 1 -> t <= 3f ? 1f : 1f - suave(3f, 8f, t);
            case 3 -> t < 13f ? 1f : 1f - suave(13f, 16f, t);
            case 6 -> t <= 4f ? 0f : suave(0f, 0.35f, TransicaoDragao.uLinear(estado, t));
            default -> 0f;
        };
    }

    public static boolean noAr(DragaoCompanheiroEntity e) {
        return AnimDragao.noAr(e);
    }

    /** Pose do ombro: ocioso, olhando ao redor. */
    public void poseOmbro(float idade, float olharYaw, float olharPitch, int semente) {
        // The shoulder path skips the entity entirely. vivo stays false, so animar uses the
        // time-based tail wave, stride phase and blink. ombro forces full sitting. Gesture,
        // transition, breath and landing remain at their cleared, inactive defaults.
        Estado s = estado;
        s.limpar();
        s.idade = idade;
        s.yaw = olharYaw;
        s.pitch = olharPitch;
        s.ombro = true;
        s.semente = semente;
        animar(s);
    }

    /** Compõe a pose das peças a partir do estado. */
    public void animar(Estado s) {
        // Resets every part to its initial pose, because nearly every layer below adds to the
        // current values; without this the deltas would pile up from frame to frame.
        raiz.getAllParts().forEach(ModelPart::resetPose);
        // Per-composition flags go back to neutral here; helpers called later only tighten or
        // override them.
        olhosFechados = false;
        olharFator = 1f;
        olharGesto = -1f;
        enrolado = 0f;
        float t = s.idade;
        // Defasagem por dragão, para não se moverem em sincronia.
        float sem = Math.floorMod(s.semente, 97) * 1.7f;

        GestoDragao g = s.gesto;
        float tg = s.tGesto;
        // Gesture progress from 0 to 1; with no gesture it is 0, and every gesture branch below is
        // skipped.
        float pg = g == null ? 0f : c01(tg / g.duracao);
        float deitado = s.pDeitado;
        // The sit weight is the larger of the boolean flag and the blended weight, then faded out
        // by lying down. For example, pSentado 0.6 with deitado 0.5 gives 0.3.
        float sentado = Math.max(s.sentado || s.ombro ? 1f : 0f, s.pSentado)
                * (1f - deitado);
        float noAr = Math.max(s.noAr ? 1f : 0f, s.pNoAr);
        // During BOTE and PIRUETA the flight pose is faded by the gesture envelope, so the
        // gesture's own leap pose is not doubled by spread wings.
        if (g == GestoDragao.BOTE || g == GestoDragao.PIRUETA) noAr *= 1f - env(pg);
        // Gliding can never exceed the airborne weight, so a dragon on the ground never shows the
        // glide pose.
        float planando = Math.min(s.pPlanando, noAr);
        // Standing share left after sitting, flight and lying are taken out. For example, sitting
        // 0.3, not flying and lying 0.5 give 0.7 × 1 × 0.5 = 0.35.
        float parado = (1f - sentado) * (1f - noAr) * (1f - deitado);
        // Walking weight from speed, clamped into 0..1; vel 0.25 gives 0.4, scaled afterwards by
        // the standing share.
        float andar = c01(s.vel * 1.6f) * parado;
        // Galloping needs the gallop weight, standing, enough speed (vel × 3, clamped) and no
        // skid.
        float galope = s.pGalope * parado * c01(s.vel * 3f) * (1f - s.derrapa);
        // Trot gets the part of walking that is not galloping, so the two gaits cross-fade instead
        // of stacking.
        float trote = andar * (1f - galope);
        // Sniffing is cancelled by galloping and by sitting, and further below by hunting.
        float farejar = Math.max(s.catando ? 1f : 0f, s.pFarejar) * (1f - s.pGalope) * (1f - sentado);
        // A live dragon uses the blended hunting weight. Otherwise the hunt-related gestures
        // supply it through their envelope.
        float caca = s.vivo ? s.pCaca
                : g == GestoDragao.AVISTOU || g == GestoDragao.BOTE_PREPARA || g == GestoDragao.BOTE
                        || g == GestoDragao.ABOCANHAR ? env(pg) : 0f;
        farejar *= 1f - caca;
        float contente = s.contente;
        // Stride phase from AnimDragao when live; otherwise derived from the limb swing position.
        float fase = s.vivo ? s.fase : s.pos * 0.9f;
        // Saved so sentarGesto and sentarComPeso add only the sitting that goes beyond what is
        // already applied.
        sentadoPose = sentado;

        // Blends the awake breath into a slower one with twice the amplitude as the dragon lies
        // down.
        float respira = Mth.lerp(deitado, Mth.sin(t * 0.085f + sem), 2f * Mth.sin(t * 0.045f + sem));
        corpo.y -= respira * 0.12f;
        pescoco.xRot += respira * 0.025f;
        cabeca.xRot -= respira * (0.015f + 0.01f * deitado);
        asaE.zRot -= respira * 0.035f;
        asaD.zRot += respira * 0.035f;

        // Tail wave phase. A live dragon uses AnimDragao's tail phase; otherwise it is time-driven
        // and speeds up with walking and sniffing.
        float onda = s.vivo ? s.faseCauda + sem : t * (0.075f + 0.06f * andar + 0.08f * farejar) + sem;
        // Tail swing amplitude. The base is 0.12 rad, scaled up by contentment and interest and
        // damped by sitting, galloping, lying and injury. Contente 1 alone gives 0.12 × 2.5 = 0.3;
        // sitting with contente 1 multiplies that by 0.85, giving 0.255.
        float amp = (0.12f + 0.1f * andar + 0.1f * farejar) * (1f + 1.5f * contente + 1.2f * s.pInteressado)
                * Mth.lerp(sentado, 1f, 0.35f + 0.5f * Math.max(contente, s.pInteressado)) * (1f - 0.85f * galope)
                * (1f - 0.7f * deitado) * (1f - 0.5f * s.pFerido);
        // Each segment lags the one before by 0.75 rad of phase and swings 30% more than it, so
        // the wave runs toward the tip.
        for (int i = 0; i < cauda.length; i++) {
            cauda[i].yRot += Mth.sin(onda - i * 0.75f) * amp * (1f + i * 0.3f);
            cauda[i].xRot += Mth.sin(onda * 0.6f - i * 0.6f) * 0.035f * (1 + i);
        }
        caudaPonta.yRot += Mth.sin(onda - 3f) * amp * 1.3f;

        // Diagonal gait: frenteE moves with trasD and frenteD with trasE. A hurt dragon reduces
        // the left foreleg's swing by up to 60%.
        if (trote > 0.001f) {
            float passo = Mth.cos(fase) * 0.85f * trote;
            float manca = s.pFerido;
            frenteE.xRot += passo * (1f - 0.6f * manca);
            trasD.xRot += passo;
            frenteD.xRot -= passo;
            trasE.xRot -= passo;
            // The limp dip happens only on the half of the cycle where sin(fase) is negative, so
            // the body drops and rolls on one step in two.
            if (manca > 0.001f) {
                float apoio = Math.max(0f, -Mth.sin(fase)) * manca * trote;
                dragao.y += 0.9f * apoio;
                corpo.zRot -= 0.08f * apoio;
                pescoco.xRot += 0.12f * apoio;
            }
            // Each shin folds only while its leg swings forward (passo positive for the left,
            // negative for the right).
            canelaE.xRot += Math.max(0f, passo) * 0.7f;
            canelaD.xRot += Math.max(0f, -passo) * 0.7f;
            // |sin| bobs the body up twice per stride cycle.
            dragao.y -= Math.abs(Mth.sin(fase)) * 0.6f * trote;
            corpo.zRot += Mth.sin(fase) * 0.05f * trote;
            corpo.yRot += Mth.sin(fase) * 0.035f * trote;
            pescoco.yRot -= Mth.sin(fase) * 0.05f * trote;
            pescoco.xRot += Mth.cos(fase * 2f) * 0.035f * trote;
            cauda[0].yRot -= Mth.sin(fase) * 0.18f * trote;
            asaE.zRot += Mth.sin(fase * 2f) * 0.05f * trote;
            asaD.zRot -= Mth.sin(fase * 2f) * 0.05f * trote;
        }
        if (galope > 0.001f) {
            galope(fase, galope);
        }
        if (farejar > 0.001f) {
            pescoco.xRot += 0.5f * farejar;
            cabeca.xRot += (0.3f + Mth.sin(t * 0.9f) * 0.07f) * farejar;
            mandibula.xRot += Math.max(0f, Mth.sin(t * 0.45f)) * 0.12f * farejar;
        }
        // Turn lean and head lead scale with movement. The roll is clamped to ±0.3 rad; for
        // example, taxaYaw 5 gives -0.175 rad of roll.
        float mov = Math.max(andar, galope);
        corpo.zRot += Mth.clamp(-s.taxaYaw * 0.035f, -0.3f, 0.3f) * mov;
        corpo.xRot += Mth.clamp(s.dVel * 2.5f, -0.12f, 0.12f) * mov;
        cabeca.yRot += Mth.clamp(s.taxaYaw * 0.02f, -0.35f, 0.35f) * mov;
        // Skid weight, faded out by the envelope during the pounce gestures, whose own crouch
        // takes its place.
        float derrapa = s.derrapa * (g != GestoDragao.BOTE_PREPARA && g != GestoDragao.BOTE
                && g != GestoDragao.ABOCANHAR ? 1f : 1f - env(pg));
        if (derrapa > 0.001f) {
            float d = derrapa;
            dragao.y += 1f * d;
            corpo.xRot += 0.05f * d;
            patas(-0.8f * d, -0.5f * d, 0.6f * d);
            pescoco.xRot += 0.1f * d;
            cabeca.xRot -= 0.2f * d;
            sobrancelhas(0.15f * d);
            asas(0.3f * d, 0.15f * d);
        }
        if (sentado > 0.001f) {
            sentar(sentado, s.ombro);
        }
        if (deitado > 0.001f) {
            deitar(deitado, t, sem);
        }
        // Flight layer. bater is the flapping share not used by gliding. ciclo repeats every 15
        // ticks, and a glide beat runs only in its first 5 ticks.
        if (noAr > 0.001f) {
            float bater = noAr * (1f - planando);
            float bate = Mth.sin(t * 0.95f + sem);
            float bate2 = Mth.sin(t * 0.95f + sem - 0.7f);
            float ciclo = (t + sem) % 15f;
            // For example, ciclo 1.25 gives sin(0.25 × 2π) = 1, the full glide downstroke; from
            // tick 5 to tick 15 of each cycle both beat terms are 0.
            float batidaPlanar = ciclo < 5f ? Mth.sin(ciclo / 5f * DOIS_PI) * planando : 0f;
            float pontaPlanar = ciclo < 5f ? Mth.sin(ciclo / 5f * DOIS_PI - 0.8f) * planando : 0f;
            asas(0.75f * noAr + 0.2f * planando - bate * 0.7f * bater - batidaPlanar * 0.5f,
                    0.5f * noAr + 0.15f * planando);
            pontas(-0.35f * noAr + 0.25f * planando - bate2 * 0.45f * bater - pontaPlanar * 0.35f,
                    1f * noAr + 0.2f * planando);
            patas(-0.5f * noAr, 0.5f * noAr + 0.3f * planando, 0.6f * noAr);
            cauda[0].xRot += 0.3f * noAr - 0.2f * planando;
            for (int i = 1; i < cauda.length; i++) {
                cauda[i].xRot -= 0.1f * planando;
            }
            dragao.y += bate * 0.6f * bater - Math.max(0f, batidaPlanar) * 0.6f;
            corpo.xRot += 0.12f * planando;
            pescoco.xRot += 0.15f * planando;
            cabeca.xRot -= 0.15f * planando;
        }
        float interessado = s.pInteressado;
        if (interessado > 0.001f) {
            cabeca.zRot += (0.35f + 0.08f * Mth.sin(t * 0.13f + sem)) * interessado;
            pescoco.xRot -= 0.12f * interessado;
            sobrancelhas(0.12f * interessado);
            cauda[0].xRot += 0.25f * interessado;
        }
        if (s.pBravo > 0.001f) {
            sobrancelhas(-0.15f * s.pBravo);
            mandibula.xRot += 0.15f * s.pBravo;
        }
        if (s.pFerido > 0.001f) {
            pescoco.xRot += 0.35f * s.pFerido;
            cabeca.xRot -= 0.1f * s.pFerido;
            cauda[0].xRot -= 0.28f * s.pFerido;
            asas(-0.12f * s.pFerido, -0.1f * s.pFerido);
            sobrancelhasTristes(s.pFerido);
        }
        if (s.pFaminto > 0.001f) {
            sobrancelhasTristes(s.pFaminto);
            pescoco.xRot += 0.12f * s.pFaminto;
            cabeca.xRot -= 0.1f * s.pFaminto;
        }
        if (contente > 0.001f) {
            sobrancelhas(0.08f * contente);
            cauda[0].xRot += 0.15f * contente;
        }
        // Spring offsets from AnimDragao are added after all posture layers, with tail weight
        // growing toward the tip for side swing and toward the base for lift.
        cauda[0].yRot += s.molaCauda * 0.3f;
        cauda[1].yRot += s.molaCauda * 0.5f;
        cauda[2].yRot += s.molaCauda * 0.7f;
        cauda[3].yRot += s.molaCauda * 0.9f;
        cauda[0].xRot += s.molaCaudaAlto * 0.6f;
        cauda[1].xRot += s.molaCaudaAlto * 0.3f;
        cauda[2].xRot += s.molaCaudaAlto * 0.15f;
        pontas(-s.molaAsa * 0.6f, 0f);
        asas(-s.molaAsa * 0.15f, 0f);
        // Landing squat. pulso over 0..6 ticks peaks at pouso 3, where the body drops 1.3 ×
        // forcaPouso pixels.
        if (s.pouso >= 0f) {
            float k = s.forcaPouso * pulso(s.pouso, 0f, 6f);
            agachar(1.3f * k);
            pescoco.xRot += 0.18f * k;
        }
        // The gesture runs after the base layers, so it can read the final sentadoPose and
        // override olhosFechados.
        if (g != null) {
            gesto(s, g, tg, pg);
        }
        // The mouth opening from a held item comes after the gesture so it is added on top of any
        // jaw motion from the gesture.
        if (s.boca == 2) {
            mandibula.xRot += 0.22f;
        } else if (s.boca == 1) {
            mandibula.xRot += 0.12f;
        }
        // The transition runs after the gesture; its helpers assign olharFator, which overrides
        // the look values set by lying down.
        if (s.estado != 0) {
            transicao(s);
        }
        // Breath stages by progress f: an inhale at the start fades before the mouth opens; the
        // opening lasts most of the breath; the jet shake ends before the jaw closes.
        if (s.bafo >= 0f) {
            float f = s.bafo;
            float inspira = suave(0f, 0.2f, f) * (1f - suave(0.24f, 0.34f, f));
            float abre = suave(0.24f, 0.3f, f) * (1f - suave(0.75f, 1f, f));
            float jato = abre * (1f - suave(0.7f, 0.78f, f));
            mandibula.xRot += 0.8f * abre + 0.06f * inspira;
            pescoco.xRot += 0.35f * abre - 0.35f * inspira;
            cabeca.xRot += -0.2f * abre - 0.15f * inspira + 0.03f * Mth.sin(t * 2.6f) * jato;
            dragao.z += 0.9f * inspira - 0.5f * jato;
            corpo.xRot += 0.08f * abre - 0.1f * inspira;
            asas(0.2f * inspira + 0.1f * abre, -0.1f * inspira + 0.25f * abre);
            cauda[0].xRot += 0.3f * inspira;
            sobrancelhas(-0.15f * abre - 0.05f * inspira);
        }
        // Gesture look factor: 1 with no gesture, the value a gesture set in olharGesto if it set
        // one, else 0.3 for gestures that use the head and 1 for the others.
        float olharDoGesto = g == null ? 1f : olharGesto >= 0f ? olharGesto : g.usaCabeca ? 0.3f : 1f;
        float olhar = olharFator * olharDoGesto * (1f - enrolado);
        // Degrees are converted to radians by 0.017453292. Yaw 100° clamps to 80°, or 1.396 rad,
        // which is then split 35% to the neck and 55% to the head. Galloping halves yaw and
        // removes pitch entirely.
        float yaw = Mth.clamp(s.yaw, -80f, 80f) * 0.017453292f * olhar * (1f - 0.5f * galope);
        float pitch = Mth.clamp(s.pitch, -40f, 40f) * 0.017453292f * olhar * (1f - galope);
        pescoco.yRot += yaw * 0.35f;
        cabeca.yRot += yaw * 0.55f;
        pescoco.xRot += pitch * 0.3f;
        cabeca.xRot += pitch * 0.55f;
        // Fallback blink: closed for 4 ticks out of every 110, with the seed shifting when each
        // dragon blinks.
        boolean pisca = s.vivo ? s.piscando : (t + sem * 13f) % 110f < 4f;
        boolean dorme = s.estado == 9 && deitado > 0.3f;
        // Any one of these closes the eyes, but a plain blink is ignored while breathing.
        boolean fechar = olhosFechados || dorme || deitado > 0.5f || enrolado > 0.6f || g != null && g.fechaOlhos
                || pisca && s.bafo < 0f;
        palpebras.visible = fechar;
        olhosFechados = fechar;
    }

    /**
     * Gallop legs. Forelegs reach back further (1.35) than forward (1.05), and the right one lags
     * by 0.3 rad. Hind legs run half a cycle behind with the opposite bias, and shins fold while
     * their leg is behind.
     */
    private void galope(float f, float w) {
        float cf = Mth.cos(f);
        float frente = cf < 0f ? 1.35f * cf : 1.05f * cf;
        float frente2 = Mth.cos(f + 0.3f);
        frente2 = frente2 < 0f ? 1.35f * frente2 : 1.05f * frente2;
        frenteE.xRot += frente * w;
        frenteD.xRot += frente2 * w;
        float cT = Mth.cos(f + 3.1415927f);
        float cT2 = Mth.cos(f + 3.1415927f + 0.3f);
        float tE = cT > 0f ? 1.3f * cT : 1.1f * cT;
        float tD = cT2 > 0f ? 1.3f * cT2 : 1.1f * cT2;
        trasE.xRot += tE * w;
        trasD.xRot += tD * w;
        canelaE.xRot += Math.max(0f, -tE) * 1.1f * w;
        canelaD.xRot += Math.max(0f, -tD) * 1.1f * w;
        // Near the peaks of cos the body lifts up to 2 px; near the zero crossings it sinks by up
        // to 0.6 px, twice per stride.
        float alto = suave(0.25f, 0.8f, Math.abs(cf));
        dragao.y -= 2f * alto * w;
        dragao.y += 0.6f * (1f - alto) * w;
        // Pitch rocking in time with the stride; the head takes back 85% of it so it stays
        // steadier than the body.
        float empina = -0.24f * Mth.sin(f) * w;
        corpo.xRot += empina + 0.08f * w;
        pescoco.xRot += 0.85f * w;
        cabeca.xRot -= 0.7f * w + 0.85f * empina;
        cauda[0].xRot += 0.22f * w - 0.6f * empina;
        for (int i = 1; i < cauda.length; i++) {
            cauda[i].xRot -= 0.08f * w;
        }
        for (int i = 0; i < cauda.length; i++) {
            cauda[i].xRot += 0.08f * Mth.sin(f - 0.8f - i * 0.5f) * w;
        }
        asas((0.45f + 0.12f * Mth.sin(2f * f - 0.6f)) * w, 0.3f * w);
        asaE.xRot -= 0.3f * w;
        asaD.xRot -= 0.3f * w;
        pontas((-0.1f + 0.15f * Mth.sin(2f * f - 1.2f)) * w, 0.85f * w);
        sobrancelhas(-0.12f * w);
        mandibula.xRot += 0.08f * w;
    }

    /**
     * Full sit at weight w: the body drops 2.6 px and tilts back, forelegs brace and hind legs
     * fold. The shoulder variant curls the tail under and folds the wings; the ground variant
     * sweeps the tail to one side.
     */
    private void sentar(float w, boolean ombro) {
        dragao.y += 2.6f * w;
        corpo.xRot -= 0.42f * w;
        pescoco.xRot += 0.3f * w;
        cabeca.xRot += 0.12f * w;
        frenteE.xRot += 0.42f * w;
        frenteD.xRot += 0.42f * w;
        trasE.xRot -= 0.95f * w;
        trasD.xRot -= 0.95f * w;
        canelaE.xRot += 1.05f * w;
        canelaD.xRot += 1.05f * w;
        if (ombro) {
            cauda[0].xRot -= 0.9f * w;
            for (int i = 1; i < cauda.length; i++) {
                cauda[i].xRot += 0.12f * w;
            }
            asaE.yRot -= 0.2f * w;
            asaE.zRot -= 0.2f * w;
            asaD.yRot += 0.2f * w;
            asaD.zRot += 0.2f * w;
        } else {
            cauda[0].xRot += 0.55f * w;
            cauda[0].yRot += 0.45f * w;
            cauda[1].yRot += 0.55f * w;
            cauda[2].yRot += 0.6f * w;
            cauda[3].yRot += 0.5f * w;
        }
    }

    /**
     * Lying down in stages, each sub-weight starting at its own point of w (0, 0.2, 0.45 and
     * 0.55): forelegs fold first, then hind legs, then neck and head, then the tail wraps.
     */
    private void deitar(float w, float t, float sem) {
        float wf = suave(0f, 0.5f, w);
        float wt = suave(0.2f, 0.7f, w);
        float wc = suave(0.45f, 1f, w);
        float wq = suave(0.55f, 1f, w);
        dragao.y += 2f * wf + 2f * wt;
        corpo.xRot += 0.18f * (wf - wt);
        frenteE.xRot -= 1.35f * wf;
        frenteD.xRot -= 1.35f * wf;
        trasE.xRot -= 1.3f * wt;
        trasD.xRot -= 1.3f * wt;
        canelaE.xRot += 2.2f * wt;
        canelaD.xRot += 2.2f * wt;
        pescoco.xRot += 1.45f * wc;
        pescoco.yRot += 0.6f * wc;
        cabeca.xRot -= 0.85f * wc;
        cabeca.yRot += 0.15f * wc;
        cabeca.zRot += 0.3f * wc;
        dragao.y += 0.6f * wc;
        chifres(-0.5f * wc);
        // Lying scales down the look factor, so at w 1 the head ignores yaw and pitch.
        olharFator *= 1f - w;
        cauda[0].xRot -= 0.25f * wq;
        cauda[0].yRot -= 1.1f * wq;
        for (int i = 1; i < cauda.length; i++) {
            cauda[i].yRot -= 0.62f * wq;
        }
        caudaPonta.yRot -= 0.4f * wq;
        asas(-0.25f * wt, -0.2f * wt);
        // Dreaming only above w 0.9. sonho grows as (w - 0.9) × 10, reaching full strength at w 1,
        // and pulses in the first 12 of every 200 ticks, offset per dragon.
        if (w > 0.9f) {
            // Sonho: tremores curtos das patas e da cauda.
            float ciclo = (t + sem * 11f) % 200f;
            float sonho = pulso(ciclo, 0f, 12f) * (w - 0.9f) * 10f;
            if (sonho > 0.001f) {
                frenteE.xRot += 0.28f * Mth.sin(t * 2.7f) * sonho;
                frenteD.xRot += 0.22f * Mth.sin(t * 2.7f + 1.3f) * sonho;
                caudaPonta.yRot += 0.45f * Mth.sin(t * 2.1f) * sonho;
                pontas(0.15f * Mth.sin(t * 3.1f) * sonho, 0f);
                sobrancelhas(0.12f * Mth.sin(t * 1.7f) * sonho);
                mandibula.xRot += 0.12f * Math.max(0f, Mth.sin(t * 1.4f)) * sonho;
            }
        }
    }

    private void chifres(float x) {
        chifreE.xRot += x;
        chifreD.xRot += x;
    }

    /**
     * Uniform curl with one weight for every body region.
     */
    private void enrolar(float k) {
        enrolar(k, k, k, k, k, k, k, k);
    }

    /**
     * Curl into a ball, with separate weights per region so the unrolling can be staggered. The
     * head weight raises enrolado, which cuts the look factor in animar. The tail tip is scaled
     * down to 1 - 0.7 × kC3, so 0.3 when fully curled.
     */
    private void enrolar(float kCorpo, float kCabeca, float kC0, float kC1, float kC2, float kC3, float kAsas,
            float kPatas) {
        enrolado = Math.max(enrolado, kCabeca);
        corpo.xRot += 0.35f * kCorpo;
        dragao.y += 3.5f * kPatas;
        pescoco.xRot += 0.9f * kCabeca;
        pescoco.yRot += 0.6f * kCabeca;
        cabeca.xRot += 0.4f * kCabeca;
        cabeca.yRot += 0.5f * kCabeca;
        float[] k = {kC0, kC1, kC2, kC3};
        for (int i = 0; i < cauda.length; i++) {
            cauda[i].yRot += (0.7f + 0.15f * i) * k[i];
        }
        caudaPonta.yRot += 0.6f * kC3;
        cauda[0].xRot += 0.4f * kC0;
        pescoco.xRot += 0.2f * kCabeca;
        cauda[0].xRot += 0.2f * kC0;
        asas(-0.45f * kAsas, -0.45f * kAsas);
        patas(-1.3f * kPatas, 1.3f * kPatas, 1.4f * kPatas);
        corpo.xRot += 0.2f * kCorpo;
        pescoco.xRot += 0.2f * kCabeca;
        pescoco.yRot += 0.5f * kCabeca;
        cabeca.yRot += 0.25f * kCabeca;
        cabeca.xRot += 0.15f * kCabeca;
        cauda[1].xRot -= 0.3f * kC1;
        cauda[2].xRot -= 0.3f * kC2;
        cauda[3].xRot -= 0.3f * kC3;
        caudaPonta.yRot += 0.9f * kC3;
        chifres(-0.45f * kCabeca);
        chifres(-0.45f * kCabeca);
        pescoco.yRot += 0.3f * kCabeca;
        cabeca.z += 1f * kCabeca;
        float ponta = 1f - 0.7f * kC3;
        caudaPonta.zScale = ponta;
        caudaPonta.yScale = ponta;
        caudaPonta.xScale = ponta;
    }

    /** Abaixa o corpo {@code d} pixels dobrando as pernas. */
    private void agachar(float d) {
        // Zero or negative depths change nothing, so no leg angles are touched.
        if (d <= 0.0001f) {
            return;
        }
        // Leg bend for a drop of d px: a hip angle a shortens a leg of length PERNA vertically by
        // d, and the shins bend 2a back. For example, d = 1.3 gives acos(5.95 / 7.25) ≈ 0.61 rad.
        // The clamp keeps acos defined when d exceeds 2 × PERNA.
        float a = (float) Math.acos(Mth.clamp((PERNA - d) / PERNA, -1f, 1f));
        dragao.y += d;
        frenteE.xRot -= a;
        frenteD.xRot -= a;
        trasE.xRot -= a;
        trasD.xRot -= a;
        canelaE.xRot += 2f * a;
        canelaD.xRot += 2f * a;
    }

    /**
     * Mirrored signs, so a positive z spreads both wings outward the same amount and a positive y
     * swings both the same way.
     */
    private void asas(float z, float y) {
        asaE.zRot += z;
        asaD.zRot -= z;
        asaE.yRot += y;
        asaD.yRot -= y;
    }

    /**
     * Same mirroring as asas, applied to the wing tips.
     */
    private void pontas(float z, float y) {
        asaEPonta.zRot += z;
        asaDPonta.zRot -= z;
        asaEPonta.yRot += y;
        asaDPonta.yRot -= y;
    }

    /**
     * Both forelegs, both hind legs and both shins get the same pitch, for symmetric poses.
     */
    private void patas(float frente, float tras, float canela) {
        frenteE.xRot += frente;
        frenteD.xRot += frente;
        trasE.xRot += tras;
        trasD.xRot += tras;
        canelaE.xRot += canela;
        canelaD.xRot += canela;
    }

    /**
     * Mirrored roll of the two brows; positive and negative values tilt them in opposite
     * directions.
     */
    private void sobrancelhas(float k) {
        sobrE.zRot += k;
        sobrD.zRot -= k;
    }

    /**
     * Sad brows: a fixed tilt plus both brows lowered by 0.45 px per unit.
     */
    private void sobrancelhasTristes(float k) {
        sobrancelhas(0.3f * k);
        sobrE.y += 0.45f * k;
        sobrD.y += 0.45f * k;
    }

    /**
     * Startled brows: the given tilt plus a large 2.4 px lift per unit.
     */
    private void sobrancelhasEspanto(float k) {
        sobrancelhas(k);
        sobrE.y -= 2.4f * k;
        sobrD.y -= 2.4f * k;
    }

    /**
     * Per-gesture poses. t is in ticks of the gesture, p is its 0..1 progress, and e is env(p),
     * which fades the pose in and out at the ends. Cases may set olharGesto or close the eyes;
     * unlisted gestures add nothing.
     */
    private void gesto(Estado s, GestoDragao g, float t, float p) {
        float e = env(p);
        switch (g) {
            case AVISTOU: {
                // AVISTOU: a short lean forward, then a hop between ticks 1.8 and 3.9. The crouch
                // is multiplied by (1 - pulo) so it lets go while in the air.
                float ant = pulso(t, 0f, 2.4f);
                dragao.y += 0.8f * ant;
                cabeca.xRot += 0.15f * ant;
                pescoco.xRot += 0.12f * ant;
                float pl = suave(1.8f, 3.2f, t) * (1f - suave(3.8f, 6f, t));
                float pulo = pulso(t, 1.8f, 3.9f);
                dragao.y -= 2f * pulo;
                patas(-0.15f * pulo, 0.2f * pulo, -0.2f * pulo);
                dragao.z += 1f * pl;
                corpo.xRot -= 0.18f * pl;
                agachar(0.8f * pl * (1f - pulo));
                pescoco.xRot -= 0.3f * pl;
                cabeca.xRot -= 0.45f * pl;
                sobrancelhasEspanto(0.25f * pl);
                mandibula.xRot += 0.15f * pl;
                asas(0.4f * pl, 0.2f * pl);
                pontas(0f, 0.5f * pl);
                cauda[0].xRot += 0.5f * pulso(t, 1.8f, 4.2f) + 0.25f * pl;
                caudaPonta.yRot += 0.6f * Mth.sin(3.2f * t) * pl;
                // The look factor follows the alert pose, and holds at least half strength early
                // in the gesture.
                olharGesto = Math.max(pl, 0.5f * suave(0f, 1f, t) * (1f - suave(3.5f, 6f, t)));
                break;
            }
            case BOTE_PREPARA: {
                // BOTE_PREPARA: crouch held until about tick 9. reb is a hip wiggle from sin(1.1 ×
                // (t - 1)) that grows and dies out between ticks 1.5 and 6.6, and mira narrows the
                // brows just before the pounce.
                float a = suave(0f, 2.4f, t) * (1f - suave(9f, 10f, t));
                agachar(1.4f * a);
                corpo.xRot += 0.12f * a;
                float cresc = suave(1.5f, 5f, t) * (1f - suave(5.6f, 6.6f, t));
                float reb = Mth.sin(1.1f * (t - 1f)) * cresc * a;
                corpo.yRot += 0.25f * reb;
                corpo.zRot += 0.08f * reb;
                corpo.xRot += 0.12f * Math.abs(reb);
                dragao.y -= 0.5f * Math.abs(reb);
                trasE.xRot += 0.45f * reb;
                trasD.xRot -= 0.45f * reb;
                canelaE.xRot += 0.5f * Math.max(0f, reb);
                canelaD.xRot += 0.5f * Math.max(0f, -reb);
                cauda[0].yRot -= 0.45f * reb;
                cauda[0].xRot += 0.15f * reb;
                dragao.x += 0.6f * reb;
                pescoco.yRot -= 0.22f * reb;
                pescoco.xRot += 0.2f * a;
                cabeca.xRot -= 0.35f * a;
                float mira = suave(5.8f, 6.8f, t) * a;
                caudaPonta.yRot += 0.3f * Mth.sin(5f * t) * a;
                cauda[0].xRot -= 0.2f * a;
                sobrancelhas(-0.15f * a - 0.1f * mira);
                sobrE.y += 0.5f * mira;
                sobrD.y += 0.5f * mira;
                asas(-0.15f * a, -0.1f * a);
                break;
            }
            case BOTE: {
                // BOTE: the preparation crouch springs open in the first 1.2 ticks while the
                // forelegs reach and the hind legs push. The head dips toward the item from tick
                // 4.5, and the jaw opens from tick 3.5.
                agachar(1.4f * (1f - suave(0f, 1.2f, t)));
                float impulso = suave(0f, 1.2f, t) * (1f - suave(6.5f, 8f, t));
                float alcanca = suave(1.5f, 3f, t);
                float mergulho = 0.15f * suave(0f, 1f, t)
                        + 0.35f * suave(4f, 6.5f, t) * (1f - suave(7f, 8f, t));
                corpo.xRot += mergulho;
                patas(-1.4f * alcanca, 1.2f * impulso, -0.3f * Math.max(impulso, alcanca));
                pescoco.xRot += 0.45f * suave(0f, 1.5f, t) * (1f - suave(6.5f, 8f, t));
                cabeca.xRot -= (0.2f + mergulho) * suave(0f, 1.5f, t) * (1f - suave(6.5f, 8f, t))
                        - 0.2f * suave(4f, 7f, t);
                asas(0.5f * suave(0f, 2f, t) * (1f - suave(6f, 8f, t)), 0.3f * impulso);
                pontas(0f, 0.4f * impulso);
                mandibula.xRot += 0.55f * suave(3.5f, 5f, t);
                float aoItem = suave(4.5f, 6.5f, t) * (1f - suave(7.5f, 8f, t));
                pescoco.xRot += 0.5f * aoItem;
                cabeca.xRot += 0.3f * aoItem;
                cauda[0].xRot += 0.15f * impulso - mergulho;
                for (int i = 1; i < cauda.length; i++) {
                    cauda[i].xRot -= 0.08f * impulso;
                }
                sobrancelhas(-0.12f * e);
                olharGesto = 0.6f;
                break;
            }
            case ABOCANHAR: {
                agachar(1.2f * pulso(t, 0f, 3.5f));
                // ABOCANHAR: the jaw opens at once and closes linearly over 2 ticks (0.4 at t =
                // 1). The neck goes through four timed phases: dip, rise, hold with a nod from
                // tick 10 to 14, and return.
                float boca = t < 2f ? 0.8f * (1f - t / 2f) : 0f;
                float pesc;
                if (t < 2f) {
                    pesc = 0.4f * suave(0f, 1f, t);
                } else if (t < 6f) {
                    pesc = Mth.lerp(suave(2f, 6f, t), 0.4f, -0.2f);
                } else if (t < 14f) {
                    pesc = -0.2f - 0.3f * pulso(t, 10f, 14f);
                } else {
                    pesc = Mth.lerp(suave(14f, 16f, t), -0.2f, 0f);
                }
                pescoco.xRot += pesc;
                cabeca.xRot -= 0.15f * suave(3f, 6f, t) * (1f - suave(14f, 16f, t));
                // The chewing wobble runs only between ticks 6 and 10.
                mandibula.xRot += boca + 0.07f * Math.abs(Mth.sin(1.2f * t)) * (t > 6f && t < 10f ? 1f : 0f);
                sobrancelhas(0.12f * suave(4f, 7f, t) * (1f - suave(14f, 16f, t)));
                if (t > 10.5f && t < 13.5f) {
                    olhosFechados = true;
                }
                cauda[0].xRot += 0.2f * e;
                break;
            }
            case NHAC: {
                // NHAC: ph repeats every 2.5 ticks and the bite runs only in the first 5 ticks, so
                // there are two snaps; at t = 1.25, ph is 0.5.
                float ph = t % 2.5f / 2.5f;
                float d = t < 5f ? 1f - suave(0f, 1f, ph) : 0f;
                mandibula.xRot += 0.5f * d;
                pescoco.xRot += 0.25f * d;
                cabeca.xRot += 0.1f * d;
                break;
            }
            case PIRUETA: {
                // PIRUETA: one full 2π turn eased over ticks 3 to 14, with a small counter-twist
                // wind-up in ticks 0..5 and a settle in 12.5..17.5.
                float volta = TransicaoDragao.easeInOutSine((t - 3f) / 11f);
                dragao.yRot += DOIS_PI * volta - 0.26f * pulso(t, 0f, 5f) + 0.26f * pulso(t, 12.5f, 17.5f);
                float sobe = Mth.sin(3.1415927f * suave(3.5f, 14f, t));
                dragao.y -= 5f * sobe;
                agachar(1.4f * pulso(t, 0f, 4f) + 1.2f * pulso(t, 14f, 17.5f));
                patas(-0.5f * sobe, 0.5f * sobe, 0.6f * sobe);
                asas(0.6f * sobe, 0.35f * sobe);
                // Spin speed term: it peaks halfway through the turn, so the tail trails most
                // while the turn is fastest.
                float vGiro = Mth.sin(3.1415927f * TransicaoDragao.clamp01((t - 3f) / 11f));
                for (int i = 0; i < cauda.length; i++) {
                    cauda[i].yRot -= 0.4f * (i + 1) * 0.35f * vGiro * e;
                }
                sobrancelhas(0.15f * e);
                mandibula.xRot += 0.2f * sobe;
                if (t > 6f && t < 12.5f) {
                    olhosFechados = true;
                }
                break;
            }
            case ORGULHO: {
                // ORGULHO sits through its own duration; the returned sit weight also drives the
                // tail tip wag.
                float sw = sentarComPeso(t, g.duracao, 1f);
                float pose = suave(3f, 8f, t) * (1f - suave(21f, 26f, t));
                corpo.xRot -= 0.15f * pose;
                cabeca.xRot -= 0.3f * pose;
                pescoco.xRot -= 0.15f * pose;
                asas(0.2f * pose + 0.05f * Mth.sin(t * 0.6f) * pose, 0.15f * pose);
                cabeca.zRot += 0.1f * Mth.sin(t * 0.35f) * pose;
                if (t > 8f && t < 21f) {
                    olhosFechados = true;
                }
                caudaPonta.yRot += 0.5f * Mth.sin(t * 0.8f) * sw;
                break;
            }
            case COMER_FOGO:
            case COMER_GELO:
                // Both eating gestures share one routine; the flag picks the fire or ice ending.
                comer(g == GestoDragao.COMER_FOGO, t, p, e);
                break;
            case RECUSAR: {
                // RECUSAR: sin(12.566371 × p), which is sin(4πp), makes two full head shakes over
                // the gesture.
                float abana = Mth.sin(12.566371f * p) * e;
                cabeca.yRot += 0.6f * abana;
                pescoco.yRot += 0.15f * abana;
                pescoco.xRot -= 0.15f * e;
                corpo.xRot -= 0.06f * e;
                sobrancelhas(-0.15f * e);
                if (p > 0.2f && p < 0.8f) {
                    olhosFechados = true;
                }
                caudaPonta.yRot += 0.4f * Mth.sin(t * 2f) * e;
                break;
            }
            case FALAR:
                // FALAR: |sin(2πp)| opens the jaw twice across the gesture.
                mandibula.xRot += 0.3f * Math.abs(Mth.sin(DOIS_PI * p));
                cabeca.zRot += 0.1f * Mth.sin(3.1415927f * p);
                sobrancelhas(0.06f * Mth.sin(3.1415927f * p));
                break;
            case SACUDIR:
                sacudir(t, p);
                break;
            case ESPREGUICAR:
                espreguicar(t, p, e);
                break;
            case ESCOVADO:
                escovado(t);
                break;
            case BOCEJAR: {
                // BOCEJAR: a nod in ticks 0..5, a jaw opening from tick 4 to about 21 with the
                // wings stretching, then two small jaw snaps in 23..27.5.
                float prep = pulso(t, 0f, 5f);
                float abre = suave(4f, 16f, t) * (1f - suave(19f, 21.5f, t));
                float estica = suave(3f, 12f, t) * (1f - suave(18f, 25f, t));
                pescoco.xRot += 0.15f * prep - 0.38f * abre;
                cabeca.xRot += 0.08f * prep - 0.5f * abre;
                corpo.xRot -= 0.1f * abre;
                dragao.y -= 0.6f * abre;
                mandibula.xRot += 0.95f * abre + 0.14f * (pulso(t, 23f, 25f) + pulso(t, 25.5f, 27.5f));
                asas((0.55f + 0.06f * Mth.sin(t * 2.3f)) * estica, 0.4f * estica);
                pontas(0.05f * Mth.sin(t * 2.3f + 1f) * estica, 0.6f * estica);
                patas(-0.3f * estica, 0f, 0f);
                cabeca.zRot += 0.14f * Mth.sin((t - 21f) * 1.9f) * pulso(t, 20.5f, 27f);
                cauda[0].xRot += 0.2f * estica;
                caudaPonta.yRot += 0.4f * Mth.sin(t * 0.6f) * estica;
                sobrancelhas(-0.12f * abre);
                break;
            }
            case FAREJAR_CHAO: {
                pescoco.xRot += 0.6f * e;
                cabeca.xRot += 0.25f * e;
                corpo.xRot += 0.1f * e;
                pescoco.yRot += 0.35f * Mth.sin(t * 0.22f) * e;
                cabeca.yRot += 0.15f * Mth.sin(t * 0.22f - 0.6f) * e;
                // FAREJAR_CHAO: three sniff bursts, at ticks 2..6, 13..17 and 23..27.
                float fungar = pulso(t, 2f, 6f) + pulso(t, 13f, 17f) + pulso(t, 23f, 27f);
                cabeca.xRot += 0.07f * Mth.sin(t * 4.2f) * fungar;
                mandibula.xRot += 0.06f * Math.max(0f, Mth.sin(t * 4.2f)) * fungar;
                frenteE.xRot -= 0.65f * pulso(t, 16f, 24f);
                cauda[0].xRot += 0.3f * e;
                for (int i = 0; i < cauda.length; i++) {
                    cauda[i].yRot += 0.12f * Mth.sin(t * 0.9f - i * 0.7f) * e;
                }
                break;
            }
            case COCAR: {
                // COCAR sits first, then the left hind leg scratches with a 3.2 rad/tick wobble
                // while the head tilts into it.
                sentarComPeso(t, g.duracao, 1f);
                float coca = suave(2f, 5f, t) * (1f - suave(23f, 26f, t));
                float c = Mth.sin(3.2f * t) * coca;
                trasE.xRot -= 0.75f * coca - 0.35f * c;
                trasE.zRot -= 0.35f * coca;
                canelaE.xRot -= 0.4f * coca;
                corpo.zRot -= 0.1f * coca;
                pescoco.yRot -= 0.35f * coca;
                pescoco.xRot += 0.25f * coca;
                cabeca.zRot += 0.4f * coca + 0.05f * c;
                cabeca.xRot += 0.08f * c;
                cauda[0].xRot -= 0.25f * Math.max(0f, Mth.sin(t * 1.6f)) * coca;
                cauda[1].yRot += 0.2f * Mth.sin(t * 1.6f) * coca;
                cabeca.yRot += 0.3f * Mth.sin(t * 3.5f) * pulso(t, 25f, 30f);
                if (p > 0.15f && p < 0.8f) {
                    olhosFechados = true;
                }
                break;
            }
            case PERSEGUIR_CAUDA:
                perseguirCauda(t, p, e);
                break;
            case CUMPRIMENTAR:
                cumprimentar(t, e);
                break;
            case PESCAR_SONO: {
                // PESCAR_SONO: raising the ramp to the power 1.4 makes the head sag slowly at
                // first. Near tick 32 a waking ramp cancels the droop and a startle pulse follows.
                float cai = (float) Math.pow(suave(2f, 30f, t), 1.4f);
                float acorda = suave(31.5f, 32.8f, t);
                float k = cai * (1f - acorda);
                pescoco.xRot += 0.5f * k + 0.04f * Mth.sin(t * 0.9f) * k;
                cabeca.xRot += 0.3f * k;
                cabeca.zRot += 0.15f * k;
                corpo.xRot += 0.08f * k;
                dragao.y += 0.4f * k;
                asas(-0.12f * k, 0f);
                // The eyes close once the droop passes halfway.
                if (k > 0.5f) {
                    olhosFechados = true;
                }
                float susto = pulso(t, 32f, 38f);
                pescoco.xRot -= 0.3f * susto;
                cabeca.xRot -= 0.15f * susto;
                cabeca.zRot += 0.1f * Mth.sin(t * 4.5f) * susto;
                sobrancelhasEspanto(0.22f * susto);
                asas(0.3f * pulso(t, 32f, 35.5f), 0.1f * pulso(t, 32f, 35.5f));
                cauda[0].xRot += 0.35f * pulso(t, 32f, 35f);
                break;
            }
            case VITORIA:
                pescoco.xRot -= 0.4f * e;
                cabeca.xRot -= 0.3f * e;
                mandibula.xRot += 0.8f * pulso(t, 1f, 12f);
                asas(1f * e, 0.5f * e);
                pontas(0f, 0.8f * e);
                sobrancelhas(-0.15f * e);
                break;
            case ACORDAR: {
                // ACORDAR: eyes shut for the first 1.5 ticks and again between 3 and 4, so they
                // blink open.
                if (t < 1.5f || t > 3f && t < 4f) {
                    olhosFechados = true;
                }
                float ergue = pulso(t, 0f, 5f);
                pescoco.xRot -= 0.3f * ergue;
                cabeca.xRot -= 0.15f * ergue;
                sobrancelhasEspanto(0.12f * ergue);
                float tremor = Mth.sin(t * 2.8f) * pulso(t, 0.5f, 5f);
                corpo.zRot += 0.08f * tremor;
                cabeca.zRot -= 0.05f * tremor;
                float sacode = pulso(t, 4f, 12f);
                asas(0.45f * sacode + 0.15f * Mth.sin(t * 3f) * sacode, 0.3f * sacode);
                pontas(0f, 0.5f * sacode);
                patas(-0.45f * pulso(t, 5f, 11f), 0f, 0f);
                mandibula.xRot += 0.5f * pulso(t, 5f, 11f);
                caudaPonta.yRot += 0.4f * Mth.sin(t * 2f) * sacode;
                break;
            }
            case ESPIRRO: {
                float puxa = pulso(t, 0f, 11f);
                pescoco.xRot -= 0.3f * puxa;
                cabeca.xRot -= 0.25f * puxa;
                float espirro = pulso(t, 11f, 14f);
                pescoco.xRot += 0.6f * espirro;
                cabeca.xRot += 0.2f * espirro;
                mandibula.xRot += 0.3f * puxa + 0.4f * espirro;
                // Assigned directly, so before tick 8 this also clears any closing set earlier in
                // this composition.
                olhosFechados = t > 8f;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Eating: a partial sit (max 0.6 over 24 ticks), chewing |sin(0.79 × (t - 2))| between ticks 2
     * and 14 (near 1 at t = 4), and a swallow at 14..17. Fire ends in a burp; ice ends in a
     * shiver.
     */
    private void comer(boolean fogo, float t, float p, float e) {
        sentarComPeso(t, 24f, 0.6f);
        pescoco.xRot += 0.35f * suave(0f, 3f, t) * (1f - suave(12f, 15f, t));
        float mastiga = t >= 2f && t <= 14f ? Math.abs(Mth.sin(0.79f * (t - 2f))) : 0f;
        mandibula.xRot += 0.55f * mastiga;
        cabeca.xRot -= 0.06f * mastiga;
        cabeca.zRot += 0.05f * Mth.sin(0.79f * (t - 2f)) * (t >= 2f && t <= 14f ? 1f : 0f);
        float engole = pulso(t, 14f, 17f);
        pescoco.xRot -= 0.25f * engole;
        cabeca.xRot -= 0.1f * engole;
        if (fogo) {
            if (t > 15.5f && t < 21f) {
                olhosFechados = true;
            }
            float arroto = pulso(t, 17.5f, 20.5f);
            mandibula.xRot += 0.45f * arroto;
            cabeca.xRot -= 0.25f * arroto;
            pescoco.xRot -= 0.1f * arroto;
            sobrancelhas(0.15f * arroto + 0.08f * e);
            caudaPonta.yRot += 0.5f * Mth.sin(t * 0.9f) * suave(14f, 16f, t) * e;
        } else {
            float frio = suave(15f, 17f, t) * (1f - suave(22f, 24f, t));
            corpo.zRot += 0.06f * Mth.sin(3.5f * t) * frio;
            cabeca.zRot -= 0.05f * Mth.sin(3.5f * t + 1f) * frio;
            dragao.y += 0.6f * frio;
            pescoco.xRot -= 0.1f * frio;
            sobrancelhas(-0.15f * frio);
            asas(-0.25f * frio, -0.2f * frio);
            if (frio > 0.5f) {
                olhosFechados = true;
            }
        }
    }

    /**
     * Shake-off: am fades in over the first 15% of progress and out over the last 25%. Every part
     * swings at 2 rad per tick with growing phase lag down the body.
     */
    private void sacudir(float t, float p) {
        float am = suave(0f, 0.15f, p) * (1f - suave(0.75f, 1f, p));
        float w = 2f;
        corpo.zRot += 0.35f * Mth.sin(w * t) * am;
        corpo.yRot += 0.08f * Mth.sin(w * t - 0.4f) * am;
        pescoco.yRot += 0.25f * Mth.sin(w * t - 0.6f) * am;
        cabeca.zRot -= 0.3f * Mth.sin(w * t - 1.2f) * am;
        asas(0.2f * am + 0.3f * Mth.sin(w * t - 0.8f) * am, 0.1f * am);
        pontas(0.3f * Mth.sin(w * t - 1.4f) * am, 0f);
        for (int i = 0; i < cauda.length; i++) {
            cauda[i].yRot += 0.35f * Mth.sin(w * t - i * 0.7f) * am;
        }
        mandibula.xRot += 0.1f * am;
        if (am > 0.4f) {
            olhosFechados = true;
        }
        cabeca.yRot += 0.2f * Mth.sin(t * 2.4f) * pulso(p, 0.78f, 0.98f);
    }

    /**
     * Being brushed: a lean that holds from about tick 4 to 19, a rolling sway with a 12-tick
     * period, a hind-leg kick between 5 and 18, then a shake-off in 21..29.5.
     */
    private void escovado(float t) {
        float enc = suave(0f, 4f, t) * (1f - suave(19f, 23f, t));
        float passada = Mth.sin((t - 2f) * 3.1415927f / 6f) * suave(1.5f, 3f, t) * (1f - suave(19f, 21f, t));
        float arco = Math.max(0f, passada);
        corpo.zRot += 0.16f * enc;
        corpo.xRot -= 0.07f * arco;
        dragao.y -= 0.5f * arco;
        pescoco.xRot -= 0.22f * enc;
        pescoco.yRot += 0.1f * enc;
        cabeca.zRot += 0.28f * enc + 0.05f * passada;
        cabeca.xRot -= 0.12f * enc;
        sobrancelhas(0.08f * enc);
        if (t > 3f && t < 20f) {
            olhosFechados = true;
        }
        float bate = suave(5f, 7f, t) * (1f - suave(16f, 18f, t));
        trasE.xRot -= (0.35f + 0.25f * Mth.sin(t * 3.4f)) * bate;
        canelaE.xRot -= 0.2f * bate;
        asas(0.12f * enc, 0.06f * enc);
        cauda[0].xRot += 0.2f * enc;
        for (int i = 0; i < cauda.length; i++) {
            cauda[i].yRot += 0.3f * Mth.sin(t * 0.9f - i * 0.6f) * enc;
        }
        float sac = pulso(t, 21f, 29.5f);
        corpo.zRot += 0.3f * Mth.sin(2.2f * t) * sac;
        pescoco.yRot += 0.2f * Mth.sin(2.2f * t - 0.6f) * sac;
        cabeca.zRot -= 0.25f * Mth.sin(2.2f * t - 1.2f) * sac;
        asas(0.25f * sac + 0.25f * Mth.sin(2.2f * t - 0.8f) * sac, 0.1f * sac);
        for (int i = 0; i < cauda.length; i++) {
            cauda[i].yRot += 0.3f * Mth.sin(2.2f * t - i * 0.7f) * sac;
        }
        if (sac > 0.5f) {
            olhosFechados = true;
        }
    }

    /**
     * Stretch: the forward bow deepens by up to 15% in mid-gesture. The wings open wide between 8%
     * and 90% of progress, and a yawn follows at ticks 26..36.
     */
    private void espreguicar(float t, float p, float e) {
        float fundo = e * (1f + 0.15f * pulso(p, 0.15f, 0.6f));
        corpo.xRot += 0.6f * fundo;
        dragao.y += 1.3f * fundo;
        frenteE.xRot -= 1.6f * fundo;
        frenteD.xRot -= 1.6f * fundo;
        trasE.xRot -= 0.6f * fundo;
        trasD.xRot -= 0.6f * fundo;
        pescoco.xRot += 0.2f * e;
        cabeca.xRot -= 0.75f * e;
        cauda[0].xRot -= 0.5f * e;
        for (int i = 1; i < cauda.length; i++) {
            cauda[i].xRot -= 0.08f * e;
        }
        for (int i = 0; i < cauda.length; i++) {
            cauda[i].yRot += 0.25f * Mth.sin(t * 0.5f - i * 0.7f) * e;
        }
        caudaPonta.yRot += 0.6f * Mth.sin(t * 0.5f - 2.8f) * e;
        float abre = suave(0.08f, 0.2f, p) * (1f - suave(0.75f, 0.9f, p));
        float treme = 0.04f * Mth.sin(t * 1.7f);
        asas((0.709f + treme) * abre, -0.298f * abre);
        asaE.xRot -= 1.49f * abre;
        asaD.xRot -= 1.49f * abre;
        pontas((-0.6f + 0.06f * Mth.sin(t * 1.7f - 0.8f)) * abre, 1.1f * abre);
        float boceja = pulso(t, 26f, 36f);
        mandibula.xRot += 0.8f * boceja;
        cabeca.xRot -= 0.45f * boceja;
        pescoco.xRot -= 0.15f * boceja;
        if (boceja > 0.25f || p > 0.2f && p < 0.6f) {
            olhosFechados = true;
        }
    }

    /**
     * Tail chase: the head turns back toward the tail, the body makes two full turns (12.566371 =
     * 4π) eased over ticks 4 to 26 while the legs paddle, then a dizzy sway and a sit that only
     * adds what is not already sitting.
     */
    private void perseguirCauda(float t, float p, float e) {
        float repara = suave(0f, 4f, t) * (1f - suave(26f, 30f, t));
        pescoco.yRot += 0.95f * repara;
        cabeca.yRot += 0.55f * repara;
        pescoco.xRot += 0.15f * repara;
        for (int i = 0; i < cauda.length; i++) {
            cauda[i].yRot -= 0.32f * repara;
        }
        agachar(1f * pulso(t, 0f, 5f));
        float u = TransicaoDragao.easeInOutSine(c01((t - 4f) / 22f));
        dragao.yRot += 12.566371f * u;
        float gira = suave(4f, 7f, t) * (1f - suave(23f, 26f, t));
        corpo.zRot -= 0.12f * gira;
        float pa = Mth.sin(t * 2.4f) * gira;
        frenteE.xRot += 0.6f * pa;
        frenteD.xRot -= 0.6f * pa;
        trasE.xRot -= 0.5f * pa;
        trasD.xRot += 0.5f * pa;
        dragao.y -= 1f * Math.abs(Mth.sin(t * 1.2f)) * gira;
        mandibula.xRot += 0.35f * Math.max(0f, Mth.sin(t * 1.5f)) * gira;
        float tonto = suave(26f, 29f, t);
        cabeca.yRot += 0.3f * Mth.sin(t * 0.9f) * tonto;
        cabeca.zRot += 0.25f * Mth.cos(t * 0.9f) * tonto;
        corpo.zRot += 0.08f * Mth.sin(t * 0.9f - 0.5f) * tonto * (1f - suave(36f, 40f, t));
        sentarGesto(suave(29f, 33f, t) * e);
        mandibula.xRot += 0.15f * tonto * e;
        sobrancelhas(0.15f * tonto * e);
    }

    /**
     * Greeting: a crouch, a rear-up with the forelegs waving (ticks 2..15), two hops at 18..22 and
     * 24..28 with crouches between them, then a rubbing sway in 30..40.
     */
    private void cumprimentar(float t, float e) {
        agachar(1.2f * pulso(t, 0f, 3f));
        float emp = suave(2f, 5f, t) * (1f - suave(12f, 15f, t));
        corpo.xRot -= 0.7f * emp;
        dragao.y -= 1.4f * emp;
        trasE.xRot += 0.7f * emp;
        trasD.xRot += 0.7f * emp;
        canelaE.xRot += 0.2f * emp;
        canelaD.xRot += 0.2f * emp;
        frenteE.xRot -= (0.7f + 0.6f * Mth.sin(t * 1.5f)) * emp;
        frenteD.xRot -= (0.7f - 0.6f * Mth.sin(t * 1.5f)) * emp;
        pescoco.xRot += 0.35f * emp;
        cabeca.xRot += 0.2f * emp;
        asas((0.5f + 0.15f * Mth.sin(t * 2.6f)) * emp, 0.3f * emp);
        float pulos = pulso(t, 18f, 22f) + pulso(t, 24f, 28f);
        dragao.y -= 2.2f * pulos;
        agachar(1f * (pulso(t, 16f, 18f) + pulso(t, 22f, 24f) + pulso(t, 28f, 30f)));
        patas(-0.4f * pulos, 0.4f * pulos, 0.5f * pulos);
        float esfrega = suave(30f, 32f, t) * (1f - suave(38f, 40f, t));
        pescoco.yRot += (-0.35f + 0.3f * Mth.sin(t * 0.9f)) * esfrega;
        pescoco.xRot += 0.2f * esfrega;
        cabeca.zRot += 0.35f * Mth.sin(t * 0.9f) * esfrega;
        corpo.zRot += 0.08f * Mth.sin(t * 0.9f - 0.4f) * esfrega;
        if (esfrega > 0.5f) {
            olhosFechados = true;
        }
        for (int i = 0; i < cauda.length; i++) {
            cauda[i].yRot += 0.35f * Mth.sin(t * 1.3f - i * 0.6f) * e;
        }
        cauda[0].xRot += 0.3f * e;
        sobrancelhas(0.15f * e);
        mandibula.xRot += 0.25f * Math.max(emp, pulos);
    }

    /** Senta só o que falta além do sentado já aplicado. */
    private void sentarGesto(float w) {
        // Adds only the missing sitting. For example, w 0.8 with sentadoPose 0.5 sits by 0.3; when
        // already sitting at least w, nothing is added.
        float falta = Math.max(0f, w - sentadoPose);
        if (falta > 0.001f) {
            sentar(falta, false);
        }
    }

    /**
     * Sitting for gestures that get up again. The chest starts at tick 0 and the rear at 0.5. With
     * dur 24, sobe is 16: the chest rises from 16 to 22 and the rear from 18 to 24. Existing
     * sitting is subtracted so it is not doubled. Returns the larger of the two weights.
     */
    private float sentarComPeso(float t, float dur, float max) {
        float sobe = dur - 8f;
        float peito = max * suave(0f, 6f, t) * (1f - suave(sobe, dur - 2f, t));
        float tras = max * suave(0.5f, 6f, t) * (1f - suave(sobe + 2f, dur, t));
        float ant = max * pulso(t, 0f, 3f);
        agachar(0.6f * ant * (1f - sentadoPose));
        corpo.xRot += 0.1f * ant;
        dragao.y -= 0.4f * max * pulso(t, 6f, 9f) * (1f - sentadoPose);
        corpo.xRot += 0.15f * max * pulso(t, sobe - 1f, sobe + 4f);
        float fp = Math.max(0f, peito - sentadoPose);
        float ft = Math.max(0f, tras - sentadoPose);
        if (fp > 0.001f || ft > 0.001f) {
            sentarPartes(fp, ft);
        }
        return Math.max(peito, tras);
    }

    /**
     * Non-shoulder sentar split into front and rear halves; each half lowers the body 1.3 px,
     * adding up to sentar's 2.6.
     */
    private void sentarPartes(float peito, float tras) {
        dragao.y += 1.3f * peito + 1.3f * tras;
        corpo.xRot -= 0.42f * peito;
        pescoco.xRot += 0.3f * peito;
        cabeca.xRot += 0.12f * peito;
        frenteE.xRot += 0.42f * peito;
        frenteD.xRot += 0.42f * peito;
        trasE.xRot -= 0.95f * tras;
        trasD.xRot -= 0.95f * tras;
        canelaE.xRot += 1.05f * tras;
        canelaD.xRot += 1.05f * tras;
        cauda[0].xRot += 0.55f * tras;
        cauda[0].yRot += 0.45f * tras;
        cauda[1].yRot += 0.55f * tras;
        cauda[2].yRot += 0.6f * tras;
        cauda[3].yRot += 0.5f * tras;
    }

    /**
     * Dispatches the transition code to its pose routine; codes 0 and 9 and any others add nothing
     * here.
     */
    private void transicao(Estado s) {
        float t = s.tEstado;
        switch (s.estado) {
            case 1:
                surgirCostas(t);
                pertoDoDono(s);
                virarPelaCabeca(s, t);
                break;
            case 2:
                surgirOmbro(t, s.yawAlvo);
                pertoDoDono(s);
                virarPelaCabeca(s, t);
                break;
            case 3:
                surgirLancado(t);
                break;
            case 4: {
                float e = suave(0f, 1.5f, t);
                float pulso = pulso(t, 0f, 3.8f);
                sobrancelhas(0.18f * e);
                cauda[0].xRot += 0.45f * e;
                caudaPonta.yRot += 0.5f * Mth.sin(3f * t) * e;
                cabeca.xRot -= 0.35f * pulso;
                pescoco.xRot -= 0.2f * pulso;
                dragao.y -= 2.5f * pulso;
                corpo.xRot -= 0.15f * pulso;
                patas(-0.3f * pulso, 0.35f * pulso, 0.4f * pulso);
                asas(0.5f * pulso, 0.25f * pulso);
                mandibula.xRot += 0.25f * pulso;
                break;
            }
            case 5:
                sobrancelhas(0.1f);
                cauda[0].xRot += 0.15f;
                mandibula.xRot += 0.12f;
                break;
            case 6:
                salto(t, false);
                break;
            case 7:
                salto(t, true);
                break;
            case 8:
                // The seed's parity chooses the fainting side, so each dragon always falls to the
                // same side.
                desmaio(t, (s.semente & 1) == 0 ? 1f : -1f);
                break;
            default:
                break;
        }
    }

    /** Encolhe a cauda quando o dono está perto e atrás do dragão. */
    private void pertoDoDono(Estado s) {
        // rel is the target's angle measured from the scene yaw. The factor is large when the
        // target is well to the rear (|rel| beyond about 70° to 140°) and close (about under 1.8
        // to 2.6 blocks). The tail swings toward the target's side.
        if (Float.isNaN(s.yawAlvo)) {
            return;
        }
        float rel = Mth.wrapDegrees(s.yawAlvo - s.yawCena);
        float atras = suave(70f, 140f, Math.abs(rel)) * (1f - suave(1.8f, 2.6f, s.distAlvo));
        if (atras <= 0.001f) {
            return;
        }
        float lado = rel >= 0f ? 1f : -1f;
        cauda[0].yRot += lado * 0.55f * atras;
        for (int i = 1; i < cauda.length; i++) {
            cauda[i].yRot += lado * (0.45f + 0.12f * i) * atras;
        }
        caudaPonta.yRot += lado * 0.5f * atras;
        cauda[0].xRot -= 0.35f * atras;
    }

    private void virarPelaCabeca(Estado s, float t) {
        // Leading yaw clamped to ±75° and converted to radians; 30° gives 0.524 rad, or 0.21 to
        // the neck and 0.31 to the head.
        float adiantado = Mth.clamp(s.yawAdiantado, -75f, 75f) * 0.017453292f;
        if (Math.abs(adiantado) < 0.001f) {
            return;
        }
        pescoco.yRot += adiantado * 0.4f;
        cabeca.yRot += adiantado * 0.6f;
        float toque = TransicaoDragao.fimArco(s.estado);
        // The steps reach full size once the lead is 0.5 rad or more, and fade in around the
        // moment the arc ends.
        float passo = c01(Math.abs(adiantado) / 0.5f) * suave(toque - 0.5f, toque + 0.5f, t);
        float pa = Mth.sin(t * 2.2f) * passo;
        frenteE.xRot += 0.4f * pa;
        frenteD.xRot -= 0.4f * pa;
        trasE.xRot -= 0.3f * pa;
        trasD.xRot += 0.3f * pa;
        dragao.y -= 1.2f * Math.abs(Mth.sin(t * 2.2f)) * passo;
        corpo.zRot -= Math.signum(adiantado) * 0.06f * passo;
    }

    /**
     * Jump (state 6) or jump to the shoulder (state 7). Before tick 4 it crouches with the look
     * halved; after that the look is off and the legs stretch. The ground version curls into a
     * ball; the shoulder version flies and flares.
     */
    private void salto(float t, boolean ombro) {
        if (t < 4f) {
            float a = suave(0f, 2.5f, t);
            agachar(1.2f * a);
            corpo.xRot += 0.1f * a;
            cauda[0].xRot -= 0.2f * a;
            asas(0.2f * a, 0.1f * a);
            sobrancelhas(0.1f * a);
            pescoco.xRot -= 0.15f * a;
            olharFator = 0.5f;
            return;
        }
        olharFator = 0f;
        // Converts the flag back into its state code for kBola and fimArco.
        byte est = ombro ? (byte) 7 : (byte) 6;
        agachar(1.2f * (1f - suave(4f, 5.5f, t)));
        float estica = pulso(t, 4f, 8f);
        patas(-0.7f * estica, 0.9f * estica, -0.2f * estica);
        corpo.xRot -= 0.2f * estica;
        for (ModelPart c : cauda) {
            c.xRot -= 0.06f * estica;
        }
        if (!ombro) {
            enrolar(kBola(est, t));
            return;
        }
        float fim = TransicaoDragao.fimArco(est);
        float abre = suave(4f, 6f, t);
        // pousa rises over the window from 4.5 to 2 ticks before the arc ends, cutting the flying
        // pose and bringing in the landing flare.
        float pousa = suave(fim - 4.5f, fim - 2f, t);
        float voa = abre * (1f - pousa);
        float bate = Mth.sin((t - 4f) * DOIS_PI / 5f);
        float bate2 = Mth.sin((t - 4.7f) * DOIS_PI / 5f);
        asas(voa * (0.75f - 0.55f * bate), voa * 0.5f);
        pontas(voa * (-0.35f - 0.35f * bate2), voa * 1f);
        patas(-0.9f * voa, 0.9f * voa, 0.8f * voa);
        cauda[0].xRot -= 0.15f * voa;
        flareOmbro(pousa);
    }

    /** Asas abertas freando para pousar no ombro. */
    private void flareOmbro(float w) {
        // Wings and tips spread wide, the body pitched back and the legs reaching; it returns
        // early at near-zero weight.
        if (w <= 0.001f) {
            return;
        }
        asas(0.4f * w, 0.95f * w);
        pontas(-0.15f * w, 1.1f * w);
        corpo.xRot -= 0.35f * w;
        pescoco.xRot += 0.2f * w;
        cabeca.xRot += 0.15f * w;
        patas(-0.6f * w, -0.3f * w, 0.25f * w);
        cauda[0].xRot -= 0.3f * w;
        for (int i = 1; i < cauda.length; i++) {
            cauda[i].xRot += 0.06f * w;
        }
        sobrancelhas(0.08f * w);
    }

    /**
     * EstadoOmbro reused for the blend target, so each frame allocates nothing.
     */
    private final EstadoOmbro estadoPouso = new EstadoOmbro();
    /**
     * Part lookups used by poseOmbroViva, filled by name on first use; the tail array holds all
     * four segments plus the tip.
     */
    private ModelPart[] pecasOmbroViva;
    private ModelPart[] caudaOmbroViva;
    /**
     * Largest combined neck and head yaw, in radians, toward the positive side in the shoulder
     * pose.
     */
    private static final float LIMITE_DENTRO_OMBRO = 0.5f;

    /** Mistura a pose atual com a pose viva do ombro do dono, com peso {@code b}. */
    private void misturarComOmbro(Player dono, float parcial, float b) {
        // The part list and buffers are built once from getAllParts; the copy and restore loops
        // rely on the same part order every call.
        if (todasPecas == null) {
            todasPecas = raiz.getAllParts().toArray(ModelPart[]::new);
            poseGuardada = new float[todasPecas.length * 6];
            visivelGuardado = new boolean[todasPecas.length];
        }
        ModelPart[] ps = todasPecas;
        float[] g = poseGuardada;
        // Saves the jump pose before poseOmbroViva resets every part and rebuilds the shoulder
        // pose over it.
        for (int i = 0; i < ps.length; i++) {
            ModelPart p = ps[i];
            int k = i * 6;
            g[k] = p.x;
            g[k + 1] = p.y;
            g[k + 2] = p.z;
            g[k + 3] = p.xRot;
            g[k + 4] = p.yRot;
            g[k + 5] = p.zRot;
            visivelGuardado[i] = p.visible;
        }
        // Eye state of the jump pose, which poseOmbroViva's call into animar overwrites.
        boolean fechadosSalto = olhosFechados;
        EstadoOmbro eo = estadoPouso;
        eo.limpar();
        // Time, seed and attack swing come from the owner, so the blend target matches the pose
        // the owner shows on the shoulder.
        eo.idade = dono.tickCount + parcial;
        eo.semente = dono.getId();
        eo.atacar = dono.getAttackAnim(parcial);
        if (dono instanceof AbstractClientPlayer cp) {
            EfeitosDragaoCliente.Visual v = EfeitosDragaoCliente.visual(cp);
            if (v != null) {
                v.preencher(eo, parcial);
            }
        }
        // These are set after preencher, so the blend target never has a landing animation or look
        // offsets, whatever the visual state held.
        eo.pouso = 0f;
        eo.olharPitch = 0f;
        eo.olharYaw = 0f;
        poseOmbroViva(eo);
        // At near-full weight the shoulder pose is kept as it stands, with no lerp.
        if (b >= 0.999f) {
            return;
        }
        for (int i = 0; i < ps.length; i++) {
            ModelPart p = ps[i];
            int k = i * 6;
            // lerp(b, saved, current): b 0 keeps the jump pose and b 1 keeps the shoulder pose.
            // For example, b 0.25 with saved y 2 and shoulder y 6 gives 3.
            p.x = Mth.lerp(b, g[k], p.x);
            p.y = Mth.lerp(b, g[k + 1], p.y);
            p.z = Mth.lerp(b, g[k + 2], p.z);
            p.xRot = Mth.lerp(b, g[k + 3], p.xRot);
            p.yRot = Mth.lerp(b, g[k + 4], p.yRot);
            p.zRot = Mth.lerp(b, g[k + 5], p.zRot);
            // Visibility cannot be blended, so below half weight the jump pose's visibility and
            // eyes win, and the shoulder pose's win from 0.5 up.
            if (b < 0.5f) {
                p.visible = visivelGuardado[i];
            }
        }
        if (b < 0.5f) {
            olhosFechados = fechadosSalto;
        }
    }

    /**
     * Rising from the back (state 1): unrolls from the ball, flaps with a 3-tick period until a
     * braking spread near ticks 7..11.5, squashes on landing at 10..13.5, then shakes off from
     * tick 12 with a swing that dies away.
     */
    private void surgirCostas(float t) {
        enrolar(kBola((byte) 1, t));
        float freio = suave(7f, 9f, t) * (1f - suave(10f, 11.5f, t));
        float abre = suave(4f, 6f, t) * (1f - suave(10f, 13f, t));
        float bate = Mth.sin((t - 4f) * DOIS_PI / 3f) * (1f - freio);
        float bate2 = Mth.sin((t - 4.7f) * DOIS_PI / 3f) * (1f - freio);
        asas(abre * (0.8f - 0.55f * bate) + 0.45f * freio, abre * 0.5f);
        pontas(abre * (-0.3f - 0.4f * bate2) + 0.2f * freio, abre * 0.9f);
        float recolhe = suave(3.5f, 5f, t) * (1f - suave(6.5f, 8f, t));
        patas(-0.9f * recolhe + 0.3f * freio, 0.9f * recolhe - 0.1f * freio, 0.8f * recolhe);
        float sq = pulso(t, 10f, 13.5f);
        agachar(1.6f * sq);
        pescoco.xRot += 0.2f * sq;
        cauda[0].xRot -= 0.2f * sq;
        if (t > 12f) {
            float tt = t - 12f;
            // The shake amplitude ramps in over the first tick after 12 and falls off linearly to
            // 0 by tick 20.
            float am = (1f - c01(tt / 8f)) * suave(0f, 1f, tt);
            float w = 2.1f;
            corpo.zRot += 0.18f * Mth.sin(w * tt) * am;
            pescoco.yRot += 0.15f * Mth.sin(w * (tt - 1f)) * am;
            cabeca.zRot += 0.22f * Mth.sin(w * (tt - 2f)) * am;
            asas(0.25f * am + 0.2f * Mth.sin(w * tt - 1f) * am, 0f);
            for (int i = 0; i < cauda.length; i++) {
                cauda[i].yRot += 0.25f * Mth.sin(w * tt - 0.8f * i) * am;
            }
            if (am > 0.3f) {
                olhosFechados = true;
            }
        }
        // The look factor is assigned here, so gaze stays off until tick 13 and returns by tick
        // 18.
        olharFator = suave(13f, 18f, t);
    }

    /**
     * From the shoulder (state 2): the sitting pose fades out over ticks 2.5..4 while a crouch
     * loads up. The dragon then launches, glides with tucked legs, gives one beat at 5..8, brakes,
     * squashes at 10.5..13.5, and finally turns its head toward the target if there is one.
     */
    private void surgirOmbro(float t, float yawAlvo) {
        float noOmbro = 1f - suave(2.5f, 4f, t);
        sentar(noOmbro, true);
        float agacha = noOmbro * suave(0.5f, 3f, t);
        dragao.y += 2.8f * agacha;
        corpo.xRot += 0.3f * agacha;
        cabeca.xRot += 0.25f * agacha;
        canelaE.xRot += 0.4f * noOmbro;
        canelaD.xRot += 0.4f * noOmbro;
        float abre = suave(1.5f, 3.2f, t) * (1f - suave(12.5f, 17f, t));
        float planar = suave(2.5f, 4f, t) * (1f - suave(10.5f, 12f, t));
        float batida = pulso(t, 5f, 8f);
        float freio = suave(8f, 10f, t) * (1f - suave(11f, 12.5f, t));
        // Successive asas and pontas calls add up; each term covers its own stage, so they overlap
        // only during the hand-offs.
        asas(0.25f * agacha * (1f - abre) + 0.15f * pulso(t, 3f, 4.5f), 0.15f * agacha * (1f - abre));
        asas(Math.max(1f * abre * (1f - planar), 0.95f * planar) + 0.45f * batida + 0.4f * freio,
                0.5f * planar + 0.2f * abre);
        pontas(-0.35f * planar + 0.2f * batida + 0.2f * freio, 1.2f * planar);
        float impulso = pulso(t, 2.6f, 5.2f);
        asas(-0.6f * impulso, 0.1f * impulso);
        pontas(-0.3f * impulso, 0.3f * impulso);
        corpo.xRot -= 0.25f * impulso;
        pescoco.xRot -= 0.15f * impulso;
        patas(0.35f * impulso, 0.9f * impulso, -0.3f * impulso);
        float recolhe = planar * (1f - suave(7f, 8.5f, t)) * (1f - impulso);
        patas(-0.9f * recolhe + 0.3f * freio, 0.9f * recolhe - 0.1f * freio, 0.8f * recolhe);
        for (int i = 1; i < cauda.length; i++) {
            cauda[i].xRot -= 0.12f * planar;
        }
        corpo.xRot += 0.15f * planar;
        float sq = pulso(t, 10.5f, 13.5f);
        agachar(1.4f * sq);
        canelaE.xRot += 0.4f * sq;
        canelaD.xRot += 0.4f * sq;
        if (!Float.isNaN(yawAlvo)) {
            float v = suave(13f, 16f, t);
            // Target angle clamped to ±75° and converted to radians; its weight v also takes the
            // look factor down as v grows, so the posed head turn replaces the live look.
            float a = Mth.clamp(yawAlvo, -75f, 75f) * 0.017453292f * v;
            pescoco.yRot += a * 0.4f;
            cabeca.yRot += a * 0.6f;
            cabeca.xRot -= 0.18f * v;
            sobrancelhas(0.12f * v);
            olharFator = 1f - v;
        } else {
            olharFator = suave(12f, 16f, t);
        }
        // Whatever was set above, gaze stays fully off until tick 13.
        if (t < 13f) {
            olharFator = 0f;
        }
    }

    /**
     * Thrown (state 3): fully curled until tick 13, then the regions unroll in a staggered order
     * over about 5 ticks (body and legs first, the tail tip last) while the dragon peeks around
     * and flicks its wings.
     */
    private void surgirLancado(float t) {
        olharFator = 0f;
        if (t < 13f) {
            enrolar(1f);
            return;
        }
        float tt = t - 13f;
        enrolar(1f - suave(0f, 3f, tt), 1f - suave(0.5f, 3f, tt), 1f - suave(0f, 2.5f, tt),
                1f - suave(1f, 3.5f, tt), 1f - suave(2f, 4.5f, tt), 1f - suave(3f, 5f, tt),
                1f - suave(1.5f, 4f, tt), 1f - suave(0f, 2.5f, tt));
        float espia = pulso(tt, 0.5f, 5f);
        cabeca.yRot += 0.45f * Mth.sin(tt * 1.6f) * espia;
        sobrancelhas(0.15f * espia);
        float asas = pulso(tt, 1.5f, 5f);
        asas(0.6f * asas, 0.3f * asas);
        olharFator = suave(3f, 5f, tt);
    }

    /**
     * Fainting (state 8): sways until about tick 15, buckles at 6..9, sinks and splays the legs
     * from 12, tips the head to the seed-chosen side, then breathes through the body's x and y
     * scale with a tail twitch at 23.5..26.5.
     */
    private void desmaio(float t, float lado) {
        float cambaleia = suave(0f, 2f, t) * (1f - suave(13f, 17f, t));
        float w = 0.9f;
        corpo.zRot += 0.35f * Mth.sin(w * t) * cambaleia;
        dragao.zRot += 0.12f * Mth.sin(w * t - 0.5f) * cambaleia;
        cabeca.yRot += 0.45f * Mth.sin(0.8f * t) * cambaleia;
        cabeca.xRot += 0.25f * Mth.cos(0.8f * t) * cambaleia;
        pescoco.zRot -= 0.15f * Mth.sin(w * t - 1f) * cambaleia;
        pescoco.xRot += 0.15f * cambaleia;
        mandibula.xRot += 0.18f * cambaleia;
        sobrancelhas(0.2f * cambaleia);
        patas(0.15f * Mth.sin(w * t + 1f) * cambaleia, -0.12f * Mth.sin(w * t) * cambaleia, 0f);
        asas(0.25f * Mth.sin(w * t - 1.2f) * cambaleia, 0f);
        agachar(1.5f * pulso(t, 6f, 9f));
        float cede = suave(12f, 18f, t);
        dragao.y += 4f * cede;
        frenteE.zRot -= 0.25f * cede;
        frenteD.zRot += 0.25f * cede;
        trasE.zRot -= 0.25f * cede;
        trasD.zRot += 0.25f * cede;
        patas(0.3f * cede, 0.3f * cede, 0.7f * cede);
        asas(0.5f * cede, 0.15f * cede);
        pescoco.xRot += 0.5f * cede;
        cabeca.xRot += 0.2f * cede;
        mandibula.xRot += 0.12f * cede;
        for (int i = 0; i < cauda.length; i++) {
            cauda[i].xRot -= 0.15f * cede * (i == 0 ? 2f : 1f);
        }
        float deita = suave(12f, 19f, t);
        cabeca.zRot -= lado * 0.55f * deita;
        pescoco.zRot -= lado * 0.25f * deita;
        chifres(-0.7f * deita);
        float resp = Mth.sin(t * 0.52f) * suave(17f, 20f, t);
        dragao.y -= 0.4f * resp;
        // Scale is assigned rather than added, and only the x and y scales follow the breath.
        corpo.xScale = corpo.yScale = 1f + 0.035f * resp;
        asas(0.06f * resp, 0f);
        caudaPonta.yRot += 0.45f * Mth.sin(t * 3f) * pulso(t, 23.5f, 26.5f);
        cauda[3].yRot += 0.15f * Mth.sin(t * 3f - 0.8f) * pulso(t, 23.5f, 26.5f);
        if (t >= 16f) {
            olhosFechados = true;
        }
        // The look factor fades out linearly over the first 8 ticks.
        olharFator = 1f - c01(t / 8f);
    }

    private static float c01(float x) {
        return TransicaoDragao.clamp01(x);
    }

    private static float suave(float a, float b, float x) {
        return TransicaoDragao.suave(a, b, x);
    }

    /** Envelope de entrada e saída de um gesto pelo progresso {@code p}. */
    private static float env(float p) {
        return suave(0f, 0.12f, p) * (1f - suave(0.88f, 1f, p));
    }

    /** Meia senoide entre {@code a} e {@code b}; zero fora. */
    private static float pulso(float t, float a, float b) {
        // For example, t = 3 in 0..4 gives sin(0.75π) ≈ 0.707, and t = 2 gives the peak of 1.
        if (t <= a || t >= b) {
            return 0f;
        }
        return Mth.sin((t - a) / (b - a) * 3.1415927f);
    }

    /**
     * Indexes follow the order of nomes; poseOmbroViva asks for 0 to 17 by number, so that list
     * and those calls must change together.
     */
    private ModelPart pecaOmbroViva(int i) {
        if (pecasOmbroViva == null) {
            String[] nomes = {"dragao", "corpo", "pescoco", "cabeca", "mandibula", "palpebras", "sobrancelha_e",
                    "sobrancelha_d", "asa_e", "asa_e_ponta", "asa_d", "asa_d_ponta", "perna_frente_e", "perna_frente_d",
                    "perna_tras_e", "perna_tras_d", "canela_e", "canela_d"};
            String[] nomesCauda = {"cauda1", "cauda2", "cauda3", "cauda4", "cauda_ponta"};
            ModelPart[] p = new ModelPart[nomes.length];
            ModelPart[] c = new ModelPart[nomesCauda.length];
            for (int k = 0; k < nomes.length; k++) {
                p[k] = DragaoTexturas.peca(root(), nomes[k]);
            }
            for (int k = 0; k < nomesCauda.length; k++) {
                c[k] = DragaoTexturas.peca(root(), nomesCauda[k]);
            }
            caudaOmbroViva = c;
            pecasOmbroViva = p;
        }
        return pecasOmbroViva[i];
    }

    /** Pose do dragão vivo no ombro do jogador, a partir do {@link EstadoOmbro}. */
    public void poseOmbroViva(EstadoOmbro e) {
        // Starts from the plain shoulder pose, then adds each active EstadoOmbro layer on top, in
        // order, using the parts looked up by name.
        poseOmbro(e.idade, e.olharYaw, e.olharPitch, e.semente);
        ModelPart vDragao = pecaOmbroViva(0);
        ModelPart vCorpo = pecaOmbroViva(1);
        ModelPart vPescoco = pecaOmbroViva(2);
        ModelPart vCabeca = pecaOmbroViva(3);
        ModelPart vMand = pecaOmbroViva(4);
        ModelPart vPalp = pecaOmbroViva(5);
        ModelPart vSobrE = pecaOmbroViva(6);
        ModelPart vSobrD = pecaOmbroViva(7);
        ModelPart vAsaE = pecaOmbroViva(8);
        ModelPart vAsaEP = pecaOmbroViva(9);
        ModelPart vAsaD = pecaOmbroViva(10);
        ModelPart vAsaDP = pecaOmbroViva(11);
        ModelPart vFrenteE = pecaOmbroViva(12);
        ModelPart vFrenteD = pecaOmbroViva(13);
        ModelPart vTrasE = pecaOmbroViva(14);
        ModelPart vTrasD = pecaOmbroViva(15);
        ModelPart vCanelaE = pecaOmbroViva(16);
        ModelPart vCanelaD = pecaOmbroViva(17);
        ModelPart[] vCauda = caudaOmbroViva;
        float t = e.idade;
        float c = e.correr;
        // Running: body pitched into the wind, wings back, and wing tips fluttering with a sum of
        // three sines.
        if (c > 0.001f) {
            float vento = Mth.sin(t * 1.7f) * 0.12f + Mth.sin(t * 2.9f + 1f) * 0.07f + Mth.sin(t * 1.6f) * 0.08f;
            vCorpo.xRot += 0.35f * c;
            vPescoco.xRot -= 0.2f * c;
            vCabeca.xRot -= 0.12f * c;
            vDragao.y -= 0.8f * Math.abs(Mth.sin(t * 0.62f)) * c;
            vCorpo.zRot += 0.1f * Mth.sin(t * 0.62f) * c;
            asasOmbro(vAsaE, vAsaD, (0.8f + vento * 1.5f) * c);
            vAsaE.yRot -= 0.45f * c;
            vAsaD.yRot += 0.45f * c;
            vAsaEP.zRot += vento * 2.2f * c;
            vAsaDP.zRot -= vento * 2.2f * c;
            vAsaEP.yRot += 0.8f * c;
            vAsaDP.yRot -= 0.8f * c;
            vCauda[0].xRot += 0.9f * c;
            for (int i = 0; i < vCauda.length; i++) {
                vCauda[i].yRot += Mth.sin(t * 1.2f - i * 0.9f) * 0.25f * c * (1f + i * 0.3f);
            }
            franzirOmbro(vSobrE, vSobrD, 0.12f * c);
        }
        float a = e.agachar;
        if (a > 0.001f) {
            vDragao.y += 1f * a;
            vDragao.x += 1.5f * a;
            vPescoco.xRot -= 0.2f * a;
            vCabeca.yRot -= 0.3f * a;
            asasOmbro(vAsaE, vAsaD, -0.12f * a);
            vCauda[0].xRot -= 0.15f * a;
        }
        float q = e.queda;
        float pl = e.planar;
        if (q > 0.001f) {
            float tremer = q * (1f - pl);
            asasOmbro(vAsaE, vAsaD, (0.95f + Mth.sin(t * 1.4f) * 0.3f) * tremer);
            vAsaEP.zRot += 0.35f * tremer;
            vAsaDP.zRot -= 0.35f * tremer;
            vCauda[0].xRot += 0.6f * q;
            vPescoco.xRot -= 0.2f * q;
            franzirOmbro(vSobrE, vSobrD, -0.15f * q);
        }
        if (pl > 0.001f) {
            // Gliding: the cycle repeats every 18 ticks with a 6-tick beat at its start, and the
            // two wings are posed with different amounts.
            float ciclo = e.planarT % 18f;
            float batida = ciclo < 6f ? Mth.sin(ciclo / 6f * DOIS_PI) : 0f;
            float batidaPonta = ciclo < 6f ? Mth.sin(ciclo / 6f * DOIS_PI - 0.8f) : 0f;
            vAsaE.zRot += (0.95f - 0.5f * batida) * pl;
            vAsaD.zRot -= (1.45f - 0.4f * batida) * pl;
            vAsaE.yRot += 0.7f * pl;
            vAsaD.yRot -= 0.15f * pl;
            vAsaEP.zRot += (-0.1f - 0.35f * batidaPonta) * pl;
            vAsaDP.zRot -= (-0.1f - 0.3f * batidaPonta) * pl;
            vAsaEP.yRot += 1.2f * pl;
            vAsaDP.yRot -= 0.7f * pl;
            vDragao.y -= 0.6f * Math.max(0f, batida) * pl;
            vCorpo.xRot += 0.1f * pl;
            vCauda[1].yRot += Mth.sin(e.planarT * 0.3f) * 0.2f * pl;
            vCauda[2].yRot += Mth.sin(e.planarT * 0.3f - 0.9f) * 0.15f * pl;
        }
        // Each timer layer below runs only while EstadoOmbro.em accepts that timer for the given
        // span in ticks.
        if (EstadoOmbro.em(e.pulo, 12f)) {
            float tp = e.pulo;
            float env = 1f - TransicaoDragao.suave(8f, 12f, tp);
            float bate = Mth.sin(tp * 3.1415927f / 3f);
            // A hop: a 1 px sine bump in the first 2 ticks, then a dip over the next 6, shrinking
            // as the layer fades after tick 8.
            vDragao.y += tp < 2f ? 1f * Mth.sin(tp / 2f * 3.1415927f)
                    : -0.7f * Mth.sin(3.1415927f * Math.min(1f, (tp - 2f) / 6f)) * env;
            asasOmbro(vAsaE, vAsaD, (0.8f + 0.5f * bate) * env);
            vAsaEP.zRot += 0.35f * bate * env;
            vAsaDP.zRot -= 0.35f * bate * env;
            vCorpo.zRot += Mth.sin(tp * 1.3f) * 0.14f * env;
            vCauda[0].xRot += 0.45f * env;
            vCauda[1].yRot -= Mth.sin(tp * 1.3f) * 0.3f * env;
        }
        if (EstadoOmbro.em(e.quique, 7f)) {
            float tq = e.quique;
            vDragao.y += tq < 3f ? 1.4f * Mth.sin(3.1415927f * tq / 3f)
                    : -0.6f * Mth.sin(3.1415927f * (tq - 3f) / 4f);
            float w = 1f - TransicaoDragao.suave(2f, 7f, tq);
            asasOmbro(vAsaE, vAsaD, 0.35f * w * Math.max(0f, Mth.sin(3.1415927f * tq / 3.5f)));
            vCauda[0].xRot += 0.3f * w * Mth.sin(3.1415927f * tq / 3.5f);
        }
        if (EstadoOmbro.em(e.susto, 14f)) {
            float ts = e.susto;
            // The startle rises linearly over 1.5 ticks (0.5 at ts 0.75), then fades from tick 4
            // to 14; the body jumps only in the first 4 ticks.
            float w = ts < 1.5f ? ts / 1.5f : 1f - TransicaoDragao.suave(4f, 14f, ts);
            asasOmbro(vAsaE, vAsaD, 1.2f * w);
            vAsaEP.zRot += 0.45f * w;
            vAsaDP.zRot -= 0.45f * w;
            vAsaE.yRot += 0.3f * w;
            vAsaD.yRot -= 0.3f * w;
            vPescoco.xRot -= 0.45f * w;
            vCabeca.xRot -= 0.2f * w;
            franzirOmbro(vSobrE, vSobrD, 0.22f * w);
            vMand.xRot += 0.25f * w;
            vCauda[0].xRot += 0.5f * w;
            if (ts < 4f) {
                vDragao.y -= 1.6f * Mth.sin(3.1415927f * ts / 4f);
            }
        }
        // The attack swing is clamped to 0..1 and shaped into a single sine bump, peaking halfway
        // through the swing.
        float at = e.atacar > 0f ? Mth.sin(3.1415927f * Mth.clamp(e.atacar, 0f, 1f)) : 0f;
        if (at > 0.001f) {
            vCorpo.xRot += 0.3f * at;
            vPescoco.xRot += 0.3f * at;
            vMand.xRot += 0.25f * at;
            franzirOmbro(vSobrE, vSobrD, 0.12f * at);
        }
        float co = e.comer;
        if (co > 0.001f) {
            // Eating on the shoulder: a 12-tick bounce, a lick every 6 ticks, and an extra jaw bob
            // only in even 12-tick cycles.
            float ciclo = t % 12f / 12f;
            float pulinho = Mth.sin(3.1415927f * ciclo);
            for (int i = 0; i < vCauda.length; i++) {
                vCauda[i].yRot += Mth.sin(t * 0.9f - i * 0.6f) * 0.4f * co;
            }
            vCauda[0].xRot += 0.3f * co;
            vCabeca.zRot += (0.12f + 0.25f * Mth.sin(0.52f * t)) * co;
            vDragao.y -= 0.6f * pulinho * co;
            vDragao.x += 1f * co;
            vCorpo.zRot += 0.15f * co;
            float lambe = pulso(t % 6f, 0f, 2.5f);
            vMand.xRot += (0.2f * lambe + ((int) (t / 12f) % 2 == 0 ? 0.15f * pulinho : 0f)) * co;
            vPescoco.xRot -= 0.2f * Math.max(0f, Mth.sin(t * 0.16f)) * co;
            franzirOmbro(vSobrE, vSobrD, -0.12f * co);
        }
        if (EstadoOmbro.em(e.sopro, 20f)) {
            float ts = e.sopro;
            // Breath on the shoulder in ticks: inhale until about 6.8, mouth open from 4.8 to 20,
            // jet until about 15.6. The eyelids are hidden for the whole layer.
            float inspira = TransicaoDragao.suave(0f, 4f, ts) * (1f - TransicaoDragao.suave(4.8f, 6.8f, ts));
            float abre = TransicaoDragao.suave(4.8f, 6f, ts) * (1f - TransicaoDragao.suave(15f, 20f, ts));
            float jato = abre * (1f - TransicaoDragao.suave(14f, 15.6f, ts));
            float alvo = Mth.clamp(e.soproYaw, -1.2f, 1.2f);
            vMand.xRot += 0.8f * abre + 0.08f * inspira;
            vPescoco.xRot += 0.4f * abre - 0.45f * inspira;
            vCabeca.xRot += -0.2f * abre - 0.2f * inspira + 0.05f * Mth.sin(t * 2.6f) * jato;
            vDragao.z += 1.2f * inspira - 0.6f * jato;
            vCabeca.z += 1f * pulso(ts, 4.8f, 6.8f);
            vDragao.y -= 0.5f * inspira;
            vCorpo.xRot += 0.1f * abre - 0.15f * inspira;
            vPescoco.xRot -= 0.15f * Math.max(0f, alvo) * Math.max(inspira, abre);
            asasOmbro(vAsaE, vAsaD, 0.3f * inspira + 0.2f * abre);
            vCauda[0].xRot += 0.4f * inspira + 0.15f * jato;
            franzirOmbro(vSobrE, vSobrD, 0.15f * abre - 0.08f * inspira);
            vPalp.visible = false;
        }
        if (EstadoOmbro.em(e.mordida, 6f)) {
            float tm = e.mordida;
            float vira = Mth.sin(3.1415927f * tm / 6f);
            // Bite yaw is limited to 0.45 rad toward the positive side; the excess beyond that
            // tilts the neck down instead. For example, mordidaYaw 0.8 gives y 0.45 and dentro
            // 0.35.
            float y = Mth.clamp(e.mordidaYaw, -1.4f, 0.45f);
            float dentro = Math.max(0f, e.mordidaYaw - 0.45f);
            vPescoco.yRot += y * 0.35f * vira;
            vCabeca.yRot += y * 0.5f * vira;
            vPescoco.xRot += (0.35f + 0.25f * Math.min(1f, dentro))
                    * Mth.sin(3.1415927f * Mth.clamp((tm - 0.5f) / 3f, 0f, 1f));
            // The jaw opens linearly to 0.5 at tm 1, then closes linearly, reaching 0 at tm 6.
            vMand.xRot += tm < 1f ? 0.5f * tm : 0.5f * (1f - (tm - 1f) / 5f);
        }
        if (EstadoOmbro.em(e.subir, 20f)) {
            float ts = e.subir;
            if (ts < 12f) {
                // Climbing: u goes from 0 to 1 between ticks 4 and 12, and the legs paddle 2.5
                // full cycles, fading near the end. From 14 to 20 a decaying wing sway settles the
                // climb.
                float u = Mth.clamp((ts - 4f) / 8f, 0f, 1f);
                float solta = 1f - TransicaoDragao.suave(0.8f, 1f, u);
                float pa = Mth.sin(u * 2.5f * DOIS_PI) * 1.1f * solta;
                vFrenteE.xRot += pa;
                vFrenteD.xRot -= pa;
                vTrasE.xRot -= pa * 0.7f;
                vTrasD.xRot += pa * 0.7f;
                vCorpo.zRot += Mth.sin(u * 2.5f * DOIS_PI) * 0.12f * solta;
                asasOmbro(vAsaE, vAsaD, 0.4f + 0.15f * Mth.sin(u * 5f * 3.1415927f));
                vCauda[0].xRot += 0.5f;
                for (int i = 1; i < vCauda.length; i++) {
                    vCauda[i].yRot += Mth.sin(u * 2.5f * DOIS_PI - i * 0.9f) * 0.25f;
                }
                vPescoco.xRot -= 0.25f;
            } else if (ts >= 14f) {
                // Fades linearly from 1 at tick 14 to 0 at tick 20.
                float amort = 1f - (ts - 14f) / 6f;
                float s = Mth.sin(2f * (ts - 14f)) * 0.3f * amort;
                vAsaE.zRot += s;
                vAsaD.zRot += s;
                asasOmbro(vAsaE, vAsaD, 0.25f * amort);
                vCorpo.zRot += Mth.sin(2f * (ts - 14f) + 0.6f) * 0.06f * amort;
            }
        }
        if (EstadoOmbro.em(e.descer, 10f)) {
            float td = e.descer;
            if (td < 3f) {
                float k = TransicaoDragao.suave(0f, 3f, td);
                vDragao.y += 1.5f * k;
                vPescoco.xRot += 0.3f * k;
                vCorpo.xRot -= 0.3f * k;
                vCabeca.yRot -= 0.5f * TransicaoDragao.suave(1f, 2.5f, td);
                asasOmbro(vAsaE, vAsaD, 0.2f * k);
            } else {
                float k = 1f - TransicaoDragao.suave(7f, 9f, td);
                vCabeca.yRot -= 0.5f * (1f - TransicaoDragao.suave(3f, 4.5f, td));
                vCorpo.xRot -= 0.3f * (1f - TransicaoDragao.suave(3f, 4f, td));
                vFrenteE.xRot -= 0.6f * k;
                vFrenteD.xRot -= 0.6f * k;
                vTrasE.xRot += 0.6f * k;
                vTrasD.xRot += 0.6f * k;
                asasOmbro(vAsaE, vAsaD, (0.7f + 0.3f * Mth.sin((td - 3f) * 1.6f)) * k);
                vCauda[0].xRot += 0.9f * k;
                vPescoco.xRot -= 0.2f * k;
            }
        }
        if (EstadoOmbro.em(e.pouso, 10f)) {
            float tp = e.pouso;
            float levanta = 1f - TransicaoDragao.suave(0.3f, 3f, tp);
            // What is left of the braking spread after the ramp has faded and the early lift has
            // been taken out.
            float freio = 1f - TransicaoDragao.suave(0.8f, 4f, tp) - levanta;
            if (levanta > 0.001f) {
                // A negative weight subtracts part of the full shoulder sit that poseOmbro
                // applied, so the dragon starts half-standing as it lands.
                sentar(-levanta, true);
            }
            flareOmbro(levanta);
            if (freio > 0.001f) {
                asas(0.4f * freio, 0.95f * freio);
                pontas(-0.15f * freio, 1.1f * freio);
            }
            float w = TransicaoDragao.suave(1f, 2.5f, tp) * (1f - TransicaoDragao.suave(4f, 10f, tp));
            asasOmbro(vAsaE, vAsaD, (0.35f + 0.55f * Math.abs(Mth.sin(tp * 3.1415927f / 5f))) * w);
            for (int i = 0; i < vCauda.length; i++) {
                vCauda[i].yRot += Mth.sin(tp * 1.2f - i * 0.8f) * 0.35f * w;
            }
            vCauda[0].xRot += 0.4f * w;
            vPescoco.xRot -= 0.15f * Mth.sin(3.1415927f * Math.min(1f, tp / 4f));
        }
        if (EstadoOmbro.em(e.tombo, 14f)) {
            // Time is capped just under 12, so from tick 12 to 14 the layer holds its final
            // hanging pose.
            float tq = Math.min(e.tombo, 11.99f);
            float k = TransicaoDragao.suave(0f, 4f, tq);
            float pendura = TransicaoDragao.suave(3f, 8f, tq);
            // The eyelids show from tick 1 of the tumble.
            vPalp.visible = tq >= 1f;
            vMand.xRot += 0.3f * k;
            vDragao.yRot -= 0.4f * pendura;
            vPescoco.xRot += -0.35f * pulso(tq, 0f, 5f) + 0.45f * pendura;
            vPescoco.yRot -= 0.75f * pendura;
            vCabeca.yRot -= 0.45f * pendura;
            vCabeca.xRot += 0.3f * pendura;
            vCabeca.zRot += 0.3f * k;
            vFrenteE.xRot += -0.8f * k * (1f - pendura) + 0.9f * pendura;
            vFrenteD.xRot += -0.5f * k * (1f - pendura) + 1f * pendura;
            vTrasE.xRot += 0.6f * pendura;
            vTrasD.xRot += 0.7f * pendura;
            vCanelaE.xRot += 0.3f * k;
            vCanelaD.xRot += 0.5f * k;
            asasOmbro(vAsaE, vAsaD, 0.45f * k + Mth.sin(tq * 2.2f) * 0.12f * (1f - pendura));
            vAsaE.yRot -= 0.25f * pendura;
            vAsaD.yRot += 0.25f * pendura;
            vCauda[0].xRot += 0.6f * k;
            for (int i = 1; i < vCauda.length; i++) {
                vCauda[i].xRot += 0.15f * pendura;
            }
            sobrancelhasOmbro(vSobrE, vSobrD, 0.1f * k);
        }
        float zz = e.cochilo;
        if (zz > 0.001f) {
            float resp = Mth.sin(t * 0.06f);
            // Nodding off: extra head bobs below 0.95 that shrink as zz approaches 1; the eyelids
            // close above 0.6.
            float pesca = zz < 0.95f ? 0.25f * Mth.sin(zz * 2f * DOIS_PI) * (1f - zz) : 0f;
            vPescoco.xRot += (0.42f + 0.04f * resp) * zz - pesca;
            vCabeca.xRot += 0.15f * zz;
            vCabeca.zRot += 0.15f * zz;
            vDragao.y += (0.6f + 0.25f * resp) * zz;
            vCorpo.xRot += 0.08f * zz;
            if (zz > 0.6f) {
                vPalp.visible = true;
            }
            asasOmbro(vAsaE, vAsaD, -0.1f * zz);
            for (int i = 0; i < vCauda.length; i++) {
                vCauda[i].yRot += 0.12f * (1 + i) * zz;
            }
        }
        if (EstadoOmbro.em(e.despertar, 10f)) {
            float td = e.despertar;
            float amort = 1f - td / 10f;
            float treme = Mth.sin(td * 3.2f) * amort;
            vCorpo.zRot += 0.12f * treme;
            vPescoco.xRot -= 0.35f * pulso(td, 0f, 4f);
            vCabeca.yRot += 0.15f * treme;
            asasOmbro(vAsaE, vAsaD, 0.5f * pulso(td, 0f, 5f) + 0.15f * treme);
            sobrancelhasOmbro(vSobrE, vSobrD, -0.2f * amort);
            vDragao.y -= 0.8f * pulso(td, 0f, 3f);
        }
        // Limita o quanto a cabeça vira para dentro (para o jogador).
        float paraDentro = vPescoco.yRot + vCabeca.yRot;
        // Only turning toward the positive side is limited. For example, neck 0.4 and head 0.3
        // total 0.7, so k = 0.714 scales them to 0.286 and 0.214; the excess of 0.2 becomes 0.07
        // rad of neck pitch and 0.4 px of sideways shift.
        if (paraDentro > LIMITE_DENTRO_OMBRO) {
            float sobra = paraDentro - LIMITE_DENTRO_OMBRO;
            float k = LIMITE_DENTRO_OMBRO / paraDentro;
            vPescoco.yRot *= k;
            vCabeca.yRot *= k;
            vPescoco.xRot += Math.min(0.3f, sobra * 0.35f);
            vDragao.x += Math.min(1.5f, sobra * 2f);
        }
        // Curling on the shoulder reuses enrolar, which also raises enrolado; its tail-tip scale
        // is assigned, not added.
        if (e.enrolado > 0.001f) {
            enrolar(e.enrolado);
            if (e.enrolado > 0.6f) {
                vPalp.visible = true;
            }
        }
    }

    private static void sobrancelhasOmbro(ModelPart esquerda, ModelPart direita, float quanto) {
        // Passes straight to franzirOmbro with the same sign.
        franzirOmbro(esquerda, direita, quanto);
    }

    private static void asasOmbro(ModelPart esquerda, ModelPart direita, float quanto) {
        // Same mirrored sign as asas for the wing roll: a positive amount spreads both wings.
        esquerda.zRot += quanto;
        direita.zRot -= quanto;
    }

    private static void franzirOmbro(ModelPart esquerda, ModelPart direita, float quanto) {
        // Opposite sign to sobrancelhas: franzirOmbro(sobrE, sobrD, x) tilts the brows like
        // sobrancelhas(-x).
        esquerda.zRot -= quanto;
        direita.zRot += quanto;
    }
}
