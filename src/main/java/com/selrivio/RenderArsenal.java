package com.selrivio;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.List;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Utilitários de desenho compartilhados pelos renderizadores de projétil do arsenal.
 *
 * Todo o visual é geometria dinâmica (quads por vértice) + texturas multiplicadas pela
 * cor de palheta de cada instância.
 */
public final class RenderArsenal {
    private RenderArsenal() {}

    // ── Texturas do arsenal ──
    public static final ResourceLocation PORTAL_ANEL   = tex("portal_anel");   // animada (8 quadros na vertical)
    public static final ResourceLocation PORTAL_MIOLO  = tex("portal_miolo");
    public static final ResourceLocation BRILHO        = tex("brilho");
    public static final ResourceLocation ESTRELA       = tex("estrela");
    public static final ResourceLocation FITA          = tex("fita");
    public static final ResourceLocation ANEL_CHOQUE   = tex("anel_choque");
    public static final ResourceLocation CIRCULO       = tex("circulo_calcinacao");
    public static final ResourceLocation COLUNA        = tex("coluna_fogo");
    public static final ResourceLocation VORTICE_DISCO = tex("vortice_disco");
    public static final ResourceLocation VORTICE_FUNIL = tex("vortice_funil");
    public static final ResourceLocation COLAPSO_CASCA = tex("colapso_casca");
    public static final ResourceLocation RASTRO_BRASA  = tex("rastro_brasa");
    /** Lâmina da Reserva do Lightcaster. */
    public static final ResourceLocation LAMINA = SelriVio.id("textures/entity/espada_espiritual.png");

    private static ResourceLocation tex(String nome) {
        return SelriVio.id("textures/entity/arsenal/" + nome + ".png");
    }

    // ── RenderType aditivo reutilizável por textura ──
    /** Empilha SOMA sobre o "eyes" vanilla: cores de palheta multiplicam a textura e SOMAM como luz. */
    public static RenderType aditivo(ResourceLocation tex) { return Tipos.ADITIVO.apply(tex); }
    static final class Tipos extends RenderType {
        private Tipos(String n, VertexFormat f, VertexFormat.Mode m, int s, boolean b, boolean sort, Runnable on, Runnable off) {
            super(n, f, m, s, b, sort, on, off);
        }

        private static final TransparencyStateShard SOMA = new TransparencyStateShard("selrivio_arsenal_soma",
                () -> {
                    RenderSystem.enableBlend();
                    // Source alpha times ONE: the fragment is added to what is already drawn, so
                    // overlapping layers only brighten and draw order does not change the result.
                    RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                },
                () -> {
                    // Restores the default blend so the next RenderType does not inherit the
                    // additive mode.
                    RenderSystem.disableBlend();
                    RenderSystem.defaultBlendFunc();
                });

        /**
         * Cached per texture through Util.memoize, so each ResourceLocation builds its RenderType
         * once and later calls get the same instance. Color writes only with no depth write and no
         * culling, so both faces show and overlapping layers do not hide each other.
         */
        static final Function<ResourceLocation, RenderType> ADITIVO = Util.memoize(tex -> create(
                "selrivio_arsenal_aditivo", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                1536, false, true,
                RenderType.CompositeState.builder()
                        .setShaderState(Tipos.RENDERTYPE_EYES_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(tex, false, false))
                        .setTransparencyState(SOMA)
                        .setWriteMaskState(Tipos.COLOR_WRITE)
                        .setCullState(Tipos.NO_CULL)
                        .createCompositeState(false)));
    }

    // ── Cor & vértices ──
    static float r(int c) { return ((c >> 16) & 0xFF) / 255f; }
    static float g(int c) { return ((c >> 8) & 0xFF) / 255f; }
    static float b(int c) { return (c & 0xFF) / 255f; }

    static void v(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float vv,
                  int cor, float a) {
        // Alpha is clamped to 0..1 because callers pass products like 0.35f * alfa. Light is
        // always full bright, so the world light never dims the effect.
        vc.addVertex(p, x, y, z).setColor(r(cor), g(cor), b(cor), Mth.clamp(a, 0f, 1f))
                .setUv(u, vv).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(p, 0f, 1f, 0f);
    }

    /** Quad no plano XY, v0 no topo. Usado em sprites E texturas planas. */
    static void quadXY(VertexConsumer vc, PoseStack.Pose p, float raio, float u0, float v0, float u1, float v1,
                       int cor, float a) {
        // Counter-clockwise as seen from +Z, with v1 at the bottom edge so the texture is upright.
        // Since culling is off, the winding only matters to other RenderTypes.
        v(vc, p, -raio, -raio, 0f, u0, v1, cor, a);
        v(vc, p,  raio, -raio, 0f, u1, v1, cor, a);
        v(vc, p,  raio,  raio, 0f, u1, v0, cor, a);
        v(vc, p, -raio,  raio, 0f, u0, v0, cor, a);
    }

    /** Quad deitado no plano XZ. */
    static void quadXZ(VertexConsumer vc, PoseStack.Pose p, float raio, float u0, float v0, float u1, float v1,
                       int cor, float a) {
        v(vc, p, -raio, 0f, -raio, u0, v0, cor, a);
        v(vc, p, -raio, 0f,  raio, u0, v1, cor, a);
        v(vc, p,  raio, 0f,  raio, u1, v1, cor, a);
        v(vc, p,  raio, 0f, -raio, u1, v0, cor, a);
    }

    /** Sprite/mancha virada para a câmera (billboard), girada {@code giroGraus} no plano da vista. */
    static void billboard(PoseStack pose, MultiBufferSource buf, ResourceLocation tex,
                          Quaternionf camera, float raio, float giroGraus, int cor, float a) {
        // Returns early below 0.003 alpha or with radius zero or less, so no buffer is requested
        // and no quad is drawn.
        if (a <= 0.003f || raio <= 0f) return;
        pose.pushPose();
        // Faces the quad to the camera orientation; the 180° turn on Y then points the +Z face at
        // the viewer.
        pose.mulPose(camera);
        pose.mulPose(Axis.YP.rotationDegrees(180f));
        // The Z rotation is applied after the camera rotation, so the spin stays in the view
        // plane.
        if (giroGraus != 0f) pose.mulPose(Axis.ZP.rotationDegrees(giroGraus));
        quadXY(buf.getBuffer(aditivo(tex)), pose.last(), raio, 0f, 0f, 1f, 1f, cor, a);
        pose.popPose();
    }

    /** Disco/círculo deitado no plano XZ girando em torno de Y. */
    static void discoChao(PoseStack pose, MultiBufferSource buf, ResourceLocation tex,
                          float raio, float giroY, int cor, float a) {
        if (a <= 0.003f || raio <= 0f) return;
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(giroY));
        quadXZ(buf.getBuffer(aditivo(tex)), pose.last(), raio, 0f, 0f, 1f, 1f, cor, a);
        pose.popPose();
    }

    /** Lateral de funil/vórtice: raio r0 na base → r1 na altura h, em {@code gomos} segmentos.
     *  uRep/vRep repetem a UV, du/dv deslocam-na; a0/a1 = alfa na base/topo. */
    static void funil(VertexConsumer vc, PoseStack.Pose p, float r0, float r1, float h, int gomos,
                      float uRep, float vRep, float du, float dv, int cor, float a0, float a1) {
        // With gomos 0 or less nothing is drawn. Each segment spans 2π/gomos; for gomos 4, segment
        // 1 goes from π/2 to π.
        for (int k = 0; k < gomos; k++) {
            double t0 = (double) k / gomos * Math.PI * 2;
            double t1 = (double) (k + 1) / gomos * Math.PI * 2;
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
            // U grows by uRep across the full turn. With uRep 2 the texture repeats twice around
            // the funnel, and du shifts the seam.
            float ua = du + (float) k / gomos * uRep;
            float ub = du + (float) (k + 1) / gomos * uRep;
            // base (r0, v = dv + vRep) → topo do funil (r1, v = dv)
            v(vc, p, c0 * r0, 0f, s0 * r0, ua, dv + vRep, cor, a0);
            v(vc, p, c1 * r0, 0f, s1 * r0, ub, dv + vRep, cor, a0);
            v(vc, p, c1 * r1, h,  s1 * r1, ub, dv,        cor, a1);
            v(vc, p, c0 * r1, h,  s0 * r1, ua, dv,        cor, a1);
        }
    }

    /** Esfera UV (globo) com alfa uniforme; du/dv deslocam a UV. */
    static void esfera(VertexConsumer vc, PoseStack.Pose p, float raio, int aneis, int gomos,
                       float du, float dv, int cor, float aEquador) {
        for (int i = 0; i < aneis; i++) {
            // Latitude goes from -π/2 (bottom pole) to +π/2 (top pole). With aneis 4, ring 0
            // covers -90° to -45°.
            double f0 = Math.PI * i / aneis - Math.PI / 2;
            double f1 = Math.PI * (i + 1) / aneis - Math.PI / 2;
            float y0 = (float) Math.sin(f0) * raio, y1 = (float) Math.sin(f1) * raio;
            // The horizontal radius is cos(latitude) * raio, so the rings at the poles shrink to a
            // point and their quads collapse into triangles.
            float h0 = (float) Math.cos(f0) * raio, h1 = (float) Math.cos(f1) * raio;
            float v0 = dv + (float) i / aneis, v1 = dv + (float) (i + 1) / aneis;
            for (int k = 0; k < gomos; k++) {
                double t0 = (double) k / gomos * Math.PI * 2;
                double t1 = (double) (k + 1) / gomos * Math.PI * 2;
                float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
                float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
                // U is stretched by 2 around the equator, so the texture repeats twice around the
                // sphere.
                float ua = du + (float) k / gomos * 2f;
                float ub = du + (float) (k + 1) / gomos * 2f;
                v(vc, p, c0 * h0, y0, s0 * h0, ua, v0, cor, aEquador);
                v(vc, p, c1 * h0, y0, s1 * h0, ub, v0, cor, aEquador);
                v(vc, p, c1 * h1, y1, s1 * h1, ub, v1, cor, aEquador);
                v(vc, p, c0 * h1, y1, s0 * h1, ua, v1, cor, aEquador);
            }
        }
    }

    /**
     * Fita de rastro: lado = tangente × direção-ao-observador, normalizado e escalado pela
     * largura de cada ponto. v = progresso ao longo da fita.
     */
    static void fita(PoseStack pose, MultiBufferSource buf, List<Vec3> pts, Vec3 camera, float largura,
                     int cor, float alfaBase, float dv) {
        int n = pts.size();
        // A trail needs at least two points to form a segment.
        if (n < 2 || alfaBase <= 0.003f) return;
        VertexConsumer vc = buf.getBuffer(aditivo(FITA));
        PoseStack.Pose p = pose.last();
        Vec3[] lado = new Vec3[n];
        for (int i = 0; i < n; i++) {
            // Central difference on inner points and one-sided at the ends, since the indices are
            // clamped to 0..n-1. For n 3 and i 0, the tangent is pts[1] - pts[0].
            Vec3 tang = pts.get(Math.min(n - 1, i + 1)).subtract(pts.get(Math.max(0, i - 1)));
            Vec3 olhar = pts.get(i).subtract(camera);
            Vec3 s = tang.cross(olhar);
            // A tangent parallel to the view line gives a near-zero cross product, and normalizing
            // it would give NaN.
            if (s.lengthSqr() < 1.0e-8) s = new Vec3(0, 1, 0);     // alinhado à vista → usa Y fixo
            // The half-width per point comes from larguraFita, so the trail can taper along its
            // length.
            lado[i] = s.normalize().scale(ArsenalVisualLogica.larguraFita(i, n, largura));
        }
        for (int i = 0; i < n - 1; i++) {
            Vec3 ponto0 = pts.get(i), ponto1 = pts.get(i + 1);
            float a0 = alfaBase * ArsenalVisualLogica.alfaFita(i, n);
            float a1 = alfaBase * ArsenalVisualLogica.alfaFita(i + 1, n);
            // V advances 0.5 per segment, so the FITA texture repeats once every two segments. dv
            // scrolls it.
            float v0 = dv + i * 0.5f, v1 = dv + (i + 1) * 0.5f;
            // Adjacent segments share the offset lado[i] at their common point, so the trail has
            // no gaps or overlaps between segments.
            v(vc, p, (float) (ponto0.x - lado[i].x),     (float) (ponto0.y - lado[i].y),     (float) (ponto0.z - lado[i].z),     0f, v0, cor, a0);
            v(vc, p, (float) (ponto0.x + lado[i].x),     (float) (ponto0.y + lado[i].y),     (float) (ponto0.z + lado[i].z),     1f, v0, cor, a0);
            v(vc, p, (float) (ponto1.x + lado[i + 1].x), (float) (ponto1.y + lado[i + 1].y), (float) (ponto1.z + lado[i + 1].z), 1f, v1, cor, a1);
            v(vc, p, (float) (ponto1.x - lado[i + 1].x), (float) (ponto1.y - lado[i + 1].y), (float) (ponto1.z - lado[i + 1].z), 0f, v1, cor, a1);
        }
    }

    /** Segmento de risco (arco) — fita curtinha do ponto A ao B, faceada contra a vista. */
    static void risco(PoseStack pose, MultiBufferSource buf, Vec3 de, Vec3 ate, Vec3 camera,
                      float largura, int cor, float alfa) {
        // Each call requests the buffer again. To draw many lines in one buffer, use fitaReta
        // directly.
        fitaReta(pose, buf.getBuffer(aditivo(FITA)), de, ate, camera, largura, cor, alfa);
    }

    /** Fita RETA do ponto A ao B, faceada contra a câmera, no VertexConsumer dado —
     *  chamável várias vezes no MESMO buffer. */
    static void fitaReta(PoseStack pose, VertexConsumer vc, Vec3 de, Vec3 ate, Vec3 camera,
                         float largura, int cor, float alfa) {
        Vec3 tang = ate.subtract(de);
        Vec3 meio = de.add(ate).scale(0.5);
        // Uses the midpoint as the view direction, so the whole segment gets a single flat width.
        Vec3 s = tang.cross(meio.subtract(camera));
        // Same degenerate case as in fita: a segment pointed straight at the camera, or de equal
        // to ate, falls back to Y.
        if (s.lengthSqr() < 1.0e-8) s = new Vec3(0, 1, 0);
        s = s.normalize().scale(largura);
        PoseStack.Pose p = pose.last();
        v(vc, p, (float) (de.x - s.x),  (float) (de.y - s.y),  (float) (de.z - s.z),  0f, 0f, cor, alfa);
        v(vc, p, (float) (de.x + s.x),  (float) (de.y + s.y),  (float) (de.z + s.z),  1f, 0f, cor, alfa);
        v(vc, p, (float) (ate.x + s.x), (float) (ate.y + s.y), (float) (ate.z + s.z), 1f, 1f, cor, alfa);
        v(vc, p, (float) (ate.x - s.x), (float) (ate.y - s.y), (float) (ate.z - s.z), 0f, 1f, cor, alfa);
    }

    /**
     * Portal em camadas aditivas: brilho de fundo, miolo girando, anel animado (8 quadros)
     * girando no sentido oposto e brilho central. {@code pal} traz as 3 cores da palheta.
     */
    static void portal(PoseStack pose, MultiBufferSource buf, float raio, int[] pal, float ticks, float alfa) {
        // Returns early below 0.01 radius or 0.003 alpha. pal must have at least 3 entries.
        if (raio <= 0.01f || alfa <= 0.003f) return;
        pose.pushPose();
        PoseStack.Pose p = pose.last();
        quadXY(buf.getBuffer(aditivo(BRILHO)), p, raio * 1.7f, 0f, 0f, 1f, 1f, pal[2], 0.35f * alfa);
        pose.popPose();

        pose.pushPose();
        // At -9° per tick the core spins clockwise. The ring turns at +4°, the opposite way.
        pose.mulPose(Axis.ZP.rotationDegrees(ticks * -9f));
        quadXY(buf.getBuffer(aditivo(PORTAL_MIOLO)), pose.last(), raio * 0.92f, 0f, 0f, 1f, 1f, pal[2], 0.9f * alfa);
        // U is reversed (1→0), so the smaller layer appears mirrored over the first one.
        quadXY(buf.getBuffer(aditivo(PORTAL_MIOLO)), pose.last(), raio * 0.6f, 1f, 0f, 0f, 1f, pal[1], 0.45f * alfa);
        pose.popPose();

        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(ticks * 4f));
        int q = ArsenalVisualLogica.quadroDoAnel(ticks);
        // Picks one of 8 vertical frames: frame q covers v from q/8 to (q+1)/8. For q 3 that is
        // 0.375 to 0.5.
        float v0 = q / 8f, v1 = (q + 1) / 8f;
        quadXY(buf.getBuffer(aditivo(PORTAL_ANEL)), pose.last(), raio, 0f, v0, 1f, v1, pal[1], alfa);
        // A second pass 1% larger in pal[0] adds a colored edge around the ring.
        quadXY(buf.getBuffer(aditivo(PORTAL_ANEL)), pose.last(), raio * 1.01f, 0f, v0, 1f, v1, pal[0], 0.35f * alfa);
        pose.popPose();

        pose.pushPose();
        quadXY(buf.getBuffer(aditivo(BRILHO)), pose.last(), raio * 0.55f, 0f, 0f, 1f, 1f, pal[0], 0.6f * alfa);
        pose.popPose();
    }

    /**
     * Espada fantasma desenhada pelo baked model do próprio item: corpo translúcido tingido
     * por {@code desvios} e halo aditivo em duas camadas (a externa ampliada).
     * Devolve false se o item não tiver modelo desenhável.
     */
    static boolean espadaFantasma(PoseStack pose, MultiBufferSource buf, ItemStack s, float alcance,
                                  float[] desvios, float alfaCorpo, int corHalo, float alfaHalo) {
        Minecraft mc = Minecraft.getInstance();
        BakedModel bm = mc.getItemRenderer().getModel(s, mc.level, null, 0);
        // Custom-renderer models have no usable quads, so the caller must draw something else when
        // this returns false.
        if (bm == null || bm.isCustomRenderer()) return false;
        // A lâmina do modelo fica na diagonal do cubo: divide por √2 para chegar a `alcance` blocos.
        final float COMPENSA_DIAGONAL = (float) Math.sqrt(2.0);
        // Example: an alcance of 3 gives a scale of 3/1.414 ≈ 2.12.
        float escala = alcance / COMPENSA_DIAGONAL;
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(-90f));
        pose.mulPose(Axis.ZP.rotationDegrees(-45f));   // lâmina na diagonal
        pose.scale(escala, escala, escala * 1.6f);     // espessura Z escalada
        // The model occupies 0..1 on each axis. It is moved to the origin so the rotations and
        // scales above act on its center.
        pose.translate(-0.5f, -0.5f, -0.5f);           // centraliza o cubo 1³ do modelo
        PoseStack.Pose pp = pose.last();

        if (alfaCorpo > 0.01f) {
            VertexConsumer vc = buf.getBuffer(RenderType.entityTranslucentEmissive(TextureAtlas.LOCATION_BLOCKS));
            // desvios is read as r, g, b, so it must have at least 3 entries.
            quads(bm, s, vc, pp, desvios[0], desvios[1], desvios[2], alfaCorpo);
        }

        if (alfaHalo > 0.01f) {
            VertexConsumer vc = buf.getBuffer(aditivo(TextureAtlas.LOCATION_BLOCKS));
            quads(bm, s, vc, pp, r(corHalo), g(corHalo), b(corHalo), alfaHalo);
            pose.pushPose();
            // Scales around the cube center, so the outer layer grows evenly on all sides instead
            // of shifting toward +XYZ.
            pose.translate(0.5f, 0.5f, 0.5f);
            pose.scale(1.07f, 1.07f, 1.30f);  // camada externa +7% em X/Y
            pose.translate(-0.5f, -0.5f, -0.5f);
            quads(bm, s, vc, pose.last(), r(corHalo), g(corHalo), b(corHalo), alfaHalo * 0.45f);
            pose.popPose();
        }
        pose.popPose();
        return true;
    }

    /** Faces sem direção (null) e as seis faces do modelo. */
    private static final Direction[] LADOS = {
            null, Direction.NORTH, Direction.SOUTH,
            Direction.EAST, Direction.WEST,
            Direction.UP, Direction.DOWN};
    private static final RandomSource SORTE = RandomSource.create();

    /** Faces de cada passe do modelo com luz fullbright e overlay neutro, semente fixa. */
    private static void quads(BakedModel bm, ItemStack s,
                              VertexConsumer vc, PoseStack.Pose pp, float r, float g, float b, float a) {
        for (BakedModel passe : bm.getRenderPasses(s, true)) {
            for (Direction d : LADOS) {
                // The seed is reset before each face list, so models with random variation always
                // pick the same quads and the halo lines up with the body.
                SORTE.setSeed(42L);
                for (BakedQuad q : passe.getQuads(null, d, SORTE)) {
                    vc.putBulkData(pp, q, r, g, b, a,
                            LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                }
            }
        }
    }

    /**
     * Lâmina da Reserva do Lightcaster: dois planos em cruz (X e Y) com a textura LAMINA
     * translúcida, e por cima a mesma cruz um pouco maior em SOMA aditiva.
     */
    static void laminaReserva(PoseStack pose, MultiBufferSource buf, int corBoca, int corAnel,
                              float visivel) {
        // A body layer with normal blending, then an additive layer slightly larger. The 0.04
        // margin on each axis shows as a bright outline.
        VertexConsumer corpo = buf.getBuffer(RenderType.entityTranslucentEmissive(LAMINA));

        for (int eixo = 0; eixo < 2; eixo++) {
            pose.pushPose();
            // The second plane is turned 90° on Z, forming a cross that stays visible from any
            // side around the blade.
            pose.mulPose(Axis.ZP.rotationDegrees(90 * eixo));
            laminaPlana(corpo, pose.last(), 0.20f, 0.80f, corBoca, 0.80f * visivel);
            pose.popPose();
        }

        VertexConsumer luz = buf.getBuffer(aditivo(LAMINA));

        for (int eixo = 0; eixo < 2; eixo++) {
            pose.pushPose();
            pose.mulPose(Axis.ZP.rotationDegrees(90 * eixo));
            laminaPlana(luz, pose.last(), 0.24f, 0.84f, corAnel, 0.50f * visivel);
            pose.popPose();
        }

    }

    /** Plano XZ (espessura 0) de meia-largura mPonta e meio-comprimento mRecuo; UV 0→1. */
    private static void laminaPlana(VertexConsumer vc, PoseStack.Pose pp,
                                    float mPonta, float mRecuo, int cor, float alfa) {
        v(vc, pp, -mPonta, 0f, -mRecuo, 0f, 1f, cor, alfa);
        v(vc, pp,  mPonta, 0f, -mRecuo, 1f, 1f, cor, alfa);
        v(vc, pp,  mPonta, 0f,  mRecuo, 1f, 0f, cor, alfa);
        v(vc, pp, -mPonta, 0f,  mRecuo, 0f, 0f, cor, alfa);
    }
}
