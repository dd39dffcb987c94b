/*
 * Registers one provider for each wing-trail particle type and renders all three with the single
 * Rastro class, which branches on an integer tipo. Provedor stores the sprite set and tipo given
 * at registration and passes both to each new Rastro. The constructor sets lifetime, size and
 * motion by tipo. Each tick then updates the sprite frame, the shared late-life fade and the
 * tipo-specific behaviour, and getQuadSize scales the size over the particle's life.
 */
package com.selrivio;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Render das partículas do rastro do Vôo: uma só classe de partícula
 * ({@link Rastro}) cujo comportamento depende do tipo.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class ParticulasAsasCliente {

    private ParticulasAsasCliente() {
    }

    @SubscribeEvent
    public static void registrar(RegisterParticleProvidersEvent event) {
        // Each type is bound to its tipo constant here, and that constant is the only thing that
        // tells the three behaviours apart.
        event.registerSpriteSet(ParticulasAsas.BRASA.get(), s -> new Provedor(s, Rastro.BRASA));
        event.registerSpriteSet(ParticulasAsas.GOTA.get(), s -> new Provedor(s, Rastro.GOTA));
        event.registerSpriteSet(ParticulasAsas.ASTRAL.get(), s -> new Provedor(s, Rastro.ASTRAL));
    }

    /**
     * Partícula do rastro, adaptada por tipo:
     * <ul>
     * <li><b>Brasa</b>: sobe levemente, cintila, deriva de lado e encolhe.</li>
     * <li><b>Gota</b>: cai com gravidade, encolhe e some no 1º contato com o
     * chão.</li>
     * <li><b>Astral</b>: sem gravidade, cresce de metade ao tamanho máximo nos
     * primeiros 30% da vida e gira.</li>
     * </ul>
     * Todas apagam linearmente nos últimos 40% da vida.
     */
    public static final class Rastro extends TextureSheetParticle {
        /**
         * Plain int codes. The constructor and tick treat any value other than BRASA or GOTA as
         * ASTRAL.
         */
        public static final int BRASA = 0;
        public static final int GOTA = 1;
        public static final int ASTRAL = 2;

        private final int tipo;
        private final SpriteSet sprites;
        /**
         * Random phase in [0, 2π) that keeps ember flicker out of step.
         */
        private final float fase;

        Rastro(ClientLevel nivel, double x, double y, double z,
               double vx, double vy, double vz, SpriteSet sprites, int tipo) {
            // The superclass gets zero velocity and the spawn velocity is then assigned directly,
            // so it is kept exactly as given.
            super(nivel, x, y, z, 0.0, 0.0, 0.0);
            this.tipo = tipo;
            this.sprites = sprites;
            this.fase = random.nextFloat() * Mth.TWO_PI;
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            if (tipo == BRASA) {
                this.lifetime = 16 + random.nextInt(12);
                this.quadSize = 0.10F + random.nextFloat() * 0.05F;
                // Negative gravity lifts the ember slowly.
                this.gravity = -0.02F;
                this.friction = 0.92F;
                this.hasPhysics = false;
            } else if (tipo == GOTA) {
                this.lifetime = 18 + random.nextInt(10);
                this.quadSize = 0.08F + random.nextFloat() * 0.03F;
                // Strong gravity, with physics on so onGround is set on landing.
                this.gravity = 0.55F;
                this.friction = 0.96F;
                this.hasPhysics = true; // detecção de contato
            } else { // ASTRAL
                this.lifetime = 12 + random.nextInt(10);
                this.quadSize = 0.11F + random.nextFloat() * 0.05F;
                this.gravity = 0.0F;
                this.friction = 0.88F;
                this.hasPhysics = false;
                this.roll = random.nextFloat() * Mth.TWO_PI;
                // Matching oRoll keeps the first rendered frame from interpolating from a roll of
                // zero.
                this.oRoll = this.roll;
            }
            // Selects the sprite frame for age 0. tick keeps updating it so the animation spans
            // the lifetime.
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) {
                return;
            }
            setSpriteFromAge(sprites);
            float u = (float) this.age / this.lifetime;
            // fade linear nos últimos 40% da vida
            this.alpha = u > 0.6F ? Mth.clamp((1F - u) / 0.4F, 0F, 1F) : 1F;
            if (tipo == BRASA) {
                // Flicker scales the faded alpha by 0.6 to 1.0. At u = 0.8 the fade gives (1 −
                // 0.8) / 0.4 = 0.5, so alpha lies between 0.3 and 0.5.
                this.alpha *= 0.8F + 0.2F * Mth.sin(this.age * 1.1F + fase);
                // Random horizontal nudges of up to ±0.002 per tick make the ember drift sideways.
                this.xd += (random.nextFloat() - 0.5F) * 0.004F;
                this.zd += (random.nextFloat() - 0.5F) * 0.004F;
            } else if (tipo == GOTA) {
                // onGround comes from the collision move in super.tick, so the drop is removed on
                // its first landing tick.
                if (this.onGround) {
                    this.remove();
                }
            } else {
                // ASTRAL gira
                this.oRoll = this.roll;
                // At 0.18 radians per tick, a full turn takes about 35 ticks.
                this.roll += 0.18F;
            }
        }

        @Override
        public float getQuadSize(float parcial) {
            // Clamped to 0–1 so the partial tick cannot push the size past its end values.
            float u = Mth.clamp(((float) this.age + parcial) / this.lifetime, 0F, 1F);
            // At u = 0.15 an astral quad is 0.5 + 0.5 × 0.5 = 0.75 of full size. From 30% of life
            // onward it stays at full size.
            if (tipo == ASTRAL) {
                // cresce de metade ao tamanho máximo nos primeiros 30%
                return this.quadSize * (u < 0.3F ? 0.5F + (u / 0.3F) * 0.5F : 1F);
            }
            // Embers and drops shrink linearly to 60% of their size by the end of life.
            return this.quadSize * (1F - 0.4F * u);
        }

        @Override
        public int getLightColor(float parcial) {
            // Packs maximum block and sky light, so trails draw at full brightness.
            return 0xF000F0;
        }

        @Override
        public ParticleRenderType getRenderType() {
            // Translucent sheet, so trails blend over the background rather than adding light.
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }

    public static final class Provedor implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final int tipo;

        public Provedor(SpriteSet sprites, int tipo) {
            this.sprites = sprites;
            this.tipo = tipo;
        }

        @Override
        public Particle createParticle(SimpleParticleType opcoes, ClientLevel nivel,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            // Each spawn gets the sprite set and tipo fixed when this provider was registered.
            return new Rastro(nivel, x, y, z, vx, vy, vz, sprites, tipo);
        }
    }
}
