package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

// Renderiza a grade 3x3 de itens holograficos na face do cofre, so com o filtro ativo.
public class CofreAstraBlockEntityRenderer implements BlockEntityRenderer<CofreAstraBlockEntity> {

    public CofreAstraBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CofreAstraBlockEntity pBlockEntity, float pPartialTick, PoseStack pPoseStack, MultiBufferSource pBufferSource, int pPackedLight, int pPackedOverlay) {
        // Drawn only while the filter is active.
        if (!pBlockEntity.temFiltroAtivo()) return;

        Direction face = pBlockEntity.faceDoHolograma();
        // A null face means no hologram is shown.
        if (face == null) return;

        pPoseStack.pushPose();
        // The origin moves to the block center so the rotations pivot there. This push pairs with
        // the final pop.
        pPoseStack.translate(0.5, 0.5, 0.5);

        // Face do lado: basta virar o eixo horizontal, a grade fica de pe.
        // Face de cima/baixo: vira pela frente do bloco e depois deita a grade sobre a face.
        if (face.getAxis().isHorizontal()) {
            pPoseStack.mulPose(Axis.YP.rotationDegrees(-face.toYRot()));
        } else {
            pPoseStack.mulPose(Axis.YP.rotationDegrees(-pBlockEntity.frenteDoBloco().toYRot()));
            // Rotating -90 degrees about X turns local +Z to point up, and +90 turns it down. That
            // way the later +Z push lands on the top or bottom face.
            pPoseStack.mulPose(Axis.XP.rotationDegrees(face == Direction.UP ? -90f : 90f));
        }

        // 0.5 reaches the face plane, and the extra 0.001 keeps the items just off the surface.
        pPoseStack.translate(0.0, 0.0, 0.501); // empurra pra fora da face
        pPoseStack.scale(0.2F, 0.2F, 0.2F);

        for (int i = 0; i < 9; i++) {
            ItemStack stack = pBlockEntity.inventarioFiltro.getStackInSlot(i);
            if (!stack.isEmpty()) {
                int linha = i / 3;
                int coluna = i % 3;
                pPoseStack.pushPose();
                
                // After the 0.2 scale, 1.1 units is 0.22 block between item centers. Slot 0 sits
                // at (-1.1, 1.1), top left, and slot 8 at (1.1, -1.1), bottom right.
                float offsetX = (coluna - 1) * 1.1F;
                float offsetY = (1 - linha) * 1.1F;
                pPoseStack.translate(offsetX, offsetY, 0.0F);

                // The block position, cut to an int, is the render seed, so a block's items draw
                // the same way every frame.
                Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, 15728880, pPackedOverlay, pPoseStack, pBufferSource, pBlockEntity.getLevel(), (int) pBlockEntity.getBlockPos().asLong());
                pPoseStack.popPose();
            }
        }
        pPoseStack.popPose();
    }
}
