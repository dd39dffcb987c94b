/*
 * Client-side event subscriber that registers the renderer for the weapon safe block entity and
 * the extra models that renderer uses.
 */
package com.selrivio;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class ArsenalCofresCliente {

    private ArsenalCofresCliente() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw cast lets the registered type be paired with the renderer constructor despite
        // its wildcard type.
        event.registerBlockEntityRenderer((BlockEntityType) ModArsenal.COFRE_ARMAS_BE.get(), CofreArmasRenderer::new);
    }

    @SubscribeEvent
    public static void pecas(ModelEvent.RegisterAdditional event) {
        // Handled by the renderer, so it lists the additional models it needs in one place.
        CofreArmasRenderer.registrarPecas(event);
    }
}
