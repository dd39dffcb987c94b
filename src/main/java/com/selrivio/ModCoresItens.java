package com.selrivio;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/**
 * Cor do item do terminal sem fio: a camada 1 recebe a cor guardada no stack
 * ({@code TerminalSemFioItem.obterCor}); as demais ficam sem tingimento.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public class ModCoresItens {

    @SubscribeEvent
    public static void registrarCores(RegisterColorHandlersEvent.Item event) {
        // Layer 1 gets the colour from the stack with the alpha byte forced to 0xFF, so a stored
        // colour without alpha still shows opaque. Other layers return opaque white, which leaves
        // them untinted.
        event.register(
                (stack, camada) -> camada == 1 ? 0xFF000000 | TerminalSemFioItem.obterCor(stack) : 0xFFFFFFFF,
                ModItems.TERMINAL_SEM_FIO.get());
    }
}
