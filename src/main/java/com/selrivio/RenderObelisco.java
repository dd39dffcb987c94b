package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Primitivas de desenho do obelisco (núcleo, pilares e faíscas): feixes, anéis, caixas,
 * cortinas e pontos de luz, todos aditivos e com a cor em ARGB.
 */
public final class RenderObelisco {

    private RenderObelisco() {}

    /** Junta um alfa de 0 a 1 a uma cor RGB. */
    public static int argb(float alfa, int rgb) {
        int a = Math.max(0, Math.min(255, Math.round(alfa * 255f)));
        return a << 24 | (rgb & 0xFFFFFF);
    }

    /** Mistura canal a canal (alfa incluído): t = 0 dá c0, t = 1 dá c1. */
    public static int mistura(int c0, int c1, float t) {
        float k = Math.max(0f, Math.min(1f, t));
        int r = 0;
        for (int s = 0; s < 32; s += 8) {
            int a = (c0 >>> s) & 0xFF, b = (c1 >>> s) & 0xFF;
            r |= Math.round(a + (b - a) * k) << s;
        }
        return r;
    }

    public static void feixe(PoseStack ps, MultiBufferSource buffers, float x0, float y0, float z0,
                             float x1, float y1, float z1, float largura, int argb) {
        feixe(ps, buffers, x0, y0, z0, x1, y1, z1, largura, argb, argb);
    }

    /** Feixe com a cor indo de argbInicio (no primeiro ponto) a argbFim. */
    public static void feixe(PoseStack ps, MultiBufferSource buffers, float x0, float y0, float z0,
                             float x1, float y1, float z1, float largura, int argbInicio, int argbFim) {
        if (((argbInicio | argbFim) >>> 24) == 0) return;
        RenderAstra.fita(vc(buffers), ps.last(), x0, y0, z0, x1, y1, z1, largura, argbInicio, argbFim);
    }

    /**
     * Anel de segmentos em torno do ponto: deitado (plano) é uma coroa horizontal de largura
     * espessura; em pé é uma faixa cilíndrica dessa altura.
     */
    public static void anel(PoseStack ps, MultiBufferSource buffers, float x, float y, float z, float raio,
                            float espessura, int segmentos, boolean plano, int argb) {
        if ((argb >>> 24) == 0 || raio <= 0f) return;
        VertexConsumer vc = vc(buffers);
        PoseStack.Pose p = ps.last();
        int n = Math.max(3, segmentos);
        float h = espessura / 2f;
        for (int i = 0; i < n; i++) {
            double a0 = Math.PI * 2 * i / n, a1 = Math.PI * 2 * (i + 1) / n;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0), c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float[] q = plano
                    ? new float[]{x + c0 * (raio - h), y, z + s0 * (raio - h), x + c0 * (raio + h), y, z + s0 * (raio + h),
                    x + c1 * (raio + h), y, z + s1 * (raio + h), x + c1 * (raio - h), y, z + s1 * (raio - h)}
                    : new float[]{x + c0 * raio, y - h, z + s0 * raio, x + c1 * raio, y - h, z + s1 * raio,
                    x + c1 * raio, y + h, z + s1 * raio, x + c0 * raio, y + h, z + s0 * raio};
            RenderAstra.quad(vc, p, q, argb, argb, argb, argb);
        }
    }

    public static void caixa(PoseStack ps, MultiBufferSource buffers, float x0, float y0, float z0,
                             float x1, float y1, float z1, int argb) {
        if ((argb >>> 24) == 0) return;
        RenderAstra.caixa(vc(buffers), ps.last(), x0, y0, z0, x1, y1, z1, argb);
    }

    /** Parede vertical de (x0,z0) a (x1,z1), de y0 a y1, em degradê de baixo para cima. */
    public static void cortina(PoseStack ps, MultiBufferSource buffers, float x0, float z0, float x1, float z1,
                               float y0, float y1, int argbBaixo, int argbCima) {
        if (((argbBaixo | argbCima) >>> 24) == 0) return;
        RenderAstra.quad(vc(buffers), ps.last(), new float[]{x0, y0, z0, x1, y0, z1, x1, y1, z1, x0, y1, z0},
                argbBaixo, argbBaixo, argbCima, argbCima);
    }

    /**
     * Faixa numa das quatro faces laterais (0 norte, 1 leste, 2 sul, 3 oeste), no plano dado
     * (em blocos); u e y em pixels (1/16). As faces 2 e 3 espelham u, como se lidas de fora.
     */
    public static void naFace(PoseStack ps, MultiBufferSource buffers, int face, float plano, float u0, float u1,
                              float y0, float y1, int argbBaixo, int argbCima) {
        if (((argbBaixo | argbCima) >>> 24) == 0) return;
        float a = u0 / 16f, b = u1 / 16f, ya = y0 / 16f, yb = y1 / 16f;
        if (face >= 2) { float t = 1f - b; b = 1f - a; a = t; }
        float[] q = (face & 1) == 0
                ? new float[]{a, ya, plano, b, ya, plano, b, yb, plano, a, yb, plano}
                : new float[]{plano, ya, a, plano, ya, b, plano, yb, b, plano, yb, a};
        RenderAstra.quad(vc(buffers), ps.last(), q, argbBaixo, argbBaixo, argbCima, argbCima);
    }

    /** Ponto de luz: três quads cruzados do raio dado. */
    public static void ponto(PoseStack ps, MultiBufferSource buffers, float x, float y, float z, float raio, int argb) {
        if ((argb >>> 24) == 0 || raio <= 0f) return;
        RenderAstra.estrela(vc(buffers), ps.last(), x, y, z, raio, argb);
    }

    private static VertexConsumer vc(MultiBufferSource buffers) {
        return buffers.getBuffer(RenderType.lightning());
    }
}
