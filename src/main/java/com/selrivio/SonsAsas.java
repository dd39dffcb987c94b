package com.selrivio;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sons das asas.
 */
public final class SonsAsas {

    private SonsAsas() {}

    /**
     * Shares the "selrivio" namespace with the other sound registers, so sound names must not
     * repeat between these classes.
     */
    public static final DeferredRegister<SoundEvent> SONS =
            DeferredRegister.create(Registries.SOUND_EVENT, "selrivio");

    /** Batida de asas. */
    public static final DeferredHolder<SoundEvent, SoundEvent> BATER =
            som("asas.bater");
    /** Abrir as asas. */
    public static final DeferredHolder<SoundEvent, SoundEvent> ABRIR =
            som("asas.abrir");
    /** Fechar as asas. */
    public static final DeferredHolder<SoundEvent, SoundEvent> FECHAR =
            som("asas.fechar");
    /** Turbo genérico. */
    public static final DeferredHolder<SoundEvent, SoundEvent> TURBO =
            som("asas.turbo");
    /** Turbo por polaridade: fogux. */
    public static final DeferredHolder<SoundEvent, SoundEvent> TURBO_FOGUX =
            som("asas.turbo_fogux");
    /** Turbo por polaridade: aguix. */
    public static final DeferredHolder<SoundEvent, SoundEvent> TURBO_AGUIX =
            som("asas.turbo_aguix");
    /** Turbo por polaridade: astral. */
    public static final DeferredHolder<SoundEvent, SoundEvent> TURBO_ASTRAL =
            som("asas.turbo_astral");
    /** Vento no voo. */
    public static final DeferredHolder<SoundEvent, SoundEvent> VENTO =
            som("asas.vento");

    /**
     * The registry path and the SoundEvent id come from the same name, so they always match.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> som(String nome) {
        return SONS.register(nome,
                () -> SoundEvent.createVariableRangeEvent(SelriVio.id(nome)));
    }

    /**
     * Must be called with the mod event bus while the mod is being built, or these holders stay
     * empty.
     */
    public static void registrar(IEventBus bus) {
        SONS.register(bus);
    }
}
