/*
 * Registers two backpack sound events in the selrivio namespace through a deferred register, each
 * built as a variable-range event. The holders cannot be resolved until registrar(IEventBus)
 * attaches the register to the mod event bus.
 */
package com.selrivio;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sons da mochila.
 */
public final class SonsMochila {
	private SonsMochila() {}

	private static final DeferredRegister<SoundEvent> SONS =
			DeferredRegister.create(Registries.SOUND_EVENT, "selrivio");

	public static final DeferredHolder<SoundEvent, SoundEvent> COLETA_CHEIA   = registrar("mochila.coleta_cheia");
	public static final DeferredHolder<SoundEvent, SoundEvent> DESPENSA_SERVE = registrar("mochila.despensa_serve");

	/**
	 * The registry name and the sound id built by SelriVio.id both use the same string.
	 */
	private static DeferredHolder<SoundEvent, SoundEvent> registrar(String nome) {
		return SONS.register(nome, () -> SoundEvent.createVariableRangeEvent(SelriVio.id(nome)));
	}

	/**
	 * Overload by parameter type: this attaches the register, while the String version adds one
	 * entry.
	 */
	public static void registrar(IEventBus bus) {
		SONS.register(bus);
	}
}
