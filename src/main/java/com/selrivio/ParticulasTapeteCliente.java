/*
 * Registers, on the client, the provider for the carpet star particle; the provider creates an
 * Estrela at the given position and velocity. Each Estrela chooses cyan or gold at birth. Then
 * each tick it uses the fraction of life elapsed to pick a sprite image and an opacity: it fades
 * in, holds, and fades out.
 */
package com.selrivio;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/** Cliente: registra o provedor da estrela do tapete. */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class ParticulasTapeteCliente {

    private ParticulasTapeteCliente() {}

    @SubscribeEvent
    public static void registrar(RegisterParticleProvidersEvent evento) {
        // Provedor::new fits the factory shape that receives the type's sprite set.
        evento.registerSpriteSet(ParticulasTapete.ESTRELA.get(), Provedor::new);
    }

    /**
     * Estrelinha do tapete: acende, brilha em ciano ou dourado e apaga devagar.
     */
    public static final class Estrela extends ParticulasCliente.ParticulaAstra {

        private final SpriteSet sprites;

        Estrela(ClientLevel nivel, double x, double y, double z,
                double vx, double vy, double vz, SpriteSet sprites) {
            super(nivel, x, y, z, sprites);
            this.sprites = sprites;
            this.camada = ParticulasCliente.TRANSLUCIDA; // desenhada na camada translúcida
            this.aceso = true;
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            // Lives 22 to 35 ticks, much longer than an obelisk spark.
            this.lifetime = 22 + random.nextInt(14);
            this.quadSize = 0.07f + random.nextFloat() * 0.04f;
            this.gravity = 0f;        // sem gravidade
            this.friction = 0.94f;
            this.hasPhysics = false;
            this.alpha = 0f;          // nasce invisível; o tick() acende
            // About 65% of stars are cyan and the rest gold; the colour stays fixed for the star's
            // whole life.
            if (random.nextFloat() < 0.65f) this.setColor(0.55f, 0.92f, 1f); // ciano estelar
            else this.setColor(1f, 0.86f, 0.45f);                            // ouro
            // Starts on the first image; the tick logic takes over sprite choice from then on.
            this.setSprite(sprites.get(0, 2));
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) return;
            // Share of life elapsed; for example, age 10 of 30 gives about 0.33.
            float t = (float) this.age / this.lifetime;
            // frame 0 ao nascer, 2 no meio da vida, 1 ao apagar
            int frame = t < 0.25f ? 0 : (t < 0.75f ? 2 : 1);
            // get(frame, 2) selects by the fraction frame/2 of the sprite list, so frame 0 is the
            // first image and frame 2 the last.
            this.setSprite(this.sprites.get(frame, 2));
            // alfa: nasce em rampa rápida, mantém e some nos últimos 40% da vida
            this.alpha = t < 0.3f ? t / 0.3f
                    : (t > 0.6f ? Mth.clamp((1f - t) / 0.4f, 0f, 1f) : 1f);
        }
    }

    /**
     * Keeps the star's sprite set and builds an Estrela for each spawn; the particle type argument
     * is not used.
     */
    public static final class Provedor implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provedor(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType t, ClientLevel nivel,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new Estrela(nivel, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
