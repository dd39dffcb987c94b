package com.selrivio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Partículas do arsenal: um tipo + cor RGB e tamanho por instância. A cor viaja pela rede via
 * StreamCodec, então cada partícula pode ter a sua cor.
 */
public final class ParticulasArsenal {

    private ParticulasArsenal() {}

    /**
     * Every type must be registered on the mod bus through registrar before the holders below are
     * read.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICULAS =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "selrivio");

    public static final DeferredHolder<ParticleType<?>, Tipo> FAISCA =
            PARTICULAS.register("arsenal_faisca", Tipo::new);
    public static final DeferredHolder<ParticleType<?>, Tipo> BRASA =
            PARTICULAS.register("arsenal_brasa", Tipo::new);
    public static final DeferredHolder<ParticleType<?>, Tipo> GOTA =
            PARTICULAS.register("arsenal_gota", Tipo::new);
    public static final DeferredHolder<ParticleType<?>, Tipo> VAPOR =
            PARTICULAS.register("arsenal_vapor", Tipo::new);
    public static final DeferredHolder<ParticleType<?>, Tipo> RUNA =
            PARTICULAS.register("arsenal_runa", Tipo::new);

    /** Registra o DeferredRegister no bus do mod. */
    public static void registrar(IEventBus bus) {
        PARTICULAS.register(bus);
    }

    /** Opções de partícula: o tipo + cor RGB + tamanho. */
    public record Opcoes(Tipo tipo, int cor, float tamanho) implements ParticleOptions {
        @Override
        public ParticleType<?> getType() {
            return tipo;
        }
    }

    /** Tipo parametrizado pela cor RGB (0xRRGGBB) e pelo tamanho. */
    public static final class Tipo extends ParticleType<Opcoes> {

        /**
         * Each Tipo builds its own codecs because the Opcoes they decode must point back to this
         * instance; the type is never serialized, only cor and tamanho.
         */
        private final MapCodec<Opcoes> codec = RecordCodecBuilder.mapCodec(instancia -> instancia.group(
                        Codec.INT.fieldOf("cor").forGetter(Opcoes::cor),
                        Codec.FLOAT.optionalFieldOf("tamanho", 1.0F).forGetter(Opcoes::tamanho))
                .apply(instancia, (cor, tamanho) -> new Opcoes(this, cor, tamanho)));

        /**
         * The network format is always cor then tamanho, both fixed width; the order must match on
         * both sides.
         */
        private final StreamCodec<RegistryFriendlyByteBuf, Opcoes> rede = StreamCodec.composite(
                ByteBufCodecs.INT, Opcoes::cor,
                ByteBufCodecs.FLOAT, Opcoes::tamanho,
                (cor, tamanho) -> new Opcoes(this, cor, tamanho));

        public Tipo() {
            // Passing false means these particles do not ignore the client's particle-amount
            // limit.
            super(false);
        }

        @Override
        public MapCodec<Opcoes> codec() {
            return codec;
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, Opcoes> streamCodec() {
            return rede;
        }

        public Opcoes de(int cor, float tamanho) {
            // The mask drops the alpha byte, leaving only 0xRRGGBB; the codecs do not mask, so
            // decoded values keep what was sent.
            return new Opcoes(this, cor & 0xFFFFFF, tamanho);
        }
    }

    // --- Fábricas prontas (cor RGB 0xRRGGBB) ---

    public static Opcoes faisca(int cor, float tam) {
        return FAISCA.get().de(cor, tam);
    }

    public static Opcoes brasa(int cor, float tam) {
        return BRASA.get().de(cor, tam);
    }

    public static Opcoes gota(int cor, float tam) {
        return GOTA.get().de(cor, tam);
    }

    public static Opcoes vapor(int cor, float tam) {
        return VAPOR.get().de(cor, tam);
    }

    public static Opcoes runa(int cor, float tam) {
        return RUNA.get().de(cor, tam);
    }

    /** A partícula de um elemento: FOGUX solta brasa, AGUIX pinga (gota), VAPORIS solta vapor
     *  esbranquiçado e o resto grava runa; a cor segue a paleta do elemento. */
    public static Opcoes doElemento(ArsenalLogica.Elemento elemento, float tam) {
        // Index 1 of the element palette is used; VAPORIS ignores it and always uses a fixed
        // off-white.
        int cor = ArsenalVisualLogica.paleta(elemento)[1];
        return switch (elemento) {
            case FOGUX -> brasa(cor, tam);
            case AGUIX -> gota(cor, tam);
            case VAPORIS -> vapor(0xE8EEF4, tam);
            default -> runa(cor, tam);
        };
    }
}
