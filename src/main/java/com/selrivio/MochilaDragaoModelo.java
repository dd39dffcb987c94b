package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

/**
 * Modelo da mochila-dragão, com pose própria montada em camadas sobre a
 * respiração.
 */
public class MochilaDragaoModelo extends Model {
    /** Layer principal da mochila. */
    public static final ModelLayerLocation CAMADA =
            new ModelLayerLocation(SelriVio.id("mochila_dragao"), "main");
    /** Layer da armadura da mochila. */
    public static final ModelLayerLocation CAMADA_ARMADURA =
            new ModelLayerLocation(SelriVio.id("mochila_dragao"), "armadura");

    private final ModelPart raiz;
    private final ModelPart bolsa;   // a mochila em si
    private final ModelPart cabeca;
    private final ModelPart asaE;
    private final ModelPart asaD;
    private final ModelPart caudaMeio;
    private final ModelPart caudaPonta;
    private final ModelPart pes;
    private final ModelPart alcas;
    private final ModelPart chifreE;
    private final ModelPart chifreD;

    /** Duração, em ticks, da ação de engolir. */
    public static final int ENGOLIR = 12;

    /**
     * Instantâneo das ações que rodam em paralelo à respiração. Os relógios das
     * ações valem -1 quando inativos; {@link #limpar()} zera tudo.
     */
    public static final class EstadoMochila {
        public float idade;
        public boolean exausto;
        /** Respiração no ciclo lento da noite. */
        public boolean noite;
        public float ajeitar = -1f;
        public float acordar = -1f;
        public float engolir = -1f;
        public float espiarYaw;       // pra qual lado o pescoço curva ao espiar
        /** Quantos foram engolidos; aumenta o inchaço da bolsa. */
        public int engolidos;
        public boolean engolirForte;
        public float pesoJato;
        public float fimJato = -1f;
        public float pesoCorrer;
        public float pesoQueda;
        public float pesoPlanar;
        public float planarT;         // relógio do planar
        public float aterrissou = -1f;
        public float dor = -1f;
        public float baque = -1f;
        public float acordaSubir = -1f;
        public float passo;          // relógio da locomoção
        public float velPasso;
        public float encolhe = 1f;   // escala da bolsa
        public float alcas = 1f;     // escala vertical das alças

        /** Zera TODAS as ações. */
        public void limpar() {
            this.idade = 0f;
            this.engolirForte = false;
            this.noite = false;
            this.exausto = false;
            this.acordaSubir = this.baque = this.dor = this.aterrissou = -1f;
            this.fimJato = this.engolir = this.acordar = this.ajeitar = -1f;
            this.velPasso = this.passo = 0f;
            this.planarT = this.pesoPlanar = this.pesoQueda =
                this.pesoCorrer = this.pesoJato = this.espiarYaw = 0f;
            this.engolidos = 0;
            this.alcas = this.encolhe = 1f;
        }
    }

    public MochilaDragaoModelo(ModelPart raiz) {
        this(raiz, false);
    }

    public MochilaDragaoModelo(ModelPart raiz, boolean armadura) {
        super(RenderType::entityCutout);
        this.raiz = raiz;
        bolsa = DragaoTexturas.peca(raiz, "bolsa");
        cabeca = DragaoTexturas.peca(raiz, "cabeca_m");
        asaE = DragaoTexturas.peca(raiz, "asa_m_e");
        asaD = DragaoTexturas.peca(raiz, "asa_m_d");
        caudaMeio = DragaoTexturas.peca(raiz, "cauda_m2");
        caudaPonta = DragaoTexturas.peca(raiz, "cauda_m3");
        pes = DragaoTexturas.peca(raiz, "pes_m");
        alcas = DragaoTexturas.peca(raiz, "alcas");
        chifreE = DragaoTexturas.peca(raiz, "chifre_m_e");
        chifreD = DragaoTexturas.peca(raiz, "chifre_m_d");
        if (armadura) DragaoTexturas.soArmadura(raiz, DragaoGeometria.PECAS_MOCHILA, DragaoGeometria.COM_ARMADURA_MOCHILA);
    }

    /** Só respiração + idle, sem ações. */
    public void animar(float idade, boolean desmaiado) {
        // Every part goes back to its rest pose first, because all the steps below add onto the
        // current values and would pile up from frame to frame without this.
        raiz.getAllParts().forEach(ModelPart::resetPose);
        bolsa.visible = true;
        respirar(idade, desmaiado, false);
    }

    private void respirar(float idade, boolean desmaiado, boolean noite) {
        // desmaiado e noite respiram mais devagar
        float r = Mth.sin(idade * (desmaiado ? 0.035f : noite ? 0.05f : 0.06f));
        // The wing scales are put back to 1 here because the glide, jet, tidy and thud layers
        // multiply them later in the same frame.
        asaE.zScale = asaE.yScale = asaE.xScale = 1f;
        asaD.zScale = asaD.yScale = asaD.xScale = 1f;
        bolsa.zScale = 1f + r * 0.03f;
        bolsa.xScale = 1f + r * 0.01f;
        cabeca.y += r * 0.12f;
        cabeca.xRot += r * 0.03f;
        asaE.zRot -= r * 0.03f;
        asaD.zRot += r * 0.03f;
        // de vez em quando a ponta da cauda abana
        if (!desmaiado && Mth.sin(idade * 0.021f) > 0.93f)
            caudaPonta.yRot += Mth.sin(idade * 0.6f) * 0.18f;
    }

    /**
     * Mochila COM as ações: cada camada soma por cima da respiração, na ordem
     * abaixo.
     */
    public void animar(EstadoMochila e) {
        // This reset must come first: every layer below adds to or multiplies the pose, so
        // skipping it would make the offsets grow each frame.
        raiz.getAllParts().forEach(ModelPart::resetPose);
        float t = e.idade;
        boolean ex = e.exausto;
        // Breathing is the base layer, and the action layers are added on top of it in the order
        // of this method.
        respirar(t, ex, e.noite);
        // locomoção: quique da bolsa proporcional à velocidade
        float v = Mth.clamp(e.velPasso, 0, 1);
        if (v > 0.01f) {
            float f = e.passo * 0.6662f;
            // Using the absolute value of cos gives two bounces per stride cycle, both of them
            // lifting (y goes down).
            bolsa.y -= Math.abs(Mth.cos(f)) * 0.4f * v;    // o pulo
            cabeca.xRot += Mth.cos(f * 2 - 0.9f) * 0.08f * v;
            asasM((0.05f + Mth.sin(f * 2 - 1.3f) * 0.06f) * v);
            caudaPonta.yRot += Mth.sin(f - 1) * 0.18f * v;
        }
        // exausto: cabeça baixa, asas caídas
        if (ex) {
            cabeca.xRot += 0.35f;
            cabeca.y += 0.5f;
            asasM(0.2f);
            asaE.yRot += 0.12f;
            asaD.yRot -= 0.12f;
            caudaPonta.yRot -= 0.25f;
        }
        // corrida
        if (e.pesoCorrer > 0.001f) {
            asasM(0.05f * Mth.sin(t * 1.3f) * e.pesoCorrer + 0.08f * e.pesoCorrer);
        }
        // planar e queda cedem ao jato; exausto não planeia
        float pl = ex ? 0 : Math.max(e.pesoPlanar * (1 - e.pesoJato), 0);
        // The fall also gives way to the glide: with pl = 0.5 only half of the fall weight
        // remains.
        float q = Math.max(e.pesoQueda * (1 - e.pesoJato), 0) * (1 - pl);
        if (q > 0.001f && !ex) {
            asasM((0.55f + Mth.sin(t * 1.5f) * 0.08f) * q);
            asaE.yRot += 0.30f * q;
            asaD.yRot -= 0.30f * q;
            cabeca.xRot -= 0.25f * q;
            caudaPonta.yRot += Mth.sin(t * 0.9f) * 0.2f * q;
            pes.xRot += 0.25f * q;
        }
        if (pl > 0.001f) { // PLANAR: uma batida a cada 18 ticks
            // The wing beats during the first 6 ticks of each 18-tick cycle; for the other 12
            // ticks batida is 0.
            float ciclo = e.planarT % 18f;
            float batida = ciclo < 6f ? Mth.sin(ciclo / 6f * Mth.TWO_PI) : 0;
            asasM((1.05f - 0.35f * batida) * pl);
            asaE.yRot += 0.55f * pl;
            asaD.yRot -= 0.55f * pl;
            float cresce = 1 + 0.4f * pl;
            asaE.yScale *= cresce;
            asaE.zScale *= cresce;
            asaD.yScale *= cresce;
            asaD.zScale *= cresce;
            // Only the upward half of the beat (batida > 0) lifts the bag.
            bolsa.y -= 0.3f * Math.max(0, batida) * pl;
            cabeca.xRot -= 0.3f * pl;
            cabeca.y -= 0.3f * pl;
            caudaPonta.yRot += Mth.sin(e.planarT * 0.25f) * 0.25f * pl;
            caudaMeio.yRot += Mth.sin(e.planarT * 0.25f - 0.8f) * 0.12f * pl;
            pes.xRot += 0.3f * pl;
        }
        // jato: asas batendo contínuo
        float j = e.pesoJato;
        if (j > 0.001f) {
            float bate = Mth.sin(t * 0.9f) * 0.45f * j;
            // The opening is capped at 1.4 so the sum of weight and beat cannot spread the wings
            // too far.
            asasM(Math.min(1.4f, 0.95f * j + bate));
            asaE.yRot += 0.55f * j;
            asaD.yRot -= 0.55f * j;
            float cresce = 1 + 0.45f * j;
            asaE.yScale *= cresce;
            asaE.zScale *= cresce;
            asaD.yScale *= cresce;
            asaD.zScale *= cresce;
            caudaPonta.yRot += Mth.sin(t * 0.7f) * 0.3f * j;
            caudaMeio.yRot += Mth.sin(t * 0.7f - 0.8f) * 0.15f * j;
            cabeca.xRot -= 0.4f * j;
            cabeca.y -= 0.5f * j;
            pes.xRot += (0.35f + Mth.sin(t * 0.9f + 1) * 0.12f) * j;
        }
        // FIM_JATO: batida que some em 8 ticks
        if (em(e.fimJato, 8)) {
            float tf = e.fimJato;
            // The swing fades in a straight line: at tf = 4 the amplitude is half of 0.28.
            float s = Mth.sin(tf * 2.4f) * 0.28f * (1 - tf / 8f);
            asasM(s);
            bolsa.xScale *= 1 + s * 0.12f;
        }
        // aterrissagem: amassa vertical, espalha horizontal, afunda a bolsa
        if (em(e.aterrissou, 6)) {
            float ta = e.aterrissou;
            // The weight rises in a straight line during the first tick and then eases back to 0
            // by tick 6.
            float w = ta < 1 ? ta : 1 - TransicaoDragao.suave(1, 6, ta);
            bolsa.yScale *= 1 - 0.08f * w;
            bolsa.xScale *= 1 + 0.05f * w;
            bolsa.zScale *= 1 + 0.05f * w;
            bolsa.y += 0.6f * w;
            cabeca.xRot += 0.2f * w;
            asasM(0.25f * w);
        }
        // DOR: cabeça sai e olha em volta, susto curto da bolsa
        if (em(e.dor, 20) && !ex) {
            float td = e.dor;
            // The head eases out over ticks 0–2, stays out, and goes back in over ticks 13–20.
            float w = td < 2 ? TransicaoDragao.suave(0, 2, td) : 1 - TransicaoDragao.suave(13, 20, td);
            // At td ≤ 2 the look value is -1.05, which is clamped to -0.7. After that the cosine
            // sweeps the head across to the other side.
            float olha = -0.1f - 0.95f * Mth.cos(Math.max(0, td - 2) * 0.36f);
            cabecaFora(Mth.clamp(olha, -0.7f, 0.7f), w, 1f);
            float susto = td < 4 ? Mth.sin(Mth.PI * td / 4f) : 0;
            bolsa.y -= 0.9f * susto;
            bolsa.yScale *= 1 + 0.06f * susto;
            asasM(0.45f * w + 0.35f * susto);
            caudaPonta.yRot += 0.6f * susto;
        }
        // acordar ao subir: espia pra um lado e a bolsa se junta
        if (em(e.acordaSubir, 5)) {
            float ts = e.acordaSubir;
            float w = TransicaoDragao.suave(0, 2, ts);
            // The peek reaches only 40% and is pulled back between ticks 2.3 and 3.3, before the
            // 5-tick clock ends.
            cabecaFora(-0.95f, 0.4f * w * (1 - TransicaoDragao.suave(2.3f, 3.3f, ts)), 1f);
            asasM(0.12f * Mth.sin(ts * 2.5f) * w + 0.15f * w);
            bolsa.zScale *= 1 + 0.06f * w;
            float junta = pulso(ts, 1.8f, 3.6f);
            bolsa.yScale *= 1 - 0.10f * junta;
            bolsa.xScale *= 1 + 0.05f * junta;
        }
        // AJEITAR: cresce, achata, balança como mola e sacode a cabeça
        if (em(e.ajeitar, 12)) {
            float ta = e.ajeitar;
            // easeOutBack can go past 1, so the bag briefly overshoots its full size near tick 3.
            float cresce = Mth.lerp(TransicaoDragao.easeOutBack(ta / 3f), 0.85f, 1f);
            float achata = TransicaoDragao.suave(0, 1.5f, ta);
            bolsa.xScale *= cresce * Mth.lerp(achata, 1.12f, 1f);
            bolsa.zScale *= cresce * Mth.lerp(achata, 1.12f, 1f);
            bolsa.yScale *= cresce * Mth.lerp(achata, 0.82f, 1f);
            // balanço amortecido
            float mola = (float) Math.exp(-ta / 2.73f) * Mth.sin(ta * 1.05f);
            bolsa.zScale *= 1 + 0.18f * mola;
            bolsa.xScale *= 1 - 0.10f * mola;
            bolsa.yScale *= 1 - 0.05f * mola;
            // sacode a cabeça entre os ticks 3 e 9
            if (ta >= 3 && ta < 9) {
                // k goes from 0 to 1 over 6 ticks, which gives two full side-to-side head shakes.
                float k = (ta - 3) / 6f;
                cabeca.yRot += 0.25f * Mth.sin(k * Mth.TWO_PI * 2);
                cabeca.xRot += 0.14f * Mth.sin(k * Mth.PI);
            }
            caudaPonta.yRot += 0.8f * (1 - TransicaoDragao.suave(0, 9, ta));
            caudaMeio.yRot += 0.4f * (1 - TransicaoDragao.suave(0, 7, ta));
            // asas abrem um pouco depois e começam encolhidas
            float asasAbrem = TransicaoDragao.suave(0.5f, 2f, ta) * (1 - TransicaoDragao.suave(3, 7, ta));
            asasM(0.45f * asasAbrem);
            float fechadas = 1 - TransicaoDragao.suave(0, 2, ta);
            asaE.xScale *= 1 - 0.4f * fechadas;
            asaD.xScale *= 1 - 0.4f * fechadas;
            asaE.yScale *= 1 - 0.4f * fechadas;
            asaD.yScale *= 1 - 0.4f * fechadas;
        }
        // BAQUE: achata, quica e recupera o volume
        if (em(e.baque, 6)) {
            float tb = e.baque;
            float k = TransicaoDragao.suave(0, 6, tb);                               // volume volta devagar
            float cresce = tb < 2.5f
                ? Mth.lerp(TransicaoDragao.suave(0, 2.5f, tb), 0.85f, 1.08f)         // desce + impacto
                : Mth.lerp(TransicaoDragao.suave(2.5f, 5, tb), 1.08f, 1f);           // quica + assenta
            bolsa.yScale *= cresce * Mth.lerp(k, 0.8f, 1f);
            bolsa.xScale *= cresce * Mth.lerp(k, 1.1f, 1f);
            bolsa.zScale *= cresce * Mth.lerp(k, 1.08f, 1f);
            float fechadas = 1 - TransicaoDragao.suave(1, 4, tb);
            // The wings only close inward when the dragon is exhausted; otherwise the thud affects
            // only their scale.
            if (ex) asasM(-0.2f * fechadas);
            asaE.yScale *= 1 - 0.4f * fechadas;
            asaD.yScale *= 1 - 0.4f * fechadas;
        }
        // ACORDAR (16 ticks): balança a cabeça, ergue e abre as asas
        if (em(e.acordar, 16) && !ex) {
            float tc = e.acordar;
            float amort = 1 - tc / 16f;
            cabeca.yRot += 0.35f * Mth.sin(tc * 1.8f) * amort;                  // balanço curto
            cabeca.xRot -= 0.3f * Mth.sin(Mth.PI * Math.min(1, tc / 8f));       // ergue
            float abre = Mth.sin(Mth.PI * Math.min(1, tc / 10f));
            asasM(0.7f * abre);
            // The wings move forward while they open, reaching the most at tick 10.
            asaE.z += 1 * abre;
            asaD.z += 1 * abre;
            asaE.yRot += 0.4f * abre;
            asaD.yRot -= 0.4f * abre;
            bolsa.zScale *= 1 + 0.06f * Mth.sin(Mth.PI * tc / 16f);
        }
        // ENGOLIR: espia, abocanha e a bolsa incha
        if (em(e.engolir, ENGOLIR) && !ex) {
            float te = e.engolir;
            float espia = te < 2.5f ? TransicaoDragao.suave(0, 2.5f, te) : 1 - TransicaoDragao.suave(6.5f, 11.5f, te);
            float ergue = 1.7f + 0.5f * pulso(te, 1.5f, 4f);
            cabecaFora(Mth.clamp(e.espiarYaw, -1f, 1f), espia, ergue);
            float nhac = pulso(te, 5f, 7.5f);
            cabeca.xRot += 0.55f * nhac;
            cabeca.y += 0.6f * nhac;
            // inchaço cresce com os engolidos (até 2 extras) e com engolirForte
            float forte = Math.min(2, Math.max(0, e.engolidos - 1)) * 0.035f
                + (e.engolirForte ? 0.02f : 0f);
            // After the swell there is a small shrink over ticks 9.5–12 before the bag settles.
            float incha = (0.15f + forte) * pulso(te, 5.5f, 9.5f)
                - 0.04f * pulso(te, 9.5f, 12f);
            bolsa.zScale *= 1 + incha;
            bolsa.xScale *= 1 + incha * 0.5f;
            bolsa.yScale *= 1 - incha * 0.25f;
            asasM(0.25f * espia + 0.3f * nhac);
            caudaPonta.yRot += 0.5f * nhac;
        }
        // ENCOLHE: escala uniforme da bolsa
        if (e.encolhe < 0.999f) {
            bolsa.xScale *= e.encolhe;
            bolsa.yScale *= e.encolhe;
            bolsa.zScale *= e.encolhe;
        }
        // Below 5% the bag is hidden instead of being drawn nearly flat.
        bolsa.visible = e.encolhe > 0.05f;
        // The minimum of 0.001 keeps the strap scale from ever reaching zero or going negative.
        alcas.yScale = Math.max(0.001f, e.alcas);
    }

    /**
     * Põe a cabeça pra fora da bolsa olhando para {@code yaw}, com peso
     * {@code w}; {@code ergue} controla a altura. Em ângulos laterais a cabeça
     * inclina e o chifre do lado oposto dobra.
     */
    private void cabecaFora(float yaw, float w, float ergue) {
        if (w <= 1.0e-3f) return;
        // k0 is 1 when looking almost straight ahead (|yaw| ≤ 0.25) and 0 from |yaw| ≥ 0.85,
        // blending smoothly in between.
        float k0 = 1 - TransicaoDragao.suave(0.25f, 0.85f, Math.abs(yaw)); // 1 = olhando à frente
        float xAbs = -5f * Mth.sin(yaw);
        float yAbs = 1.05f - ergue + (ergue + 1f) * k0;
        float zAbs = 5.8f + 3f * k0;
        float pitch = -0.45f * (1 - k0) + 0.25f * k0;
        // The absolute target positions are turned into offsets from the head's rest position
        // (0.7, 1.05, 4.55) and weighted by w.
        cabeca.x += (xAbs - 0.7f) * w;
        cabeca.y += (yAbs - 1.05f) * w;
        cabeca.z += (zAbs - 4.55f) * w;
        // The yaw is blended instead of added, so with w = 1 the head faces exactly toward yaw
        // whatever the earlier layers set.
        cabeca.yRot = Mth.lerp(w, cabeca.yRot, yaw);
        cabeca.xRot += pitch * w;
        float fora = (1 - k0) * w;
        cabeca.zRot -= 0.55f * Mth.sin(yaw) * fora;
        // The horn on the side away from where the head is looking is the one that bends.
        if (yaw < 0) chifreD.yRot += 0.5f * fora;
        else chifreE.yRot -= 0.5f * fora;
    }

    /** Pulso único sobre [a, b]. */
    private static float pulso(float t, float a, float b) {
        // Returns 0 outside the open interval and half a sine wave inside it, peaking at 1 at the
        // midpoint.
        return (t <= a || t >= b) ? 0 : Mth.sin((t - a) / (b - a) * Mth.PI);
    }

    /** Abre as duas asas simetricamente. */
    private void asasM(float quanto) {
        asaE.zRot -= quanto;
        asaD.zRot += quanto;
    }

    /** Ação por relógio: ativa só dentro da duração. */
    private static boolean em(float t, float duracao) {
        // -1 marks an action as inactive and fails the t ≥ 0 test; the end of the duration is
        // excluded.
        return t >= 0f && t < duracao;
    }

    public void mostrarAlcas(boolean sim) {
        alcas.visible = sim;
    }

    @Override
    public void renderToBuffer(PoseStack ps, VertexConsumer vc, int luz, int overlay, int cor) {
        raiz.render(ps, vc, luz, overlay, cor);
    }
}
