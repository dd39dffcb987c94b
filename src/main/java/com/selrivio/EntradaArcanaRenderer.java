package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Entrada Arcana: desenha as duas camadas do vórtice
 * ({@link PecasAnimadas#ENTRADA_VORTICE}) girando em sentidos opostos e,
 * se houver fluido escolhido, um cubinho dele no centro.
 */
public class EntradaArcanaRenderer implements BlockEntityRenderer<EntradaArcanaBlockEntity> {

    public EntradaArcanaRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(EntradaArcanaBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int luz, int overlay) {
        Level level = be.getLevel();
        if (level == null) {
            return;
        }
        boolean ligado = be.getBlockState().hasProperty(EntradaArcanaBlock.ATIVO)
                && be.getBlockState().getValue(EntradaArcanaBlock.ATIVO);

        // Desfasado por posição para blocos vizinhos não girarem em sincronia.
        float t = (level.getGameTime() % 24000L) + partialTick + (be.getBlockPos().asLong() % 89L);
        final float cy = (float) EntradaArcanaBlock.CENTRO_Y;

        pose.pushPose();
        // Orienta pela face do bloco.
        RenderAstra.montar(pose, RenderAstra.faceDe(be.getBlockState()));

        for (int camada = 0; camada < 2; camada++) {
            pose.pushPose();
            // Rápido quando ligada, quase parado quando não; a segunda camada
            // é menor e gira no sentido oposto.
            float vel = (ligado ? 3.2f : 0.25f) * (camada == 0 ? 1f : -1.6f);
            float escala = camada == 0 ? 1f : 0.62f;
            // Translating to the centre and back makes the rotation and scale pivot on the vortex
            // axis.
            pose.translate(0.5, cy, 0.5);
            pose.mulPose(Axis.ZP.rotationDegrees(t * vel));
            // The inner layer is narrowed to 0.62 but stretched 1.3 in depth, so it stays visible
            // inside the outer one.
            pose.scale(escala, escala, camada == 0 ? 1f : 1.3f);
            pose.translate(-0.5, -cy, -0.5);
            PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.ENTRADA_VORTICE, luz, overlay);
            // Brilho em luz cheia quando ligada, fraco quando não.
            PecasAnimadas.desenharBrilho(pose, buffers, PecasAnimadas.ENTRADA_VORTICE_BRILHO,
                    ligado ? LightTexture.FULL_BRIGHT : luz, overlay, ligado ? 1f : 0.3f);
            pose.popPose();
        }

        // Cubinho do fluido escolhido no centro do vórtice, girando e
        // subindo e descendo.
        if (!be.abastecer.isEmpty()) {
            // Bobs ±0.025 blocks, one cycle about every 70 ticks (2π / 0.09).
            float sobe = (float) Math.sin(t * 0.09f) * 0.025f; // sobe-desce
            pose.pushPose();
            pose.translate(0.5, cy + sobe, 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(t * 2.5f)); // gira
            pose.mulPose(Axis.XP.rotationDegrees(35f));      // inclina
            pose.mulPose(Axis.ZP.rotationDegrees(45f));      // apoia num vértice
            FluidoRender.cubo(pose, buffers, be.abastecer, 0f, 0f, 0f, 0.095f,
                    ligado ? LightTexture.FULL_BRIGHT : luz, 1.0f);
            pose.popPose();
            // Com o bloco ligado, uma luzinha na cor do próprio fluido.
            if (ligado) {
                RenderAstra.cubinhoLuz(pose, buffers, 0.5f, cy + sobe, 0.5f, 0.05f,
                        FluidoRender.cor(be.abastecer) & 0xFFFFFF);
            }
        }
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(EntradaArcanaBlockEntity be) {
        // O vórtice pode passar um pouco dos limites do bloco.
        return new AABB(be.getBlockPos()).inflate(0.25);
    }
}
