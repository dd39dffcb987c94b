package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Desenhos comuns dos renderizadores de bloco: brilho, sombra de contato, feixe,
 * cubinho de luz e o giro dos blocos com frente ou montados numa face.
 * Coordenadas em blocos, relativas à pose atual.
 */
public final class RenderAstra {

    private RenderAstra() {}

    private static final ResourceLocation SOMBRA = ResourceLocation.withDefaultNamespace("textures/misc/shadow.png");

    /** Brilho aditivo: três planos cruzados, um miolo forte e um halo fraco. */
    public static void luz(PoseStack pose, MultiBufferSource buffers, float x, float y, float z, float raio, int rgb) {
        if (raio <= 0f) return;
        VertexConsumer vc = buffers.getBuffer(RenderType.lightning());
        // The colour itself carries the intensity (additive blend), so alpha stays fixed.
        estrela(vc, pose.last(), x, y, z, raio, 0x66000000 | (rgb & 0xFFFFFF));
        estrela(vc, pose.last(), x, y, z, raio * 0.45f, 0xCC000000 | (rgb & 0xFFFFFF));
    }

    /** Sombra redonda deitada em y, escurecendo o que está por baixo. */
    public static void sombra(PoseStack pose, MultiBufferSource buffers, float x, float y, float z, float raio,
                              float alfa, int luz) {
        if (raio <= 0f || alfa <= 0f) return;
        VertexConsumer vc = buffers.getBuffer(RenderType.entityShadow(SOMBRA));
        PoseStack.Pose p = pose.last();
        float a = Math.min(1f, alfa);
        vs(vc, p, x - raio, y, z - raio, 0f, 0f, a, luz);
        vs(vc, p, x - raio, y, z + raio, 0f, 1f, a, luz);
        vs(vc, p, x + raio, y, z + raio, 1f, 1f, a, luz);
        vs(vc, p, x + raio, y, z - raio, 1f, 0f, a, luz);
    }

    /** Feixe reto de (x0,y0,z0) a (x1,y1,z1): duas fitas cruzadas da largura dada. */
    public static void feixe(PoseStack pose, MultiBufferSource buffers, float x0, float y0, float z0,
                             float x1, float y1, float z1, float largura, int argb) {
        fita(buffers.getBuffer(RenderType.lightning()), pose.last(), x0, y0, z0, x1, y1, z1, largura, argb, argb);
    }

    /** Cubinho de luz cheia centrado no ponto, com meia aresta tam. */
    public static void cubinhoLuz(PoseStack pose, MultiBufferSource buffers, float x, float y, float z, float tam, int rgb) {
        caixa(buffers.getBuffer(RenderType.lightning()), pose.last(),
                x - tam, y - tam, z - tam, x + tam, y + tam, z + tam, 0xFF000000 | (rgb & 0xFFFFFF));
        // A faint halo around the cube makes it read as a light and not as a solid block.
        luz(pose, buffers, x, y, z, tam * 2.5f, (rgb >> 1) & 0x7F7F7F);
    }

    /** Gira a pose (já no centro do bloco) para que o -Z do modelo aponte para a frente. */
    public static void girarParaFacing(PoseStack pose, Direction frente) {
        switch (frente) {
            case SOUTH -> pose.mulPose(Axis.YP.rotationDegrees(180f));
            case EAST -> pose.mulPose(Axis.YP.rotationDegrees(-90f));
            case WEST -> pose.mulPose(Axis.YP.rotationDegrees(90f));
            case UP -> pose.mulPose(Axis.XP.rotationDegrees(90f));
            case DOWN -> pose.mulPose(Axis.XP.rotationDegrees(-90f));
            default -> { }
        }
    }

    /** A face em que o bloco está montado (Montagem.FACING); UP se o estado não a tem. */
    public static Direction faceDe(BlockState state) {
        return state.hasProperty(Montagem.FACING) ? state.getValue(Montagem.FACING) : Direction.UP;
    }

    /** Gira a pose do bloco inteiro para a face de montagem, em torno do centro (como Montagem.girar). */
    public static void montar(PoseStack pose, Direction face) {
        if (face == Direction.UP) return;
        pose.translate(0.5, 0.5, 0.5);
        switch (face) {
            case DOWN -> pose.mulPose(Axis.XP.rotationDegrees(180f));
            case NORTH -> pose.mulPose(Axis.XP.rotationDegrees(-90f));
            case SOUTH -> pose.mulPose(Axis.XP.rotationDegrees(90f));
            case EAST -> pose.mulPose(Axis.ZP.rotationDegrees(-90f));
            case WEST -> pose.mulPose(Axis.ZP.rotationDegrees(90f));
            default -> { }
        }
        pose.translate(-0.5, -0.5, -0.5);
    }

    // ── Vértices ──

    static void v(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, int argb) {
        vc.addVertex(p, x, y, z).setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    private static void vs(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float vv, float a, int luz) {
        vc.addVertex(p, x, y, z).setColor(1f, 1f, 1f, a).setUv(u, vv).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(luz).setNormal(p, 0f, 1f, 0f);
    }

    /** Quad dos dois lados (o tipo lightning descarta a face de trás). */
    static void quad(VertexConsumer vc, PoseStack.Pose p, float[] q, int c0, int c1, int c2, int c3) {
        v(vc, p, q[0], q[1], q[2], c0); v(vc, p, q[3], q[4], q[5], c1);
        v(vc, p, q[6], q[7], q[8], c2); v(vc, p, q[9], q[10], q[11], c3);
        v(vc, p, q[9], q[10], q[11], c3); v(vc, p, q[6], q[7], q[8], c2);
        v(vc, p, q[3], q[4], q[5], c1); v(vc, p, q[0], q[1], q[2], c0);
    }

    /** Três quads cruzados nos planos XY, XZ e YZ. */
    static void estrela(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float r, int argb) {
        quad(vc, p, new float[]{x - r, y - r, z, x + r, y - r, z, x + r, y + r, z, x - r, y + r, z}, argb, argb, argb, argb);
        quad(vc, p, new float[]{x - r, y, z - r, x - r, y, z + r, x + r, y, z + r, x + r, y, z - r}, argb, argb, argb, argb);
        quad(vc, p, new float[]{x, y - r, z - r, x, y - r, z + r, x, y + r, z + r, x, y + r, z - r}, argb, argb, argb, argb);
    }

    /** Duas fitas cruzadas ao longo do segmento, com a cor indo de argb0 a argb1. */
    static void fita(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float z0, float x1, float y1, float z1,
                     float largura, int argb0, int argb1) {
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1e-5f || largura <= 0f) return;
        dx /= len; dy /= len; dz /= len;
        // First side vector: direction × up, or × X when the beam is vertical.
        float ax, ay, az;
        if (Math.abs(dy) > 0.99f) { ax = 0f; ay = dz; az = -dy; } else { ax = -dz; ay = 0f; az = dx; }
        float an = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        ax /= an; ay /= an; az /= an;
        // Second side vector: direction × first, already unit length.
        float bx = dy * az - dz * ay, by = dz * ax - dx * az, bz = dx * ay - dy * ax;
        float h = largura / 2f;
        for (int k = 0; k < 2; k++) {
            float sx = (k == 0 ? ax : bx) * h, sy = (k == 0 ? ay : by) * h, sz = (k == 0 ? az : bz) * h;
            quad(vc, p, new float[]{x0 - sx, y0 - sy, z0 - sz, x0 + sx, y0 + sy, z0 + sz,
                    x1 + sx, y1 + sy, z1 + sz, x1 - sx, y1 - sy, z1 - sz}, argb0, argb0, argb1, argb1);
        }
    }

    /** As seis faces de uma caixa alinhada aos eixos. */
    static void caixa(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float z0, float x1, float y1, float z1, int c) {
        quad(vc, p, new float[]{x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1}, c, c, c, c);
        quad(vc, p, new float[]{x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0}, c, c, c, c);
        quad(vc, p, new float[]{x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0}, c, c, c, c);
        quad(vc, p, new float[]{x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1}, c, c, c, c);
        quad(vc, p, new float[]{x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0}, c, c, c, c);
        quad(vc, p, new float[]{x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1}, c, c, c, c);
    }
}
