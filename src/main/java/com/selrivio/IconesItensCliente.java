package com.selrivio;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/**
 * Os modelos de ITEM que dependem de dados do item, só no cliente.
 *
 * Conjuntos válidos:
 * - {@code modo_visao} do Capacete: 0 a 3.
 * - {@code exausto} da Mochila do Dragão: 1 quando exausta, senão 0.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class IconesItensCliente {
    /**
     * Holds only static event handlers and is never instantiated.
     */
    private IconesItensCliente() {}

    public static final ResourceLocation MODO_VISAO = SelriVio.id("modo_visao");
    public static final ResourceLocation EXAUSTO = SelriVio.id("exausto");

    @SubscribeEvent
    public static void configurar(FMLClientSetupEvent event) {
        // Item property registration goes through enqueueWork so it runs on the main thread rather
        // than in parallel setup.
        event.enqueueWork(() -> {
            // floorMod keeps the value in 0..3 even for a negative or larger stored mode, e.g. 5
            // reads as 1 and -1 reads as 3.
            ItemProperties.register(ModItems.CAPACETE_ASTRAL.get(), MODO_VISAO,
                    (stack, level, entidade, semente) ->
                            (float) Math.floorMod(DadosItem.ler(stack).getInt("ModoVisao"), 4));
            ItemProperties.register(ModItems.MOCHILA_DRAGAO.get(), EXAUSTO,
                    (stack, level, entidade, semente) -> MochilaDragaoItem.exausto(stack) ? 1.0F : 0.0F);
        });
    }

    /**
     * Pinta a camada 1 da Mochila do Dragão com a primeira das suas cores; as
     * outras camadas ficam sem tinta.
     */
    @SubscribeEvent
    public static void registrarCores(RegisterColorHandlersEvent.Item event) {
        // Forces full alpha and keeps only the RGB bits of the first colour; -1 means opaque
        // white, so other layers keep their texture colours.
        event.register((stack, camada) ->
                        camada == 1 ? 0xFF000000 | (MochilaDragaoItem.cores(stack)[0] & 0xFFFFFF) : -1,
                ModItems.MOCHILA_DRAGAO.get());
    }
}
