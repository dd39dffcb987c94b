package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Renderer animado do Transmissor da Visão: cristal flutuando e girando sobre
 * a base, dois anéis inclinados em eixos diferentes e o cartão do slot deitado
 * sobre o núcleo. Sem destino linkado a animação desacelera (baseVel).
 */
public class TransmissorRenderer implements BlockEntityRenderer<VisionTransmissorBlockEntity> {

    private static final float CENTRO_Y = 0.9125f; // centro de giro do cristal e dos anéis

    public TransmissorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(VisionTransmissorBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int luz, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;
        // The offset from position (up to ±96) keeps neighbouring transmitters out of phase.
        float t = (level.getGameTime() % 24000L) + partialTick + (be.getBlockPos().asLong() % 97);
        boolean ligado = be.getDestinoLinkado() != null;
        // Without a linked destination everything turns at 30% speed.
        float baseVel = ligado ? 1f : 0.3f;

        pose.pushPose();
        RenderAstra.montar(pose, RenderAstra.faceDe(be.getBlockState()));
        // Sombra sob o cristal, encolhendo quando ele sobe.
        RenderAstra.sombra(pose, buffers, 0.5f, 0.8145f, 0.5f,
                0.09f - (float) Math.sin(t * 0.08) * 0.01f, 0.6f, luz);
        pose.pushPose();
        // The bob is ±0.02 of a block, applied only to this push so the rings stay still.
        pose.translate(0.5, CENTRO_Y + Math.sin(t * 0.08) * 0.02, 0.5); // só o cristal flutua
        pose.mulPose(Axis.YP.rotationDegrees(t * 2.9f * baseVel));
        pose.translate(-0.5, -CENTRO_Y, -0.5);
        PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.CRISTAL, luz, overlay);
        PecasAnimadas.desenharBrilho(pose, buffers, PecasAnimadas.CRISTAL_BRILHO,
                ligado ? LightTexture.FULL_BRIGHT : luz,
                overlay, ligado ? 1f : 0.35f);
        pose.popPose();

        // Anéis inclinados em eixos diferentes, girando em sentidos opostos;
        // o segundo é menor.
        pose.pushPose();
        pose.translate(0.5, CENTRO_Y, 0.5);
        pose.mulPose(Axis.XP.rotationDegrees(24f));
        pose.mulPose(Axis.YP.rotationDegrees(t * 2.0f * baseVel));
        pose.translate(-0.5, -CENTRO_Y, -0.5);
        PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.ANEL, luz, overlay);
        pose.popPose();

        pose.pushPose();
        pose.translate(0.5, CENTRO_Y, 0.5);
        // Opposite tilt and direction to the first ring, at 72% size, so the two never overlap.
        pose.mulPose(Axis.ZP.rotationDegrees(-31.5f));
        pose.mulPose(Axis.YP.rotationDegrees(-t * 2.9f * baseVel));
        pose.scale(0.72f, 0.72f, 0.72f);
        pose.translate(-0.5, -CENTRO_Y, -0.5);
        PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.ANEL, luz, overlay);
        pose.popPose();

        // Cartão do slot deitado sobre a base.
        ItemStack cartao = be.inventario.getStackInSlot(0);
        if (!cartao.isEmpty()) {
            pose.pushPose();
            // Just above the base, rotated 90 degrees to lie flat, at 28% size.
            pose.translate(0.5, 0.81625, 0.5);
            pose.mulPose(Axis.XP.rotationDegrees(90f));
            pose.scale(0.28f, 0.28f, 0.28f);
            Minecraft.getInstance().getItemRenderer().renderStatic(cartao, ItemDisplayContext.FIXED,
                    luz, overlay, pose, buffers, level, (int) be.getBlockPos().asLong());
            pose.popPose();
        }
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(VisionTransmissorBlockEntity be) {
        // Covers the rings, which pass beyond the block faces when tilted.
        return new AABB(be.getBlockPos()).inflate(0.3);
    }
}
