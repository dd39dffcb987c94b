/*
 * Declares two ticket types in the "selrivio" namespace through one deferred register; both are
 * built with identical arguments and differ only in registry name. The holders resolve only after
 * register attaches the deferred register to the mod event bus.
 */
package com.selrivio;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.TicketType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModTickets {

    private ModTickets() {}

    public static final DeferredRegister<TicketType> TICKETS =
            DeferredRegister.create(Registries.TICKET_TYPE, "selrivio");

    /** Flags comuns aos tickets do mod. */
    private static final int FLAGS = 22;

    /** Ticket de chunk-loading da rede. */
    public static final DeferredHolder<TicketType, TicketType> REDE = TICKETS.register(
            "rede_astra",
            () -> new TicketType(300L, FLAGS));

    /** Ticket de chunk-loading de máquinas. */
    public static final DeferredHolder<TicketType, TicketType> MAQUINAS = TICKETS.register(
            "maquinas",
            () -> new TicketType(300L, FLAGS));

    /**
     * Call once with the mod event bus; until then, REDE and MAQUINAS hold no value.
     */
    public static void register(IEventBus bus) {
        TICKETS.register(bus);
    }
}
