/*
 * Renders a floating crystal over each router. It bobs and spins, and for 14 ticks after
 * tempoPulso it spins faster, grows and glows brighter. A shadow beneath it shrinks as it rises,
 * and each active channel gets a small light on the top face.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.Level;

/**
 * Cristal flutuante do Roteador Mágico, com uma luz para cada canal ativo.
 */
public class RoteadorRenderer implements BlockEntityRenderer<RoteadorMagicoBlockEntity> {

    private static final float CENTRO_Y = 0.5f;

    public RoteadorRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(RoteadorMagicoBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int luz, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;

        // Game time wraps at 24000 to keep float precision. The position-based offset, which can
        // fall between -70 and 70, keeps neighbouring routers out of step.
        float t = (level.getGameTime() % 24000L) + partialTick + (be.getBlockPos().asLong() % 71);
        float idade = level.getGameTime() - be.tempoPulso + partialTick;
        // The pulse falls linearly from 1 at idade 0 to 0.5 at 7 and 0 from 14 on. A negative
        // idade also gives 0.
        float pulso = idade >= 0f && idade < 14.0f
            ? 1f - idade / 14.0f : 0f;

        float bob = (float) Math.sin(t * 0.07) * 0.02f;
        // The shadow size 0.17 - bob makes the shadow shrink as the crystal rises by up to 0.02
        // blocks.
        RenderAstra.sombra(pose, buffers, 0.5f, 0.127f, 0.5f, 0.17f - bob, 0.7f, luz);

        pose.pushPose(); // O cristal gira e pulsa em torno do centro do bloco.
        pose.translate(0.5, CENTRO_Y + bob, 0.5);
        // The spin rate goes from 1.6 degrees per tick at rest up to 5.6 at the start of a pulse.
        pose.mulPose(Axis.YP.rotationDegrees(t * (1.6f + 4.0f * pulso)));
        float escala = 1f + 0.10f * pulso;
        pose.scale(escala, escala, escala);
        // Moving back after scaling makes the model's block-space coordinates rotate and grow
        // around the block centre.
        pose.translate(-0.5, -CENTRO_Y, -0.5);
        PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.ROTEADOR_CRISTAL, luz, overlay);
        PecasAnimadas.desenharBrilho(pose, buffers, PecasAnimadas.ROTEADOR_CRISTAL_BRILHO,
            net.minecraft.client.renderer.LightTexture.FULL_BRIGHT, overlay, 0.65f + 0.35f * pulso);
        pose.popPose();

        for (int k = 0; k < 8; k++) {
            if (!be.canalAtivo[k]) continue;
            int cor = be.destinos[k] != null ? 0x55FF66 : 0xFFC23D;
            double a = Math.toRadians(k * 45);
            // The lights form a ring 5.25/16 from the centre, 45 degrees apart. k = 0 gives x =
            // 0.5 and z = 2.75/16 ≈ 0.17, and k = 2 gives x ≈ 0.83 and z = 0.5.
            float x = (float) (8 + 5.25 * Math.sin(a)) / 16f;
            float z = (float) (8 - 5.25 * Math.cos(a)) / 16f;
            // The height of 1.00125 sits just above the top face so the light does not fight with
            // it.
            RenderAstra.luz(pose, buffers, x, 1.00125f, z, 1f / 16f * 1.10f, cor);
        }
    }
}
