package com.selrivio;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

/**
 * Eventos do cliente do obelisco: preparo antes de cada quadro e limpeza ao
 * sair do servidor.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class EventosObeliscoCliente {

    private EventosObeliscoCliente() {}

    @SubscribeEvent
    public static void antesDoQuadro(RenderFrameEvent.Pre e) {
        // Runs before every rendered frame, not once per tick.
        ObeliscoCliente.antesDoQuadro(Minecraft.getInstance());
    }

    /** Saiu do servidor: esvazia o cache do cliente e o estado do obelisco. */
    @SubscribeEvent
    public static void aoSair(ClientPlayerNetworkEvent.LoggingOut e) {
        // The client cache is static too and would otherwise keep entries from the server just
        // left.
        ObeliscoNucleoBlockEntity.CLIENTE.clear();
        ObeliscoCliente.limpar();
    }
}
