package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Texto flutuando sobre blocos com as informações do grau da Obra, voltado
 * sempre para a câmera.
 */
public final class DicaObra {

    private DicaObra() {}

    /**
     * Grau da Obra do item na mão principal ou, se ela não tiver grau, na mão
     * secundária. {@code 0} se não há jogador ou nenhuma mão tem grau.
     */
    public static int grauNaMao() {
        var p = Minecraft.getInstance().player;
        if (p == null) return 0;
        int g = GrauObra.deItem(p.getMainHandItem());
        // The off hand is consulted only when the main hand has no grade, so a graded main-hand
        // item always wins even if the off hand holds a higher one.
        return g > 0 ? g : GrauObra.deItem(p.getOffhandItem());
    }

    /** O jogador está a menos de 8 blocos do centro do bloco. */
    public static boolean perto(BlockPos pos) {
        var p = Minecraft.getInstance().player;
        // Compares squared distance against 64 (8 squared) to avoid a square root; the +0.5
        // offsets measure from the block centre, not its corner.
        return p != null && p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
    }

    /** O jogador mira exatamente este bloco. */
    public static boolean mirando(BlockPos pos) {
        // A miss can still yield a BlockHitResult with type MISS, so the type check is needed
        // before trusting the position.
        return Minecraft.getInstance().hitResult instanceof BlockHitResult alvo
                && alvo.getType() == HitResult.Type.BLOCK
                && alvo.getBlockPos().equals(pos);
    }

    /** Linha com lado, máximo de entradas e, se superaquece, a velocidade das fornalhas. */
    public static Component infoDoGrau(int g) {
        int lado = GrauObra.lado(g);
        // When the grade does not overheat, an empty component fills the third argument so the
        // translation key always receives three arguments.
        Component fornalhas = GrauObra.superaquece(g)
                ? Component.translatable("selrivio.dica.fornalhas", GrauObra.velocidade(g))
                : Component.empty();
        return secundaria(Component.translatable("selrivio.dica.interface.info",
                lado, GrauObra.maxEntradas(g), fornalhas));
    }

    public static Component secundaria(Component c) {
        // Copies before styling so the caller's component keeps its own style.
        return c.copy().withStyle(s -> s.withColor(0xD4D4D4));
    }

    /**
     * Renderiza uma ou duas linhas centradas sobre o bloco, na altura {@code y}
     * relativa a ele, sempre de frente para a câmera.
     */
    public static void texto(PoseStack pose, MultiBufferSource buffers, float y, Component principal,
                             @Nullable Component segunda) {
        var mc = Minecraft.getInstance();
        Font font = mc.font;

        pose.pushPose();
        pose.translate(0.5, y, 0.5);
        pose.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        // Negative Y flips the text upright, since font coordinates grow downward; 0.02 maps one
        // font pixel to 1/50 of a block.
        pose.scale(0.02F, -0.02F, 0.02F);

        Matrix4f m = pose.last().pose();
        // Opacity is clamped to at least 0.55, then scaled to 0-255 and shifted into the alpha
        // byte of an ARGB colour, e.g. 0.55 gives 140 << 24.
        int fundo = (int) (Math.max(mc.options.getBackgroundOpacity(0.25F), 0.55F) * 255.0F) << 24;

        // Com duas linhas, a primeira sobe 10 px para ficar acima da segunda.
        float topo = segunda == null ? 0F : -10F;
        linha(font, m, buffers, principal, topo, fundo);
        if (segunda != null) linha(font, m, buffers, segunda, 0F, fundo);

        // Must pair with pushPose above or later renderers inherit the translated, rotated and
        // scaled pose.
        pose.popPose();
    }

    // Uma passada translúcida visível através dos blocos, com fundo, e outra normal por cima.
    private static void linha(Font font, Matrix4f m, MultiBufferSource buffers, Component c, float y, int fundo) {
        // Negative half the width centres the line on the block's X axis.
        float x = -font.width(c) / 2F;
        // 0xF000F0 is full block and sky light, so the text is not darkened by the surroundings.
        font.drawInBatch(c, x, y, 0x20FFFFFF, false, m, buffers, Font.DisplayMode.SEE_THROUGH, fundo, 0xF000F0);
        font.drawInBatch(c, x, y, 0xFFFFFFFF, false, m, buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }
}
