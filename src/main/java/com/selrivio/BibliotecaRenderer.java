package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.BookModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * O duplicador desenhado com o livro da mesa de encantamento: o mesmo
 * {@link BookModel} e a mesma textura, flutuando sobre o bloco.
 *
 *   abertura  → o entreabrir do livro
 *   viragem   → o ângulo para onde o livro está virado
 *   pagina    → o folhear das páginas
 */
public class BibliotecaRenderer implements BlockEntityRenderer<DuplicadorLivrosBlockEntity> {

    private final BookModel livro;

    public BibliotecaRenderer(BlockEntityRendererProvider.Context context) {
        this.livro = new BookModel(context.bakeLayer(ModelLayers.BOOK));
    }

    @Override
    public void render(DuplicadorLivrosBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int luz, int overlay) {
        // The partial tick is added so the bob and animation move smoothly between game ticks.
        float tempo = be.ticksLivro + partialTick;
        float bob = Mth.sin(tempo * 0.1F) * 0.012F;   // o flutuar do livro
        // Interpolates between the previous and current tick values so the opening does not jump.
        float abertura = Mth.lerp(partialTick, be.aberturaAntes, be.abertura);

        // Sombra sob o livro — cresce conforme ele se abre.
        RenderAstra.sombra(pose, buffers,
                0.5F, 0.6895F,
                0.5F,
                0.24F + abertura * 0.06F, 0.7F, luz);

        pose.pushPose();
        pose.translate(0.5D, 0.86D + bob, 0.5D);

        // Vira pelo caminho mais curto: a diferença é normalizada para [-π, π).
        float virar = be.viragem - be.viragemAntes;
        while (virar >= Mth.PI)  virar -= Mth.TWO_PI;
        while (virar < -Mth.PI)  virar += Mth.TWO_PI;
        // Adds the normalized difference to the previous angle, not the raw target, so the
        // interpolation follows the short arc.
        float angulo = be.viragemAntes + virar * partialTick;
        pose.mulPose(Axis.YP.rotation(-angulo));
        // Inclina o livro.
        pose.mulPose(Axis.ZP.rotationDegrees(80.0F));

        // Folhas virando, defasadas meia volta entre direita e esquerda.
        float pagina = Mth.lerp(partialTick, be.paginaAntes, be.pagina);
        // frac repeats every page unit. Times 1.6 minus 0.3 gives -0.3..1.3, and the clamp below
        // holds each sheet flat at the ends for part of the cycle. Example: pagina 0.5 gives right
        // 0.9, left 0.1.
        float folhaDireita = Mth.frac(pagina + 0.25F) * 1.6F - 0.3F;
        float folhaEsquerda = Mth.frac(pagina + 0.75F) * 1.6F - 0.3F;
        livro.setupAnim(tempo,
                Mth.clamp(folhaDireita, 0.0F, 1.0F),
                Mth.clamp(folhaEsquerda, 0.0F, 1.0F), abertura);

        // Reuses the enchanting table's book texture, so this book looks the same as the vanilla
        // one.
        VertexConsumer vc = EnchantTableRenderer.BOOK_LOCATION.buffer(buffers, RenderType::entitySolid);
        livro.render(pose, vc, luz, overlay, 0xFFFFFFFF);

        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(DuplicadorLivrosBlockEntity be) {
        // O livro flutuante sai dos limites do bloco; a margem evita o culling.
        return new AABB(be.getBlockPos()).inflate(0.1D, 0.3D, 0.1D);
    }
}
