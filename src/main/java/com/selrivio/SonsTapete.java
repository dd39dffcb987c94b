/*
 * Declares five teleport-carpet sound events under "tapete." in the selrivio namespace, created
 * lazily as variable-range events. They become usable after registrar(IEventBus) attaches SONS to
 * the bus.
 */
package com.selrivio;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sons do tapete de teleporte. Registrados sem volume nem pitch fixos:
 * esses valores são decididos onde o som toca.
 */
public final class SonsTapete {
	private SonsTapete() {}

	/**
	 * Same namespace as the other sound registers, so entry names must stay distinct across them.
	 */
	public static final DeferredRegister<SoundEvent> SONS =
			DeferredRegister.create(Registries.SOUND_EVENT, "selrivio");

	public static final DeferredHolder<SoundEvent, SoundEvent> PARTIDA = som("tapete.partida");
	public static final DeferredHolder<SoundEvent, SoundEvent> CHEGADA = som("tapete.chegada");
	public static final DeferredHolder<SoundEvent, SoundEvent> SALTO   = som("tapete.salto");
	public static final DeferredHolder<SoundEvent, SoundEvent> PRONTO  = som("tapete.pronto");
	public static final DeferredHolder<SoundEvent, SoundEvent> NEGADO  = som("tapete.negado");

	private static DeferredHolder<SoundEvent, SoundEvent> som(String nome) {
		return SONS.register(nome, () -> SoundEvent.createVariableRangeEvent(SelriVio.id(nome)));
	}

	public static void registrar(IEventBus bus) {
		SONS.register(bus);
	}
}
