package com.selrivio;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/**
 * Tinge a camada 0 do item de escama com a cor de {@link EscamasDragao#cor};
 * as outras camadas ficam sem tinta.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class EscamasCliente {

    private EscamasCliente() {
    }

    @SubscribeEvent
    public static void registrarCores(RegisterColorHandlersEvent.Item event) {
        // Alpha is forced opaque on layer 0; other layers return white, so they are drawn
        // untinted.
        event.register((stack, camada) -> camada == 0
                        ? 0xFF000000 | EscamasDragao.cor(stack)
                        : 0xFFFFFFFF,
                EscamasDragao.ESCAMA_DRAGAO.get());
    }
}
