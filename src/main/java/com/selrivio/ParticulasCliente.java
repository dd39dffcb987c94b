package com.selrivio;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Registra os providers das partículas do mod no cliente: o "Z" e as três auras do Roupão do Mago.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class ParticulasCliente {

    private ParticulasCliente() { }

    @SubscribeEvent
    public static void registrar(RegisterParticleProvidersEvent evento) {
        evento.registerSpriteSet(ModParticulas.ZZZ.get(), Zzz.Provider::new);
        // Cada aura compartilha uma classe; o índice abaixo diz qual cor/comportamento usar.
        evento.registerSpriteSet(ModParticulas.AURA_BOLHA.get(), sprites -> new AuraMago.Provider(sprites, AuraMago.BOLHA));
        evento.registerSpriteSet(ModParticulas.AURA_GOTA.get(), sprites -> new AuraMago.Provider(sprites, AuraMago.GOTA));
        evento.registerSpriteSet(ModParticulas.AURA_BRASA.get(), sprites -> new AuraMago.Provider(sprites, AuraMago.BRASA));
    }

    /** Partícula de aura do Roupão do Mago: bolha flutuante, gota que cai ou brasa que sobe. */
    public static final class AuraMago extends TextureSheetParticle {

        public static final int BOLHA = 0;
        public static final int GOTA = 1;
        public static final int BRASA = 2;

        private final int tipo;
        private final float fase;

        AuraMago(ClientLevel nivel, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int tipo) {
            // The base constructor gets zero velocity so its random jitter is discarded; the
            // caller's vx/vy/vz are applied unchanged a few lines below.
            super(nivel, x, y, z, 0.0, 0.0, 0.0);
            this.tipo = tipo;
            this.fase = random.nextFloat() * Mth.TWO_PI;
            this.pickSprite(sprites);
            // Only the drop collides with blocks, which is what lets tick() remove it on landing;
            // bubble and ember pass through.
            this.hasPhysics = tipo == GOTA;
            this.friction = 0.96F;
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;

            // Any tipo other than BOLHA or GOTA falls into the ember branch, so an unknown index
            // behaves as BRASA.
            if (tipo == BOLHA) {
                this.lifetime = 22 + random.nextInt(16);
                this.quadSize = 0.06F + random.nextFloat() * 0.03F;
                // Negative gravity makes bubbles and embers drift upward; the drop's positive
                // value pulls it down.
                this.gravity = -0.004F;
                // Ciano claro.
                setColor(0.62F, 0.93F, 1.0F);
            } else if (tipo == GOTA) {
                this.lifetime = 18 + random.nextInt(10);
                this.quadSize = 0.065F + random.nextFloat() * 0.02F;
                this.gravity = 0.3F;
                // Azul de água.
                setColor(0.36F, 0.78F, 1.0F);
            } else {
                this.lifetime = 24 + random.nextInt(20);
                this.quadSize = 0.07F + random.nextFloat() * 0.04F;
                this.gravity = -0.003F;
                // Laranja quente, com variação no verde.
                setColor(1.0F, 0.55F + random.nextFloat() * 0.15F, 0.18F);
            }
            // Starts invisible so the first frame does not pop in; tick() ramps alpha up from the
            // first tick.
            this.alpha = 0.0F;
        }

        @Override
        public void tick() {
            super.tick();
            // super.tick() may have removed the particle on reaching lifetime; touching it further
            // would be wasted work.
            if (this.removed) {
                return;
            }
            float u = (float) this.age / this.lifetime;
            // Envelope: surge rápido, some no fim.
            this.alpha = u < 0.15F ? u / 0.15F : (u > 0.65F ? Mth.clamp((1.0F - u) / 0.35F, 0.0F, 1.0F) : 1.0F);
            if (tipo == BOLHA) {
                // Balanço suave na horizontal.
                float vai = Mth.sin(this.age * 0.35F + this.fase) * 0.004F;
                this.xd += vai;
                // Opposite signs push the bubble along the diagonal, one axis gaining what the
                // other loses.
                this.zd -= vai;
            } else if (tipo == BRASA) {
                float u01 = (float) this.age / (float) this.lifetime;
                // Esfria ao longo da vida: verde e azul descem.
                this.gCol = Mth.lerp(u01, 0.6F, 0.22F);
                this.bCol = Mth.lerp(u01, 0.18F, 0.08F);
                // Cintila.
                this.alpha *= 0.75F + 0.25F * Mth.sin(this.age * 0.9F + this.fase);
                this.xd += (random.nextFloat() - 0.5F) * 0.003F;
                this.zd += (random.nextFloat() - 0.5F) * 0.003F;
            } else if (this.onGround) {
                this.remove();
            }
        }

        @Override
        public int getLightColor(float parcial) {
            // Full brightness keeps the aura lit the same in darkness and sunlight.
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        public static final class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;
            /**
             * Fixed per registered particle type; the createParticle parameter of the same name is
             * the particle type, not this index.
             */
            private final int tipo;

            public Provider(SpriteSet sprites, int tipo) {
                this.sprites = sprites;
                this.tipo = tipo;
            }

            @Override
            public Particle createParticle(SimpleParticleType tipo, ClientLevel nivel, double x, double y, double z,
                    double vx, double vy, double vz) {
                return new AuraMago(nivel, x, y, z, vx, vy, vz, sprites, this.tipo);
            }
        }
    }

    /** Partícula "Z": sobe devagar, ondulando de lado, e cresce enquanto some. */
    public static final class Zzz extends TextureSheetParticle {

        private final SpriteSet sprites;
        private final float fase;
        private final double derivaX;
        private final double derivaZ;
        private final double ladoX;
        private final double ladoZ;

        /**
         * vx and vz set the drift direction; their length is kept only through the 0.6 scaling in
         * tick().
         */
        Zzz(ClientLevel nivel, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
            super(nivel, x, y, z, 0.0, 0.0, 0.0);
            this.sprites = sprites;
            this.derivaX = vx;
            this.derivaZ = vz;
            // Unit vector perpendicular to the horizontal drift, rotated 90 degrees; e.g. drift
            // (3, 4) gives side (-0.8, 0.6).
            double n = Math.sqrt(vx * vx + vz * vz);
            // With near-zero horizontal drift the direction is undefined, so the sway falls back
            // to the X axis instead of dividing by zero.
            this.ladoX = n < 1.0E-6 ? 1.0 : -vz / n;
            this.ladoZ = n < 1.0E-6 ? 0.0 : vx / n;
            this.xd = vx;
            // Sobe devagar, somado à velocidade vertical recebida.
            this.yd = 0.022 + vy;
            this.zd = vz;
            this.friction = 0.97F;
            this.gravity = 0.0F;
            this.hasPhysics = false;
            this.lifetime = 26 + random.nextInt(5);
            this.quadSize = 0.11F;
            this.fase = random.nextFloat() * Mth.TWO_PI;
            this.setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) {
                return;
            }
            // Re-picks the sprite each tick so the animation frame follows age over the lifetime.
            this.setSpriteFromAge(sprites);

            // Ziguezague: um seno ao longo da perpendicular da deriva. A velocidade é
            // definida a cada tick, não acumulada.
            float vai = Mth.sin(this.age * 0.32F + this.fase) * 0.012F;
            // Assigning rather than adding keeps the sway bounded at ±0.012; accumulating it would
            // let the side speed grow without limit.
            this.xd = derivaX * 0.6 + vai * ladoX;
            this.zd = derivaZ * 0.6 + vai * ladoZ;

            float u = (float) this.age / this.lifetime;
            // Fully opaque for the first 70% of life, then linear to 0; with lifetime 30 that
            // starts at age 21.
            this.alpha = u < 0.7F ? 1.0F : Mth.clamp(1.0F - (u - 0.7F) / 0.3F, 0.0F, 1.0F);
        }

        @Override
        public float getQuadSize(float parcial) {
            // Cresce de 85% a 130% do tamanho ao longo da vida.
            float u = Mth.clamp((this.age + parcial) / (float) this.lifetime, 0.0F, 1.0F);
            // At age 0 the quad is 0.11 × 0.85 ≈ 0.094; at the end 0.11 × 1.3 = 0.143. The partial
            // tick keeps growth smooth between ticks.
            return this.quadSize * (0.85F + 0.45F * u);
        }

        @Override
        public int getLightColor(float parcial) {
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        public static final class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType tipo, ClientLevel nivel, double x, double y, double z,
                    double vx, double vy, double vz) {
                return new Zzz(nivel, x, y, z, vx, vy, vz, sprites);
            }
        }
    }

    /** Camada translúcida comum das partículas do mod. */
    public static final ParticleRenderType TRANSLUCIDA = ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;

    /**
     * Base das partículas de brilho (faíscas do obelisco, estrelas do tapete): a camada de
     * desenho e a luz cheia ficam em campos que a subclasse escolhe no construtor.
     */
    public abstract static class ParticulaAstra extends TextureSheetParticle {

        /** Camada de desenho; por omissão a aditiva, em que o brilho soma à cena. */
        protected ParticleRenderType camada = ParticulasArsenalCliente.ADITIVO;
        /** Luz cheia: brilha igual no escuro e ao sol. */
        protected boolean aceso = true;

        protected ParticulaAstra(ClientLevel nivel, double x, double y, double z, SpriteSet sprites) {
            // Zero velocity keeps the base jitter out; subclasses set xd/yd/zd themselves.
            super(nivel, x, y, z, 0.0, 0.0, 0.0);
            this.pickSprite(sprites);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return camada;
        }

        @Override
        public int getLightColor(float parcial) {
            return aceso ? LightTexture.FULL_BRIGHT : super.getLightColor(parcial);
        }
    }
}
