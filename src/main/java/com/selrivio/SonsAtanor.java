/*
 * Registers block sound events in the "selrivio" namespace and plays them at a block position.
 * Most sounds come in pairs: a base sound and a companion registered under the base name plus
 * ".camada", while INSTAVEL has no companion. tocar plays a base sound and, when given, its
 * companion together, and only on the server.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

public final class SonsAtanor {

    private SonsAtanor() {}

    public static final DeferredRegister<SoundEvent> SONS = DeferredRegister.create(Registries.SOUND_EVENT, "selrivio");

    // --- Camada Base ---
    public static final DeferredHolder<SoundEvent, SoundEvent> FOGUX = som("atanor.fogux");
    /**
     * Companion names add ".camada" after a dot, so this holder's path is atanor.fogux.camada.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FOGUX_CAMADA = som("atanor.fogux.camada");
    
    public static final DeferredHolder<SoundEvent, SoundEvent> AGUIX = som("atanor.aguix");
    public static final DeferredHolder<SoundEvent, SoundEvent> AGUIX_CAMADA = som("atanor.aguix.camada");
    
    public static final DeferredHolder<SoundEvent, SoundEvent> SAL = som("atanor.sal");
    public static final DeferredHolder<SoundEvent, SoundEvent> SAL_CAMADA = som("atanor.sal.camada");
    
    public static final DeferredHolder<SoundEvent, SoundEvent> ENXOFRE = som("atanor.enxofre");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENXOFRE_CAMADA = som("atanor.enxofre.camada");
    
    public static final DeferredHolder<SoundEvent, SoundEvent> MERCURIO = som("atanor.mercurio");
    public static final DeferredHolder<SoundEvent, SoundEvent> MERCURIO_CAMADA = som("atanor.mercurio.camada");

    // --- Camada de Evento (Crítico, Runa, Runa Perdida, Ressonância, Instável) ---
    public static final DeferredHolder<SoundEvent, SoundEvent> CRITICO = som("atanor.critico");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRITICO_CAMADA = som("atanor.critico.camada");
    
    public static final DeferredHolder<SoundEvent, SoundEvent> RUNA = som("atanor.runa");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUNA_CAMADA = som("atanor.runa.camada");
    
    public static final DeferredHolder<SoundEvent, SoundEvent> RUNA_PERDIDA = som("atanor.runa_perdida");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUNA_PERDIDA_CAMADA = som("atanor.runa_perdida.camada");
    
    public static final DeferredHolder<SoundEvent, SoundEvent> RESSONANCIA = som("atanor.ressonancia");
    public static final DeferredHolder<SoundEvent, SoundEvent> RESSONANCIA_CAMADA = som("atanor.ressonancia.camada");
    
    /**
     * Registered without a companion layer.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> INSTAVEL = som("atanor.instavel");

    private static DeferredHolder<SoundEvent, SoundEvent> som(String nome) {
        // Registration is deferred; the supplier creates a variable-range event whose id comes
        // from the same name as the registry entry.
        return SONS.register(nome,
                () -> SoundEvent.createVariableRangeEvent(SelriVio.id(nome)));
    }

    /**
     * Toca o som no servidor e, se houver, a camada junto.
     */
    public static void tocar(Level level, BlockPos pos, DeferredHolder<SoundEvent, SoundEvent> som, @Nullable DeferredHolder<SoundEvent, SoundEvent> camada, float volume, float tom) {
        // Returns early on the client, so only the server triggers the sound and a client-side
        // call does nothing.
        if (level.isClientSide) return;
        // Unlike SonsArsenal.tocar, no pitch variation is applied and the BLOCKS category is used;
        // base and companion share the given volume and pitch at the same block position.
        level.playSound(null, pos, som.get(), SoundSource.BLOCKS, volume, tom);
        // A null camada plays only the base sound.
        if (camada != null) {
            level.playSound(null, pos, camada.get(), SoundSource.BLOCKS, volume, tom);
        }
    }

    public static void registrar(IEventBus barramento) {
        // Must be called with the mod event bus so the holders above become resolvable.
        SONS.register(barramento);
    }
}
