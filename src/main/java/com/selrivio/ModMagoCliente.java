/*
 * Sets up the client-side rendering of the mage armour pieces through three events. The geometry
 * of ModeloRoupaoMago is registered first. One item extension then swaps that model in for every
 * piece. Once renderers exist, the model is baked and a CamadaBrilhoMago layer is added to each
 * player skin renderer and to the armor stand renderer.
 */
package com.selrivio;

/**
 * Lado cliente da armadura de mago: a geometria do {@link ModeloRoupaoMago},
 * o modelo usado pelas peças e a camada {@link CamadaBrilhoMago} nos
 * renderizadores humanóides de jogadores e armor stands.
 */
@net.neoforged.fml.common.EventBusSubscriber(modid = "selrivio", value = net.neoforged.api.distmarker.Dist.CLIENT)
public final class ModMagoCliente {

    private ModMagoCliente() {
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void geometria(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ModeloRoupaoMago.CAMADA, ModeloRoupaoMago::criarCamada);
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void extensoes(
            net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent event) {
        // One extension object serves all pieces; ModMago.pecas resolves every deferred item
        // holder, so this event relies on item registration having already finished.
        net.neoforged.neoforge.client.extensions.common.IClientItemExtensions vestido =
                new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
                    @Override
                    public net.minecraft.client.model.HumanoidModel<?> getHumanoidArmorModel(
                            net.minecraft.world.entity.LivingEntity entidade,
                            net.minecraft.world.item.ItemStack stack,
                            net.minecraft.world.entity.EquipmentSlot slot,
                            net.minecraft.client.model.HumanoidModel<?> original) {
                        if (stack.getItem() instanceof PecaMagoItem peca) {
                            var modelo = ModeloRoupaoMago.instancia();
                            modelo.preparar(slot, peca.nivel()); // ajusta o modelo ao slot e ao nível
                            return modelo;
                        }
                        // Any stack that is not a PecaMagoItem keeps the model the game passed in,
                        // unchanged.
                        return original;
                    }
                };
        event.registerItem(vestido, ModMago.pecas().toArray(new net.minecraft.world.item.Item[0]));
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void camadas(net.neoforged.neoforge.client.event.EntityRenderersEvent.AddLayers event) {
        // assar receives the baked entity model set here, the point in this handler where layer
        // definitions registered in geometria can be looked up.
        ModeloRoupaoMago.assar(event.getEntityModels());
        for (net.minecraft.client.resources.PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof
                    net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> vivo) {
                acrescentar(vivo);
            }
        }
        if (event.getRenderer(net.minecraft.world.entity.EntityType.ARMOR_STAND)
                instanceof net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> vivo) {
            acrescentar(vivo);
        }
    }

    /**
     * Raw types let one method accept renderers of any entity and model type; renderers whose
     * model is not a HumanoidModel are skipped without a layer.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void acrescentar(net.minecraft.client.renderer.entity.LivingEntityRenderer r) {
        if (r.getModel() instanceof net.minecraft.client.model.HumanoidModel) {
            r.addLayer(new CamadaBrilhoMago(r));
        }
    }
}
