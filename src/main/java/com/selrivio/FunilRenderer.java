/*
 * Renders an animated ring model for a block entity: the ring spins about the block's central
 * vertical axis and bobs slightly. The ring model and spin speed come from the constructor.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class FunilRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    private static final float CENTRO_Y = 0.390625F;
    private final ModelResourceLocation anel;
    private final float velocidade;

    public FunilRenderer(ModelResourceLocation anel, float velocidade) {
        this.anel = anel;
        this.velocidade = velocidade;
    }

    @Override
    public void render(T be, float partialTick, PoseStack pose, MultiBufferSource buffers, int luz, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;

        // The position term gives each block its own phase; for example, remainders 3 and 10 put
        // two blocks 7 ticks apart.
        float t = (level.getGameTime() % 24000L) + partialTick + (be.getBlockPos().asLong() % 89);
        pose.pushPose();
        // Translating to the pivot, rotating and translating back turns the ring about the block's
        // centre column instead of its corner, with a bob of at most 0.01 block.
        pose.translate(0.5, CENTRO_Y + Math.sin(t * 0.05) * 0.01, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(t * velocidade));
        pose.translate(-0.5, -CENTRO_Y, -0.5);
        PecasAnimadas.desenhar(pose, buffers, anel, luz, overlay);
        pose.popPose();
    }
}
