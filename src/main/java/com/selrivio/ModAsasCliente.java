package com.selrivio;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;

/**
 * Cliente: acrescenta a {@link CamadaAsasDraconicas} aos renderers com modelo
 * humanoide e troca a capa dos jogadores pela {@link CapaSemAsas}, que some
 * quando há asas.
 */
@net.neoforged.fml.common.EventBusSubscriber(
        modid = "selrivio",
        value = net.neoforged.api.distmarker.Dist.CLIENT)
public final class ModAsasCliente {

    private ModAsasCliente() {}

    @net.neoforged.bus.api.SubscribeEvent
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void camadas(net.neoforged.neoforge.client.event.EntityRenderersEvent.AddLayers ev) {
        // Jogadores: camada das asas e capa trocada.
        for (var modelo : ev.getSkins()) {
            // Player renderers come from getSkins, not getEntityTypes, so they need this separate
            // loop to get the layer.
            var r = ev.getSkin(modelo);
            if (r instanceof LivingEntityRenderer vivo) {
                acrescentar(vivo);
                trocarCapa(vivo);
            }
        }
        // Demais entidades vivas: só a camada, se o modelo for humanoide.
        for (var tipo : ev.getEntityTypes()) {
            var r = ev.getRenderer(tipo);
            if (r instanceof LivingEntityRenderer vivo) {
                acrescentar(vivo);
            }
        }
    }

    private static void acrescentar(LivingEntityRenderer vivo) {
        // The wing layer is added only when the model is humanoid at the time the event fires.
        if (vivo.getModel() instanceof net.minecraft.client.model.HumanoidModel) {
            vivo.addLayer(new CamadaAsasDraconicas<>(vivo));
        }
    }

    /** Troca cada {@link CapeLayer} da lista privada {@code layers} do
     *  renderer pela {@link CapaSemAsas}. */
    @SuppressWarnings("unchecked")
    private static void trocarCapa(LivingEntityRenderer vivo) {
        try {
            // layers is private, so it is read by reflection; setting entries in place changes the
            // renderer's own list.
            var camadas = (java.util.List<net.minecraft.client.renderer.entity.layers.RenderLayer>)
                    net.neoforged.fml.util.ObfuscationReflectionHelper.getPrivateValue(
                            LivingEntityRenderer.class, vivo, "layers");
            if (camadas == null) {
                return;
            }
            for (int i = 0; i < camadas.size(); i++) {
                // An exact class match replaces only the vanilla cape, leaving subclasses,
                // including CapaSemAsas itself, alone.
                if (camadas.get(i).getClass() == CapeLayer.class) {
                    // Replacing at the same index keeps the cape in its original draw order among
                    // the other layers.
                    camadas.set(i, new CapaSemAsas(vivo));
                }
            }
        } catch (RuntimeException ex) {
            // Sem a troca a capa continua visível; só registra o aviso.
            SelriVio.LOGGER.warn(
                    "Asas Dracônicas: não deu para esconder a capa com as asas ({})",
                    ex.toString());
        }
    }

    /** Capa que não é desenhada quando o jogador tem asas. */
    static final class CapaSemAsas extends CapeLayer {

        CapaSemAsas(net.minecraft.client.renderer.entity.RenderLayerParent<
                        net.minecraft.client.player.AbstractClientPlayer,
                        net.minecraft.client.model.PlayerModel<
                                net.minecraft.client.player.AbstractClientPlayer>>
                        pai) {
            super(pai);
        }

        @Override
        public void render(
                com.mojang.blaze3d.vertex.PoseStack pilha,
                net.minecraft.client.renderer.MultiBufferSource buffers,
                int luz,
                net.minecraft.client.player.AbstractClientPlayer jogador,
                float membro, float membroQtd, float parcial, float idade,
                float yawCabeca, float pitch) {
            // Checked every frame, so the cape reappears as soon as the wings are taken off.
            if (ModAsas.temAsas(jogador)) {
                return;
            }
            super.render(pilha, buffers, luz, jogador, membro, membroQtd,
                    parcial, idade, yawCabeca, pitch);
        }
    }
}
