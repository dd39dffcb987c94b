/*
 * Holds the mod's deferred register of item data component types in the selrivio namespace. Other
 * classes, such as ModCristais for CARGA_CRISTAL, register their components through COMPONENTES.
 * register must attach it to the mod bus before any of these holders can be resolved.
 */
package com.selrivio;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
    /**
     * Shared by other classes, whose components only exist once register(bus) has run.
     */
    public static final DeferredRegister.DataComponents COMPONENTES =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "selrivio");

    // Configuração da interface guardada no stack; persistente e sincronizada com o cliente.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<net.minecraft.world.item.component.CustomData>> CONFIG_INTERFACE =
            COMPONENTES.registerComponentType("config_interface", b ->
                    b.persistent(net.minecraft.world.item.component.CustomData.CODEC).networkSynchronized(
                            net.minecraft.world.item.component.CustomData.STREAM_CODEC));

    public static void register(IEventBus bus) {
        COMPONENTES.register(bus);
    }
}
