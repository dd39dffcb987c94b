/*
 * Draws dragon wings on any entity that ModAsas.temAsas accepts, following the parent humanoid
 * model's body. Each frame it interpolates the client wing state with the partial tick, poses the
 * skeleton into the shared pontos array, and then draws that same mesh twice. The first pass is
 * textured and lit. The second is an additive glow that dims in bright surroundings. The chest
 * item's colour picks the same index in TEXTURA and BRILHO.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Acrescenta as asas draconicas ao corpo da entidade que as tiver
 * (ver {@link ModAsas#temAsas}).
 *
 * {@link AsasPoseLogica} posa o esqueleto, {@link ModeloAsasDraconicas} desenha a malha pronta.
 */
public class CamadaAsasDraconicas<T extends LivingEntity, M extends HumanoidModel<T>>
        extends RenderLayer<T, M> {

    /** texturas na ordem de {@link #energia} */
    static final ResourceLocation[] TEXTURA = {
            SelriVio.id("textures/entity/asas_draconicas.png"),
            SelriVio.id("textures/entity/asas_draconicas_aguix.png"),
            SelriVio.id("textures/entity/asas_draconicas_fogux.png")
    };
    /** mascaras de brilho, mesmas malhas */
    static final ResourceLocation[] BRILHO = {
            SelriVio.id("textures/entity/asas_draconicas_brilho.png"),
            SelriVio.id("textures/entity/asas_draconicas_aguix_brilho.png"),
            SelriVio.id("textures/entity/asas_draconicas_fogux_brilho.png")
    };

    /** esqueleto reutilizado a cada render */
    private final double[][] pontos = AsasPoseLogica.novoEsqueleto();

    public CamadaAsasDraconicas(RenderLayerParent<T, M> pai) {
        super(pai);
    }

    @Override
    public void render(PoseStack ps, MultiBufferSource buffers, int luz, T e,
                       float membro, float membroQtd, float parcial,
                       float idade, float yawCabeca, float pitch) {
        if (!ModAsas.temAsas(e)) return;

        AsasPoseLogica.Estado s = AsasEfeitosCliente.estado(e);
        double[] v = s.interpolar(parcial);
        boolean mochila = AsasEfeitosCliente.comMochila(e);
        // montar overwrites pontos in place, so nothing is allocated per frame. It has to run
        // before both desenhar calls below, because they read the finished skeleton.
        AsasPoseLogica.montar(AsasPoseLogica.pose(v[0], v[1], v[2], v[3], v[4], idade, mochila),
                mochila, pontos);

        // The result is an index from 0 to 2, used for both texture arrays so the glow mask always
        // matches the wing texture.
        int energia = energia(ModAsas.cor(e.getItemBySlot(EquipmentSlot.CHEST)));

        ps.pushPose();
        // segue o corpo do modelo pai
        ((HumanoidModel<?>) getParentModel()).body.translateAndRotate(ps);
        // entityCutoutNoCull keeps both faces of the thin wing membranes visible.
        ModeloAsasDraconicas.desenhar(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURA[energia])),
                pontos, luz, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, true);
        // brilho por cima, atenuado pela luz do ambiente
        int k = Math.round(CamadaBrilhoMago.intensidade(e, luz, parcial) * 255f);
        // The intensity is scaled to a grey with full alpha. For example, 1.0 gives 255 and
        // therefore 0xFFFFFFFF. The 0.15 minimum gives round(38.25) = 38, which is 0xFF262626.
        int corBrilho = 0xFF000000 | (k << 16) | (k << 8) | k;
        // Light is forced to full bright, so in this pass any dimming comes only from corBrilho.
        ModeloAsasDraconicas.desenhar(ps, buffers.getBuffer(CamadaBrilhoMago.TipoBrilho.de(BRILHO[energia])),
                pontos, 0x00F000F0, OverlayTexture.NO_OVERLAY, corBrilho, true);
        ps.popPose();
    }

    static int energia(int cor) {
        // Only these two exact RGB values select variants 1 and 2. Any other colour, including 0,
        // falls back to index 0.
        return cor == 0x7FC8FF ? 1 : cor == 0xFF9A5A ? 2 : 0;
    }
}
