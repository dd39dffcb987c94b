/*
 * Declares standalone model locations under "block/peca/" in the mod namespace, registers them as
 * additional models, and draws one of them through the block model renderer for the block
 * renderers. Only locations listed in TODAS are registered by registrar, so a new constant must
 * also be added there. The four package-visible drawing methods differ only in render sheet
 * (cutout or translucent with culling) and tint, and all end in the private desenhar.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Modelos avulsos das peças animadas, desenhados pelos renderers dos blocos. Chaves: block/peca/ID.
 */
public final class PecasAnimadas {

    private PecasAnimadas() { }

    public static final ModelResourceLocation OLHO = peca("visualizador_olho");
    public static final ModelResourceLocation OLHO_BRILHO = peca("visualizador_olho_brilho");
    public static final ModelResourceLocation CRISTAL = peca("transmissor_cristal");
    public static final ModelResourceLocation CRISTAL_BRILHO = peca("transmissor_cristal_brilho");
    public static final ModelResourceLocation ANEL = peca("transmissor_anel");
    public static final ModelResourceLocation FUNIL_ASTRAL_ANEL = peca("funil_astral_anel");
    public static final ModelResourceLocation FUNIL_AVANCADO_ANEL = peca("funil_avancado_anel");
    public static final ModelResourceLocation ROTEADOR_CRISTAL = peca("roteador_cristal");
    public static final ModelResourceLocation ROTEADOR_CRISTAL_BRILHO = peca("roteador_cristal_brilho");
    public static final ModelResourceLocation INTERFACE_NUCLEO = peca("interface_nucleo");
    public static final ModelResourceLocation INTERFACE_NUCLEO_BRILHO = peca("interface_nucleo_brilho");
    public static final ModelResourceLocation INTERFACE_ANEL = peca("interface_anel");
    public static final ModelResourceLocation INTERFACE_ANEL_AREA = peca("interface_anel_area");
    public static final ModelResourceLocation TR_ANTENA = peca("transmissor_redstone_antena");
    public static final ModelResourceLocation TR_ANTENA_BRILHO = peca("transmissor_redstone_antena_brilho");
    public static final ModelResourceLocation TR_BOTAO = peca("transmissor_redstone_botao");
    public static final ModelResourceLocation TR_BOTAO_BRILHO = peca("transmissor_redstone_botao_brilho");
    public static final ModelResourceLocation TR_ALAVANCA = peca("transmissor_redstone_alavanca");
    public static final ModelResourceLocation TR_CABO = peca("transmissor_redstone_cabo");
    public static final ModelResourceLocation TR_CABO_BRILHO = peca("transmissor_redstone_cabo_brilho");
    public static final ModelResourceLocation TR_RELOGIO = peca("transmissor_redstone_relogio");
    public static final ModelResourceLocation TR_RELOGIO_BRILHO = peca("transmissor_redstone_relogio_brilho");
    public static final ModelResourceLocation TR_PONTEIRO = peca("transmissor_redstone_ponteiro");
    public static final ModelResourceLocation TR_PONTEIRO_BRILHO = peca("transmissor_redstone_ponteiro_brilho");
    public static final ModelResourceLocation ENTRADA_VORTICE = peca("entrada_vortice");
    public static final ModelResourceLocation ENTRADA_VORTICE_BRILHO = peca("entrada_vortice_brilho");
    public static final ModelResourceLocation ATANOR_OVO = peca("atanor_ovo");
    public static final ModelResourceLocation ATANOR_OVO_BRILHO = peca("atanor_ovo_brilho");

    /**
     * Registration list; a constant left out here is not passed to evento.register.
     */
    private static final ModelResourceLocation[] TODAS = {
        OLHO, OLHO_BRILHO, CRISTAL, CRISTAL_BRILHO, ANEL, FUNIL_ASTRAL_ANEL, FUNIL_AVANCADO_ANEL,
        ROTEADOR_CRISTAL, ROTEADOR_CRISTAL_BRILHO,
        INTERFACE_NUCLEO, INTERFACE_NUCLEO_BRILHO, INTERFACE_ANEL, INTERFACE_ANEL_AREA,
        TR_ANTENA, TR_ANTENA_BRILHO, TR_BOTAO, TR_BOTAO_BRILHO, TR_ALAVANCA,
        TR_CABO, TR_CABO_BRILHO, TR_RELOGIO, TR_RELOGIO_BRILHO, TR_PONTEIRO, TR_PONTEIRO_BRILHO,
        ENTRADA_VORTICE, ENTRADA_VORTICE_BRILHO,
        ATANOR_OVO, ATANOR_OVO_BRILHO
    };

    /**
     * Builds a standalone location, e.g. "olho" becomes block/peca/olho in the mod namespace.
     */
    private static ModelResourceLocation peca(String nome) {
        return ModelResourceLocation.standalone(SelriVio.id("block/peca/" + nome));
    }

    /**
     * Must run during ModelEvent.RegisterAdditional so these models are loaded and baked before
     * desenhar looks them up.
     */
    static void registrar(ModelEvent.RegisterAdditional evento) {
        for (ModelResourceLocation m : TODAS) {
            evento.register(m);
        }
    }

    static void desenhar(PoseStack pose, MultiBufferSource buffers, ModelResourceLocation id,
                         int luz, int overlay) {
        // A tint of 1, 1, 1 leaves the model colors unchanged.
        desenhar(pose, buffers, id, Sheets.cutoutBlockSheet(), luz, overlay, 1f, 1f, 1f);
    }

    static void desenharBrilho(PoseStack pose, MultiBufferSource buffers, ModelResourceLocation id,
                               int luz, int overlay, float forca) {
        // The same forca scales all three channels, dimming the glow layer evenly; e.g. 0.5 halves
        // each channel.
        desenhar(pose, buffers, id, Sheets.translucentCullBlockSheet(), luz, overlay, forca, forca, forca);
    }

    /** Desenha a peça tingida com a cor dada, na folha cutout. */
    static void desenharCor(PoseStack pose, MultiBufferSource buffers, ModelResourceLocation id,
                            int luz, int overlay, float r, float g, float b) {
        // Tint channels multiply the model color, so 1, 0, 0 keeps only its red.
        desenhar(pose, buffers, id, Sheets.cutoutBlockSheet(), luz, overlay, r, g, b);
    }

    /** O mesmo pelo {@code translucentCullBlockSheet}. */
    static void desenharBrilhoCor(PoseStack pose, MultiBufferSource buffers, ModelResourceLocation id,
                                  int luz, int overlay, float r, float g, float b) {
        desenhar(pose, buffers, id, Sheets.translucentCullBlockSheet(), luz, overlay, r, g, b);
    }

    /**
     * The render type selects both the buffer and the type passed to renderModel, so the two
     * always match.
     */
    private static void desenhar(PoseStack pose, MultiBufferSource buffers, ModelResourceLocation id,
                                 RenderType tipo, int luz, int overlay, float r, float g, float b) {
        // The baked model is fetched from the model manager on every call rather than cached here.
        BakedModel modelo = Minecraft.getInstance().getModelManager().getModel(id);
        // Draws with the pose's current transform, no block state and empty model data, using the
        // caller's light and overlay values.
        Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
                pose.last(), buffers.getBuffer(tipo), null, modelo, r, g, b, luz, overlay,
                ModelData.EMPTY, tipo);
    }
}
