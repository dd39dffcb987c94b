package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Desenha o minério que a Forja de Matérias está duplicando flutuando e
 * girando sobre o bloco, com um feixe vindo do lado de cada energia ativa
 * (vermelho = FOGUX, azul = AGUIX), uma sombra no chão e um pulo breve
 * logo após cada cópia.
 */
public class ForjaMateriaRenderer implements BlockEntityRenderer<DuplicadorBlocosBlockEntity> {

    // altura base do minério flutuando
    private static final float Y_MINERIO = 0.7f;

    public ForjaMateriaRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(DuplicadorBlocosBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;

        ItemStack recurso = be.inventario.getStackInSlot(0);
        if (recurso.isEmpty()) return;

        // The position-based offset (-60 to 60, since asLong can be negative) desyncs the
        // animation of neighbouring forges.
        float t = (level.getGameTime() % 24000L) + partialTick + (be.getBlockPos().asLong() % 61);
        // tempo desde a última cópia
        float q = level.getGameTime() - be.tempoCopia + partialTick;
        // pulo logo após cada cópia (meio seno de 12 ticks)
        float impacto = (q >= 0 && q < 12) ? (float) Math.sin(q / 12f * Math.PI) : 0f;
        float bob = (float) Math.sin(t * 0.07) * 0.025f;

        BlockState bs = be.getBlockState();
        EnergiaVisual.Energia energia = bs.hasProperty(EnergiaVisual.ENERGIA)
                ? bs.getValue(EnergiaVisual.ENERGIA) : EnergiaVisual.Energia.NENHUMA;

        float y = Y_MINERIO + bob + impacto * 0.05f;
        // Oscillates between 0.3 and 0.8 in alpha.
        float pulso = 0.55f + 0.25f * (float) Math.sin(t * 0.15);

        // Feixe de cada energia ativa, do seu lado até o minério
        if (energia.temFogux()) {
            // Clamped to 1 so the alpha fits one byte. For example, pulso 0.8 plus impacto 1 × 0.4
            // gives 1.2, which becomes 255 instead of overflowing into the colour bits.
            int a = Math.round(255 * Math.min(1f, pulso + impacto * 0.4f));
            // The FOGUX beam starts on the left side; the AGUIX beam starts at the mirrored x,
            // 0.775.
            RenderAstra.feixe(pose, buffers, 0.225f, 0.8875f, 0.5f, 0.5f, y, 0.5f,
                    0.06f, (a << 24) | 0xFF5A22);
        }
        if (energia.temAguix()) {
            int a = Math.round(255 * Math.min(1f, pulso + impacto * 0.4f));
            RenderAstra.feixe(pose, buffers, 0.775f, 0.8875f, 0.5f, 0.5f, y, 0.5f,
                    0.06f, (a << 24) | 0x4AC8FF);
        }

        // Sombra no chão sob o minério
        RenderAstra.sombra(pose, buffers, 0.5f, 0.517625f, 0.5f, 0.2f - bob, 0.75f, light);

        // O minério girando sobre o bloco
        pose.pushPose();
        pose.translate(0.5, y, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(t * 1.6f));
        // Scale 0.6 at rest, up to 0.72 at the peak of the jump.
        float esc = 0.6f * (1f + 0.2f * impacto);
        pose.scale(esc, esc, esc);
        Minecraft.getInstance().getItemRenderer().renderStatic(
                recurso, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY,
                pose, buffers, level, (int) be.getBlockPos().asLong());
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(DuplicadorBlocosBlockEntity be) {
        // Inflated vertically so the ore and beams above the block are not culled.
        return new AABB(be.getBlockPos()).inflate(0.1, 0.3, 0.1);
    }
}
