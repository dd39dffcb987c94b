/*
 * Declares nine obelisk sound events in the selrivio namespace through a deferred register. Each
 * holder name starts with "obelisco." and the same string becomes the sound id through
 * SelriVio.id. The events are variable-range, so hearing distance follows the volume given at play
 * time. None resolves until registrar(IEventBus) attaches SONS to the bus.
 */
package com.selrivio;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sons do obelisco. Registrados sem volume nem pitch fixos: esses valores
 * são decididos onde o som toca.
 */
public final class SonsObelisco {
	private SonsObelisco() {}

	/**
	 * Public, unlike the backpack register. It shares the selrivio namespace with the other sound
	 * registers, so names must not repeat across them.
	 */
	public static final DeferredRegister<SoundEvent> SONS =
			DeferredRegister.create(Registries.SOUND_EVENT, "selrivio");

	public static final DeferredHolder<SoundEvent, SoundEvent> ATIVAR             = som("obelisco.ativar");
	public static final DeferredHolder<SoundEvent, SoundEvent> RESSOAR            = som("obelisco.ressoar");
	public static final DeferredHolder<SoundEvent, SoundEvent> DESATIVAR          = som("obelisco.desativar");
	public static final DeferredHolder<SoundEvent, SoundEvent> ZUMBIDO            = som("obelisco.zumbido");
	public static final DeferredHolder<SoundEvent, SoundEvent> FAGULHA            = som("obelisco.fagulha");
	public static final DeferredHolder<SoundEvent, SoundEvent> FAGULHA_IMPACTO    = som("obelisco.fagulha_impacto");
	public static final DeferredHolder<SoundEvent, SoundEvent> BARREIRA           = som("obelisco.barreira");
	public static final DeferredHolder<SoundEvent, SoundEvent> BORDA              = som("obelisco.borda");
	public static final DeferredHolder<SoundEvent, SoundEvent> CORACAO            = som("obelisco.coracao");

	/**
	 * The supplier runs only when the registry fires, not when the static field is initialised.
	 */
	private static DeferredHolder<SoundEvent, SoundEvent> som(String nome) {
		return SONS.register(nome, () -> SoundEvent.createVariableRangeEvent(SelriVio.id(nome)));
	}

	public static void registrar(IEventBus bus) {
		SONS.register(bus);
	}
}
