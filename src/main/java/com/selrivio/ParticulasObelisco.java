/*
 * Registers three spark particle types under the "selrivio" namespace through one deferred
 * register, and picks one of them from two flags. The holders resolve only after registrar has
 * attached the register to an event bus.
 */
package com.selrivio;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Faíscas do Obelisco: fogux, aguix ou violeta (ambos). */
public final class ParticulasObelisco {

    public static final DeferredRegister<ParticleType<?>> PARTICULAS =
        DeferredRegister.create(Registries.PARTICLE_TYPE, "selrivio");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FAISCA_FOGUX =
        PARTICULAS.register("obelisco_faisca_fogux", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FAISCA_AGUIX =
        PARTICULAS.register("obelisco_faisca_aguix", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FAISCA_VIOLETA =
        PARTICULAS.register("obelisco_faisca_violeta", () -> new SimpleParticleType(false));

    private ParticulasObelisco() {}

    /**
     * Both flags give violet and aguix alone gives aguix. Fogux alone and neither flag both fall
     * through to fogux, so faisca(false, false) returns FAISCA_FOGUX.
     */
    public static SimpleParticleType faisca(boolean fogux, boolean aguix) {
        return fogux && aguix ? FAISCA_VIOLETA.get() : aguix ? FAISCA_AGUIX.get() : FAISCA_FOGUX.get();
    }

    /**
     * Run this during mod setup with the mod event bus. Until then the holders are unbound, so
     * get(), and therefore faisca, cannot return a particle type.
     */
    public static void registrar(IEventBus bus) {
        PARTICULAS.register(bus);
    }
}
