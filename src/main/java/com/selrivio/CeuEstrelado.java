package com.selrivio;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Random;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Céu estrelado desenhado por vértice: duas texturas de fundo (fundo e névoa)
 * com deriva própria, mais um campo de estrelas procedural que pisca, deriva
 * lateralmente e, no salto, risca radialmente a partir do centro.
 *
 * Enquanto o raio é menor que 1 o céu é um disco centrado que cresce, com uma
 * borda luminosa suave; no raio máximo cobre o quadro inteiro.
 */
public final class CeuEstrelado {

    private CeuEstrelado() {}

    private static final ResourceLocation FUNDO = SelriVio.id("textures/gui/tapete_ceu_fundo.png");
    private static final ResourceLocation NEVOA = SelriVio.id("textures/gui/tapete_ceu_nevoa.png");

    private static final int N_ESTRELAS = 190;
    private static final int SEGMENTOS = 72;

    /** x, y (frações do quadro), brilho, fase, índice da cor - tudo pré-pronto. */
    private static final float[][] ESTRELAS = new float[N_ESTRELAS][5];
    private static final int[] CORES = {0xFFFFFF, 0xCFE4FF, 0xFFE9B0, 0xB8C8FF};

    static {
        // A fixed seed keeps the same stars in the same places every session and on every client.
        Random r = new Random(2606L);
        for (float[] e : ESTRELAS) {
            e[0] = r.nextFloat();
            e[1] = r.nextFloat();
            // Brightness lies between 0.35 and 1.0. The same value later sets streak speed and
            // marks stars above 0.85 as 2 px wide.
            e[2] = 0.35f + r.nextFloat() * 0.65f;
            e[3] = r.nextFloat() * 6.28f;
            e[4] = r.nextInt(CORES.length);
        }
    }

    /**
     * @param alfa      intensidade do céu (0 = invisível, 1 = pleno)
     * @param raio      0 = sem céu; abaixo de 1 o céu é um disco centrado;
     *                  1 = céu do tamanho do quadro
     * @param desloc    deslocamento horizontal do enxame de estrelas
     * @param vel       velocidade de risco horizontal das estrelas
     * @param velSalto  velocidade do salto radial (só tem efeito no modo disco)
     * @param t         tempo em ticks, para o piscar e a deriva das texturas
     */
    public static void desenhar(PoseStack ps, int w, int h, float alfa, float raio,
                                float desloc, float vel, float velSalto, float t) {
        // Skips everything, including the GL state changes, when the sky would not be visible.
        if (alfa <= 0.004f || raio <= 0.002f) return;

        Matrix4f m = ps.last().pose();
        float cx = w / 2f, cy = h / 2f;
        /* O disco cresce em coordenadas de tela; o 1.04 garante que cubra os
         * cantos do quadro no raio máximo. */
        float meiaDiag = (float) Math.hypot(w, h) / 2f;
        // Just under 1 counts as full size, so float error does not leave a 72-sided disc that
        // falls short of the frame corners.
        boolean disco = raio < 0.999f;
        // The disc radius is measured against the half diagonal. For example, 1920x1080 gives
        // about 1101 px, and 1.04 makes that about 1145 px.
        float r = raio * meiaDiag * 1.04f;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        /* Fundo à frente e névoa maior e mais rápida: dois ritmos de deriva dão
         * o parallax do fundo. */
        camada(m, FUNDO, w, h, disco, cx, cy, r, 1.0f, desloc * 0.10f + t * 0.0003f, 0f, alfa);
        camada(m, NEVOA, w, h, disco, cx, cy, r, 1.7f, desloc * 0.32f + t * 0.0009f, t * 0.0004f, alfa * 0.9f);

        Cores c = new Cores(m);
        /* No modo disco o enxame fica comprimido para o centro e se abre junto
         * com o raio. */
        float zoom = disco ? (0.55f + 0.45f * raio) : 1f;

        for (float[] e : ESTRELAS) {
            float rapidez = 0.5f + e[2];
            // Double modulo wraps the drifted x into the range 0 to 1 even when it is negative, as
            // Java % keeps the sign. For example, -0.3 % 1 + 1 = 0.7.
            float x = ((e[0] - desloc * rapidez * 1.4f) % 1f + 1f) % 1f * w;
            float y = e[1] * h;
            float a = e[2] * (0.75f + 0.25f * Mth.sin(t * 0.15f + e[3])) * alfa;

            if (disco) {
                x = cx + (x - cx) * zoom;
                y = cy + (y - cy) * zoom;
                float d = (float) Math.hypot(x - cx, y - cy);
                // Stars outside the disc are skipped. Those within 14 px inside the edge fade in
                // linearly.
                if (d > r) continue;
                /* Estrela na borda do disco em crescimento nasce com o disco. */
                a *= Math.min(1f, (r - d) / 14f);
            }

            // Alpha is capped at 1 before it is shifted, so it never spills past the top byte into
            // the RGB bits.
            int cor = ((int) (Math.min(1f, a) * 255f) << 24) | CORES[(int) e[4]];
            float lado = e[2] > 0.85f ? 2f : 1f;
            float risco = vel * 46f * rapidez;
            if (velSalto > 0.01f && disco) {
                /* Salto: risco radial para fora do centro, mais curto perto dele. */
                float dx = x - cx, dy = y - cy;
                // The distance is at least 1, which avoids dividing by zero for a star exactly at
                // the centre. Streak length reaches full size from 60 px outward.
                float d = Math.max(1f, (float) Math.hypot(dx, dy));
                float len = velSalto * 22f * rapidez * Math.min(1f, d / 60f);
                c.linha(x, y, x + dx / d * len, y + dy / d * len, lado, cor);
            } else {
                c.quad(x, y, x + lado + risco, y + lado, cor);
            }
        }

        // The rim is drawn after the stars so the ring sits on top of them, in the same buffer.
        if (disco) borda(c, cx, cy, r, alfa);

        // Every star and rim quad is sent in this single draw. Cull is disabled because the fans
        // and quads mix windings.
        c.fim();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** Uma textura desenhada no quadro inteiro ou no disco (malha em leque centrada).
     *  du/dv empurram a textura (deriva); escala < 1 aproxima (zoom). A UV sai
     *  do pixel da tela, não do disco: todas as camadas usam a mesma régua (a
     *  largura do quadro) e a textura fica fixa na tela enquanto o disco se abre. */
    private static void camada(Matrix4f m, ResourceLocation tex, int w, int h, boolean disco,
                               float cx, float cy, float r, float escala,
                               float du, float dv, float alfa) {
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, tex);
        // Alpha is clamped to 0 to 255 so that an alfa above 1 or below 0 cannot wrap the byte.
        int a = Math.max(0, Math.min(255, (int) (alfa * 255f)));

        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES,
                DefaultVertexFormat.POSITION_TEX_COLOR);
        if (!disco) {
            /* Céu no raio máximo: o quadro inteiro. */
            vt(b, m, 0, 0, w, escala, du, dv, a);
            vt(b, m, 0, h, w, escala, du, dv, a);
            vt(b, m, w, h, w, escala, du, dv, a);
            vt(b, m, 0, 0, w, escala, du, dv, a);
            vt(b, m, w, h, w, escala, du, dv, a);
            vt(b, m, w, 0, w, escala, du, dv, a);
        } else {
            // Fan triangles run centre, a1, a0, all with the same winding. A larger SEGMENTOS
            // makes a rounder edge but costs 3 vertices per segment.
            for (int k = 0; k < SEGMENTOS; k++) {
                double a0 = Math.PI * 2 * k / SEGMENTOS;
                double a1 = Math.PI * 2 * (k + 1) / SEGMENTOS;
                vt(b, m, cx, cy, w, escala, du, dv, a);
                vt(b, m, cx + (float) Math.cos(a1) * r, cy + (float) Math.sin(a1) * r, w, escala, du, dv, a);
                vt(b, m, cx + (float) Math.cos(a0) * r, cy + (float) Math.sin(a0) * r, w, escala, du, dv, a);
            }
        }
        MeshData malha = b.build();
        // build may return null when nothing was added, so the draw is guarded.
        if (malha != null) BufferUploader.drawWithShader(malha);
    }

    private static void vt(BufferBuilder b, Matrix4f m, float x, float y, int w,
                           float escala, float du, float dv, int a) {
        // U and V are both divided by w, not by h, so the texture keeps its aspect ratio. escala
        // scales the texture coordinates, so 1.7 gives a smaller texture pattern on screen than
        // 1.0.
        b.addVertex(m, x, y, 0f).setUv(x / w * escala + du, y / w * escala + dv).setColor(255, 255, 255, a);
    }

    /** A borda suave do disco em crescimento (coords de tela): anel luminoso que
     *  avança junto com o raio. */
    private static void borda(Cores c, float cx, float cy, float r, float alfa) {
        // The alpha of 230 or 120 is multiplied by alfa. This assumes alfa stays at or below 1, or
        // the shift overflows into the colour.
        int forte = ((int) (alfa * 230f) << 24) | 0x00BFF6FF;              // brilho frio justo na borda
        int nada = 0x00BFF6FF;                              // mesma cor, transparente
        int meio = ((int) (alfa * 120f) << 24) | 0x006FD8FF;
        for (int k = 0; k < SEGMENTOS; k++) {
            float a0 = (float) (Math.PI * 2 * k / SEGMENTOS);
            float a1 = (float) (Math.PI * 2 * (k + 1) / SEGMENTOS);
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            /* Degradê por dentro (de r-12 até r) e por fora (de r até sumir em r+7). */
            float rd = Math.max(0f, r - 12f), rf = r + 7f;
            c.quad4(cx + c0 * rd, cy + s0 * rd, meio & 0xFFFFFF, cx + c1 * rd, cy + s1 * rd, meio & 0xFFFFFF,
                    cx + c1 * r, cy + s1 * r, forte, cx + c0 * r, cy + s0 * r, forte);
            c.quad4(cx + c0 * r, cy + s0 * r, forte, cx + c1 * r, cy + s1 * r, forte,
                    cx + c1 * rf, cy + s1 * rf, nada, cx + c0 * rf, cy + s0 * rf, nada);
        }
    }

    /** Faixas em degradê nas bordas superior e inferior, com opacidade de até
     *  200/255 proporcional a f. */
    public static void bordas(PoseStack ps, int w, int h, float f, int rgb) {
        if (f <= 0.01f) return;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        Cores c = new Cores(ps.last().pose());
        // f is capped at 1, so the top bands reach at most 200/255. The strip height is at least
        // 24 px, or one sixth of the screen on tall screens.
        int forte = ((int) (Math.min(1f, f) * 200f) << 24) | rgb;
        int nada = rgb & 0x00FFFFFF;
        int mm = Math.max(24, h / 6);
        c.quad4(0, 0, forte, 0, mm, nada, w, mm, nada, w, 0, forte);
        c.quad4(0, h - mm, nada, 0, h, forte, w, h, forte, w, h - mm, nada);
        c.fim();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** Polígonos coloridos soltos (cor por vértice), tudo num buffer só. */
    static final class Cores {
        private final Matrix4f m;
        private final BufferBuilder b;
        /**
         * Vertex count, used by fim to skip the draw when nothing was added.
         */
        private int n;

        Cores(Matrix4f m) {
            this.m = m;
            b = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES,
                    DefaultVertexFormat.POSITION_COLOR);
        }

        private void v(float x, float y, int argb) {
            // argb is unpacked into RGBA order. >>> keeps a high alpha byte from sign-extending.
            b.addVertex(m, x, y, 0f).setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
            n++;
        }

        void quad(float x0, float y0, float x1, float y1, int argb) {
            quad4(x0, y0, argb, x0, y1, argb, x1, y1, argb, x1, y0, argb);
        }

        void quad4(float x0, float y0, int c0, float x1, float y1, int c1,
                   float x2, float y2, int c2, float x3, float y3, int c3) {
            v(x0, y0, c0); v(x1, y1, c1); v(x2, y2, c2);
            v(x0, y0, c0); v(x2, y2, c2); v(x3, y3, c3);
        }

        /** Segmento com esp px de largura; a ponta final tem um quarto da alfa. */
        void linha(float x0, float y0, float x1, float y1, float esp, int argb) {
            float dx = x1 - x0, dy = y1 - y0;
            float d = Math.max(0.001f, (float) Math.hypot(dx, dy));
            float nx = -dy / d * esp / 2f, ny = dx / d * esp / 2f;
            // Halves the alpha twice, for example 0xC0 becomes 0x30, and keeps the RGB.
            int ponta = (((argb >>> 24) / 4) << 24) | (argb & 0x00FFFFFF);
            quad4(x0 + nx, y0 + ny, argb, x0 - nx, y0 - ny, argb,
                    x1 - nx, y1 - ny, ponta, x1 + nx, y1 + ny, ponta);
        }

        /**
         * Must be called exactly once per Cores, after all quads. With no vertices, the mesh is
         * closed and not drawn, so no buffer leaks.
         */
        void fim() {
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            MeshData malha = b.build();
            if (malha != null && n > 0) BufferUploader.drawWithShader(malha);
            else if (malha != null) malha.close();
        }
    }
}
