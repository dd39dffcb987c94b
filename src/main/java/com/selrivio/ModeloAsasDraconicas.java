package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Renderizador procedural das asas draconicas: a membrana em quads e,
 * opcionalmente, os ossos como prismas finos.
 * Coordenadas: px de modelo; multiplica por 1/16 ao desenhar.
 * {@code lado} espelha em X (+1 direita, -1 esquerda).
 */
public final class ModeloAsasDraconicas {
    private ModeloAsasDraconicas() {}

    /**
     * UV is indexed by the same point index as pts, so pts must have at least as many entries as
     * UV rows used by MEMBRANA.
     */
    private static final double[][] UV = AsasPoseLogica.uv();
    /**
     * One model pixel is 1/16 of a block: a point at x = 8 px lands at 0.5 blocks.
     */
    private static final float PX = 0.0625F; // px -> unidade de bloco

    public static void desenhar(PoseStack ps, VertexConsumer vc, double[][] pts,
                                int luz, int overlay, int cor, boolean ossos) {
        // The same pose is used for both wings; mirroring is done per vertex through lado, not by
        // pushing a scaled pose.
        PoseStack.Pose m = ps.last();
        // desenha as duas asas, espelhando em X
        for (int lado = 1; lado >= -1; lado -= 2) {
            // membrana: um quad por entrada de MEMBRANA
            for (int[] q : AsasPoseLogica.MEMBRANA) {
                // Vertices are emitted in q order; the normal is the cross of the two diagonals (c
                // - a) x (d - b), so swapping q entries flips the face normal.
                double[] a = pts[q[0]], b = pts[q[1]], c = pts[q[2]], d = pts[q[3]];
                double[] n = normal(sub(c, a), sub(d, b));
                for (int i = 0; i < 4; i++) {
                    double[] p = pts[q[i]];
                    vertice(vc, m, p, lado, UV[q[i]][0], UV[q[i]][1], cor, luz, overlay, n);
                }
            }
            // ossos como prismas finos
            if (ossos) {
                for (int o = 0; o < AsasPoseLogica.OSSOS.length; o++) {
                    int[] os = AsasPoseLogica.OSSOS[o];
                    // v0 picks the texture row band: 36 by default, 42 for the bone at index 8;
                    // each band spans four rows, one per prism face.
                    int v0 = (o == 8) ? 42 : 36; // o osso 8 usa outra faixa da textura
                    // pts[20] is passed as the wing normal reference for every bone, so pts needs
                    // at least 21 entries.
                    osso(vc, m, pts[os[0]], pts[os[1]], AsasPoseLogica.RAIOS[o][0],
                            AsasPoseLogica.RAIOS[o][1], pts[20], lado, o * 7, v0, cor, luz, overlay);
                }
            }
        }
    }

    /** Prisma de quatro faces ao longo do osso; raio {@code ra} em a e {@code rb} em b. */
    private static void osso(VertexConsumer vc, PoseStack.Pose m, double[] a, double[] b,
                             double ra, double rb, double[] normalAsa, int lado,
                             int u0, int v0, int cor, int luz, int overlay) {
        double[] d = sub(b, a);
        double comp = Math.sqrt(dot(d, d));
        // Zero-length bones draw nothing; this also avoids dividing by zero when normalizing d.
        if (comp < 1e-5) return;
        double[] dir = esc(d, 1.0 / comp), l;
        double[] cima = cruz(dir, normalAsa);
        // degenera (osso alinhado a normal da asa): usa um eixo fixo
        double ln = Math.sqrt(dot(cima, cima));
        // If the bone runs parallel to normalAsa the cross product vanishes, so world up is used
        // instead.
        l = (ln < 1e-5) ? new double[] {0, 1, 0} : esc(cima, 1.0 / ln);
        // Recomputing cima from l and dir makes the three axes mutually perpendicular even when l
        // came from the fallback.
        cima = cruz(l, dir);
        double[][] eixos = { cima, l, esc(cima, -1), esc(l, -1) };
        double[][] ca = new double[4][], cb = new double[4][];
        for (int k = 0; k < 4; k++) {
            // Each corner sits between two adjacent axes; 0.7071 is about 1/sqrt(2), so q has unit
            // length and the corner lies at exactly the radius.
            double[] q = esc(soma(eixos[k], eixos[(k + 1) % 4]), 0.7071);
            ca[k] = soma(a, esc(q, ra));
            cb[k] = soma(b, esc(q, rb));
        }
        // u starts at u0 mod 32 in a 64-wide atlas, e.g. bone 5 gives u0 = 35, so u1 = 3/64.
        float u1 = (float) ((u0 % 32) / 64.0);
        // Texture length grows with bone length at 2 texels per px, e.g. comp = 10 gives u2 = (3 +
        // 20) / 64.
        float u2 = (float) (((u0 % 32) + comp * 2) / 64.0);
        for (int k = 0; k < 4; k++) {
            int k2 = (k + 1) % 4;
            double[] n = soma(eixos[k], eixos[k2]);
            float vA = (float) ((v0 + k) / 64.0), vB = (float) ((v0 + k + 1) / 64.0);
            vertice(vc, m, ca[k], lado, u1, vA, cor, luz, overlay, n);
            vertice(vc, m, cb[k], lado, u2, vA, cor, luz, overlay, n);
            vertice(vc, m, cb[k2], lado, u2, vB, cor, luz, overlay, n);
            vertice(vc, m, ca[k2], lado, u1, vB, cor, luz, overlay, n);
        }
    }

    private static void vertice(VertexConsumer vc, PoseStack.Pose m, double[] p, int lado,
                                double u, double v, int cor, int luz, int overlay, double[] n) {
        double nl = Math.sqrt(dot(n, n));
        // A degenerate normal falls back to straight up; X is mirrored with lado so the left wing
        // lights like the right.
        float nx = nl < 1e-6 ? 0f : (float) (n[0] / nl) * lado, ny = nl < 1e-6 ? 1f : (float) (n[1] / nl),
                nz = nl < 1e-6 ? 0f : (float) (n[2] / nl);
        // Only X is multiplied by lado, which reverses winding on the left wing; both wings still
        // render with the same vertex order.
        vc.addVertex(m, (float) p[0] * lado * PX, (float) p[1] * PX, (float) p[2] * PX)
                .setColor(cor).setUv((float) u, (float) v).setOverlay(overlay).setLight(luz)
                .setNormal(m, nx, ny, nz);
    }

    private static double[] normal(double[] a, double[] b) { return cruz(a, b); }
    private static double[] sub(double[] a, double[] b) { return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]}; }
    private static double[] soma(double[] a, double[] b) { return new double[] {a[0] + b[0], a[1] + b[1], a[2] + b[2]}; }
    private static double[] esc(double[] a, double k) { return new double[] {a[0] * k, a[1] * k, a[2] * k}; }
    private static double dot(double[] a, double[] b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }
    private static double[] cruz(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }
}
