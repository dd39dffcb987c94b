package com.selrivio;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registro das partículas do mod.
 */
public final class ModParticulas {

    /**
     * Holder of static registrations only; never instantiated.
     */
    private ModParticulas() {}

    /**
     * All particle types live under the "selrivio" namespace; this register must be attached to
     * the mod bus through register().
     */
    public static final DeferredRegister<ParticleType<?>> PARTICULAS =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "selrivio");

    /** Partícula "zzz". */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ZZZ =
            PARTICULAS.register("zzz", () -> new SimpleParticleType(false));

    /** Partícula de aura: bolhas. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AURA_BOLHA =
            PARTICULAS.register("aura_bolha", () -> new SimpleParticleType(false));

    /** Partícula de aura: gotas. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AURA_GOTA =
            PARTICULAS.register("aura_gota", () -> new SimpleParticleType(false));

    /** Partícula de aura: brasas. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AURA_BRASA =
            PARTICULAS.register("aura_brasa", () -> new SimpleParticleType(false));

    /**
     * Must be called with the mod event bus during construction, or none of the particles below
     * exist.
     */
    public static void register(final IEventBus bus) {
        PARTICULAS.register(bus);
    }
}
