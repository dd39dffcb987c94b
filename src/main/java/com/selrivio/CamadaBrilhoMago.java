package com.selrivio;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Desenha a mascara emissiva de cada peca do mago vestida no seu slot
 * ({@link PecaMagoItem#texturaEmissiva()}) por cima do modelo.
 *
 * O brilho cai com a luz ao redor: vai de 1 no escuro a {@link #MINIMO} em
 * plena luz, por {@code 1 - (1 - MINIMO) * min(1, l)} com
 * {@code l = max(ceu * dia, bloco * PESO_LUZ_BLOCO)} (ver {@link #intensidade}).
 */
public class CamadaBrilhoMago<T extends LivingEntity, M extends HumanoidModel<T>>
        extends RenderLayer<T, M> {

    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.HEAD
    };

    /** intensidade com luz total */
    static final float MINIMO = 0.15f;

    /** peso da luz de bloco frente a luz do ceu */
    static final float PESO_LUZ_BLOCO = 0.6f;

    public CamadaBrilhoMago(RenderLayerParent<T, M> pai) {
        super(pai);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int luz,
                       T entidade, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw,
                       float headPitch) {
        ModeloRoupaoMago<T> modelo = null;
        int cor = 0;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack s = entidade.getItemBySlot(slot);
            // The slot check stops a piece worn in a slot other than its own from drawing its mask
            // there.
            if (s.getItem() instanceof PecaMagoItem peca && peca.getEquipmentSlot() == slot) {
                ResourceLocation tex = peca.texturaEmissiva();
                if (tex == null) continue;
                // The model and grey colour are set up only for the first emissive piece, and stay
                // unset when nothing glows.
                if (modelo == null) {
                    modelo = ModeloRoupaoMago.instancia();
                    // cinza da intensidade, calculado uma vez por render
                    float k = intensidade(entidade, luz, partialTick);
                    cor = FastColor.ARGB32.colorFromFloat(1f, k, k, k);
                }
                ((HumanoidModel) getParentModel()).copyPropertiesTo(modelo);
                modelo.preparar(slot, peca.nivel());
                modelo.renderToBuffer(pose, buffers.getBuffer(TipoBrilho.de(tex)),
                        LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, cor);
            }
        }
    }

    /**
     * Tipo de render aditivo com o shader de olhos, sem cull e com deslocamento
     * de profundidade, um por textura.
     */
    static final class TipoBrilho extends RenderType {
        /**
         * Memoized per texture, so each texture gets exactly one render type, which is then reused
         * on every frame.
         */
        private static final Function<ResourceLocation, RenderType> TIPOS = Util.memoize(tex ->
                RenderType.create("selrivio_brilho_mago",
                        DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                        RenderType.CompositeState.builder()
                                .setShaderState(RENDERTYPE_EYES_SHADER)
                                .setTextureState(new RenderStateShard.TextureStateShard(tex, false, false))
                                .setTransparencyState(ADDITIVE_TRANSPARENCY)
                                .setWriteMaskState(COLOR_WRITE)
                                .setCullState(NO_CULL)
                                .setLayeringState(VIEW_OFFSET_Z_LAYERING)
                                .createCompositeState(false)));

        private TipoBrilho(String nome, VertexFormat formato, VertexFormat.Mode modo,
                           int tamanho, boolean quebra, boolean ordenar,
                           Runnable ligar, Runnable desligar) {
            super(nome, formato, modo, tamanho, quebra, ordenar, ligar, desligar);
        }

        /** tipo em cache para a textura */
        static RenderType de(ResourceLocation textura) {
            return TIPOS.apply(textura);
        }
    }

    /**
     * Intensidade do brilho em [{@link #MINIMO}..1] pela luz de ceu e de bloco
     * do {@code luz} do render ({@link #PESO_LUZ_BLOCO}).
     */
    static float intensidade(LivingEntity e, int luz, float partialTick) {
        float ceu = LightTexture.sky(luz) / 15f;
        float bloco = LightTexture.block(luz) / 15f;
        // a luz do ceu so conta na parte de getSkyDarken acima de 0.2
        float dia = 1f;
        // Outside a client level the sky factor stays 1.
        if (e.level() instanceof ClientLevel cl) {
            dia = Math.max(0f, (cl.getSkyDarken(partialTick) - 0.2f) / 0.8f);
        }
        // Block light is weighted, so a full block light of 15 alone reaches only 0.6 brightness,
        // e.g. intensity 1 - 0.85*0.6 = 0.49.
        float claridade = Math.max(ceu * dia, bloco * PESO_LUZ_BLOCO);
        // Clamped so claridade above 1 still yields MINIMO; full darkness yields 1.
        return 1f - (1f - MINIMO) * Math.min(1f, claridade);
    }
}
