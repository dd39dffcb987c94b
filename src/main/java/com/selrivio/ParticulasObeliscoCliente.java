/*
 * Registers, on the client, a particle provider for each of three obelisk spark types, each with
 * its own start colour, end colour and gravity. When a spark is spawned the game asks that type's
 * Provedor, which passes its fixed settings into a new Faisca. Each tick the Faisca steps its
 * sprite by age, moves its colour toward the end colour, stays fully opaque and then fades, and
 * spins; getQuadSize shrinks it separately as it is drawn.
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

/** Cliente: registra os provedores das faíscas do obelisco. */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class ParticulasObeliscoCliente {

    private ParticulasObeliscoCliente() {}

    /**
     * Runs once, when the client collects particle providers; each lambda receives the type's
     * sprite set and captures that type's colours and gravity.
     */
    @SubscribeEvent
    public static void registrar(RegisterParticleProvidersEvent evento) {
        // foguX: amarelo-quente → laranja; gravidade positiva = cai.
        evento.registerSpriteSet(ParticulasObelisco.FAISCA_FOGUX.get(),
                s -> new Provedor(s, 0xFFE27A, 0xFF5A1E, 0.35f));
        // aguiX: ciano → azul; gravidade levemente negativa = sobe devagar.
        evento.registerSpriteSet(ParticulasObelisco.FAISCA_AGUIX.get(),
                s -> new Provedor(s, 0xE2F8FF, 0x3FA8FF, -0.02f));
        // violeta: lilás → roxo.
        evento.registerSpriteSet(ParticulasObelisco.FAISCA_VIOLETA.get(),
                s -> new Provedor(s, 0xF6EAFF, 0xB070FF, -0.02f));
    }

    /** Faísca de uma energia: muda de cor, gira e apaga. */
    public static final class Faisca extends ParticulasCliente.ParticulaAstra {

        private final SpriteSet sprites;
        /**
         * Packed 0xRRGGBB colours; the start colour is unpacked into RGB channels below.
         */
        private final int corIni;
        private final int corFim;

        Faisca(ClientLevel nivel, double x, double y, double z,
               double vx, double vy, double vz, SpriteSet sprites,
               int corIni, int corFim, float gravidade) {
            super(nivel, x, y, z, sprites);
            this.sprites = sprites;
            this.corIni = corIni;
            this.corFim = corFim;
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            // Lives 8 to 12 ticks; nextInt(5) yields 0..4.
            this.lifetime = 8 + random.nextInt(5);
            // Base size is 0.07 to 0.12; getQuadSize scales it down further over the particle's
            // life.
            this.quadSize = 0.07f + random.nextFloat() * 0.05f;
            this.gravity = gravidade;
            this.friction = 0.86f;     // arrasta um pouco as faíscas
            this.hasPhysics = false;   // faísca atravessa bloco
            // Random starting angle in radians, between 0 and 2π.
            this.roll = random.nextFloat() * (float) (Math.PI * 2);
            // Matching the previous roll to the current one keeps the first frame from
            // interpolating from zero.
            this.oRoll = this.roll;
            setSpriteFromAge(sprites);
            // Sets the start colour right away, so the first frame is not drawn white.
            cor(0f);
        }

        /** Cor da faísca: vai de corIni a corFim ao longo da vida. */
        private void cor(float t) {
            // Speeds up the blend by 1.4 and caps it at 1, so the end colour is reached at about
            // 71% of life; at t = 0.5 the fraction passed is 0.7.
            int c = RenderObelisco.mistura(this.corIni, this.corFim, Math.min(1f, t * 1.4f));
            // Unpacks each 8-bit channel of the 0xRRGGBB result into the 0..1 range that setColor
            // expects.
            setColor(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f);
        }

        @Override
        public void tick() {
            super.tick();
            // Stops if the parent tick has just removed the particle, which avoids recolouring a
            // dead spark.
            if (this.removed) return;
            setSpriteFromAge(this.sprites);
            // Share of life elapsed; for example, age 6 of 12 gives 0.5.
            float t = (float) this.age / this.lifetime;
            cor(t);
            // segura o brilho e apaga nos últimos 45% da vida
            this.alpha = t > 0.55f ? Mth.clamp((1f - t) / 0.45f, 0f, 1f) : 1f;
            // Saves the old angle before turning, so rendering can interpolate between the two
            // angles within a tick.
            this.oRoll = this.roll;
            this.roll += 0.12f;        // a estrela gira devagar no voo
        }

        /**
         * Adds the partial tick to age so the shrink stays smooth between ticks; at the end of
         * life the size is half the base, e.g. 0.10 becomes 0.05.
         */
        public float getQuadSize(float ticksPorQuadro) {
            // nasce cheia e encolhe até a metade
            float t = Mth.clamp((this.age + ticksPorQuadro) / this.lifetime, 0f, 1f);
            return this.quadSize * (1f - 0.5f * t);
        }
    }

    /**
     * Holds one spark type's settings and hands them to every Faisca it creates; the particle type
     * argument is not used.
     */
    public static final class Provedor implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final int corIni;
        private final int corFim;
        private final float gravidade;
        public Provedor(SpriteSet sprites, int corIni, int corFim, float gravidade) {
            this.sprites = sprites;
            this.corIni = corIni;
            this.corFim = corFim;
            this.gravidade = gravidade;
        }

        @Override
        public Particle createParticle(SimpleParticleType t, ClientLevel nivel,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new Faisca(nivel, x, y, z, vx, vy, vz,
                    this.sprites, this.corIni, this.corFim, this.gravidade);
        }
    }
}
