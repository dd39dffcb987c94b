/*
 * Sets up a deferred register of particle types in the selrivio namespace holding one simple type,
 * tapete_estrela, which the carpet client code uses. registrar must receive the mod event bus so
 * the entry actually gets registered.
 */
package com.selrivio;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Partículas do tapete. */
public final class ParticulasTapete {

    private ParticulasTapete() {}

    /**
     * Everything here uses the "selrivio" namespace.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICULAS =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "selrivio");

    /** Estrelinha do tapete. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ESTRELA =
            PARTICULAS.register("tapete_estrela", () -> new SimpleParticleType(false));

    /**
     * Attaches the deferred register to the given bus; until this is called, ESTRELA cannot be
     * resolved.
     */
    public static void registrar(IEventBus bus) {
        PARTICULAS.register(bus);
    }
}
