package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Desenha o bloco do slot girando na frente do colocador,
 * com um empurrão animado a partir de tempoEmpurrao.
 */
public class ColocadorRenderer implements BlockEntityRenderer<ColocadorBlocosBlockEntity> {

    /**
     * The whole push arc takes 8 ticks, which is 0.4 seconds at 20 ticks per second.
     */
    private static final float DURACAO = 8f; // duração do empurrão, em ticks

    public ColocadorRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(ColocadorBlocosBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int luz, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;

        ItemStack bloco = be.inventario.getStackInSlot(0);
        if (bloco.isEmpty()) return;

        Direction frente = be.getBlockState().getValue(ColocadorBlocosBlock.FACING);
        // Uses the light of the block in front, because the item is drawn there instead of inside
        // the block itself.
        int luzFrente = LevelRenderer.getLightColor(level, be.getBlockPos().relative(frente));

        // Fase do empurrão: sobe de 0 a 1 e volta a 0 em DURACAO ticks a partir de tempoEmpurrao.
        float idade = (level.getGameTime() - be.tempoEmpurrao) + partialTick;
        // Half a sine wave: at age 4 of 8, push = sin(π/2) = 1; outside the range from 0 to 8 it
        // is 0.
        float empurrao = (idade >= 0f && idade < DURACAO)
                ? (float) Math.sin((idade / DURACAO) * Math.PI) : 0f;
        // Deslocamento de fase pela posição, para os colocadores não girarem em sincronia.
        float angulo = (level.getGameTime() % 300L) + partialTick + (be.getBlockPos().asLong() % 41);

        pose.pushPose();
        // Centres on the block so that the facing rotation pivots around its middle.
        pose.translate(0.5, 0.5, 0.5);
        RenderAstra.girarParaFacing(pose, frente);
        // Afasta-se mais do centro durante o empurrão.
        pose.translate(0, 0, -0.20 - empurrao * 0.40);
        // Giro contínuo em torno do eixo Z.
        pose.mulPose(Axis.ZP.rotationDegrees(angulo * 1.2f));
        // ~2/3 do tamanho de mundo, e um tiquinho menor durante o empurrão.
        float esc = 0.66f * (1f - 0.15f * empurrao);
        pose.scale(esc, esc, esc);
        Minecraft.getInstance().getItemRenderer().renderStatic(bloco, ItemDisplayContext.FIXED,
                luzFrente, OverlayTexture.NO_OVERLAY, pose, buffers, level, (int) be.getBlockPos().asLong());
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(ColocadorBlocosBlockEntity be) {
        // Amplia a caixa para o item deslocado não ser cortado pelo frustum culling.
        return new AABB(be.getBlockPos()).inflate(0.5);
    }
}
