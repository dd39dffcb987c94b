package com.selrivio;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Partículas do Vôo — um tipo simples por espécie de asa, registrado por
 * {@code DeferredRegister}.
 */
public final class ParticulasAsas {

    private ParticulasAsas() {
    }

    /**
     * Particle types register under namespace "selrivio"; the asa_* names must match the client
     * particle definitions.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICULAS =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "selrivio");

    /** Brasa da asa — sobe e cintila. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BRASA =
            PARTICULAS.register("asa_brasa", () -> new SimpleParticleType(false));

    /** Gota da asa — cai e some ao tocar o chão. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GOTA =
            PARTICULAS.register("asa_gota", () -> new SimpleParticleType(false));

    /** Rastro astral — gira, cresce e some. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ASTRAL =
            PARTICULAS.register("asa_astral", () -> new SimpleParticleType(false));

    /**
     * Must be called on the mod event bus during construction, or the DeferredHolder get() calls
     * fail.
     */
    public static void registrar(IEventBus bus) {
        PARTICULAS.register(bus);
    }
}
