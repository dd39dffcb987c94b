/*
 * Registers client providers for five arsenal particle types and defines how each one moves, fades
 * and draws. Each provider wraps a constructor reference in Fabrica, so the game passes the spawn
 * options and sprite set to a Base subclass, which turns the option's packed colour and size into
 * tint and scale. Most subclasses render through ADITIVO, which changes global blend and depth
 * state when a batch begins, and Mistura resets that state once the particle stage of the frame
 * ends. Each tick recomputes alpha from the shared life envelope, and Faisca builds its own
 * stretched quad instead of the default camera-facing square.
 */
package com.selrivio;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * Registro cliente + renderização das partículas do arsenal.
 *
 * <p>As partículas compartilham a base {@link Base} (envelope de alpha,
 * tonificação pela cor da opção, luz máxima) e, por padrão, o tipo de render
 * aditivo {@link #ADITIVO}.</p>
 *
 * <p>{@link Faisca} alonga-se ao longo da velocidade na projeção da câmera
 * (streak), {@link Brasa} cintila (alpha pulsa com fase aleatória) e escurece
 * ao longo da vida, {@link Gota} despenca com gravidade e desaparece ao
 * tocar o chão, {@link Vapor} rotaciona e expande enquanto esfumaça,
 * {@link Runa} gira e apaga.</p>
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class ParticulasArsenalCliente {

    private ParticulasArsenalCliente() {
    }

    @SubscribeEvent
    public static void registrar(RegisterParticleProvidersEvent event) {
        // Each particle type gets a provider built from its sprite set, and the constructor
        // reference decides which subclass that type spawns.
        event.registerSpriteSet(ParticulasArsenal.FAISCA.get(), s -> provedor(s, Faisca::new));
        event.registerSpriteSet(ParticulasArsenal.BRASA.get(), s -> provedor(s, Brasa::new));
        event.registerSpriteSet(ParticulasArsenal.GOTA.get(), s -> provedor(s, Gota::new));
        event.registerSpriteSet(ParticulasArsenal.VAPOR.get(), s -> provedor(s, Vapor::new));
        event.registerSpriteSet(ParticulasArsenal.RUNA.get(), s -> provedor(s, Runa::new));
    }

    /**
     * Adapts a Fabrica to the game's provider signature, moving the options and sprite set from
     * the front of the argument list to the end so they match the subclass constructors.
     */
    private static ParticleProvider<ParticulasArsenal.Opcoes> provedor(SpriteSet sprites, Fabrica fabrica) {
        return (opcoes, nivel, x, y, z, vx, vy, vz) ->
                fabrica.criar(nivel, x, y, z, vx, vy, vz, opcoes, sprites);
    }

    /**
     * Same shape as every Base subclass constructor, so Faisca::new and the others can be passed
     * directly as factories.
     */
    interface Fabrica {
        Particle criar(ClientLevel nivel, double x, double y, double z,
                       double vx, double vy, double vz,
                       ParticulasArsenal.Opcoes opcoes, SpriteSet sprites);
    }

    /**
     * Depois da fase AFTER_PARTICLES, devolve a função de blend padrão e
     * reativa a escrita de profundidade desligadas por {@link #ADITIVO}.
     */
    @EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
    public static final class Mistura {

        private Mistura() {
        }

        @SubscribeEvent
        public static void depoisDasParticulas(RenderLevelStageEvent e) {
            // The handler runs for every level render stage but acts only right after particles
            // are drawn.
            if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
                return;
            }
            // Resets the additive blend and disabled depth writes left by ADITIVO.begin, so
            // rendering later in the frame gets the default blend function and depth writing back.
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
            com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
        }
    }

    /**
     * RenderType aditivo: desliga a escrita de profundidade e soma a cor da
     * partícula ao fundo (SRC_ALPHA, ONE) no atlas de partículas.
     */
    static final ParticleRenderType ADITIVO = new ParticleRenderType() {
        @Override
        public BufferBuilder begin(Tesselator tesselador, TextureManager gestorTexturas) {
            // With depth writes off, overlapping glowing particles add onto each other instead of
            // the nearer one hiding the farther one.
            RenderSystem.depthMask(false);
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
            RenderSystem.enableBlend();
            // The source colour is weighted by its alpha and added to what is already on screen,
            // so lower alpha dims a particle rather than mixing it with the background, and alpha
            // 0 adds nothing.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            // Quads use the particle vertex format: position, UV, colour and light, which is the
            // order Faisca.canto writes.
            return tesselador.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override
        public String toString() {
            return "SELRIVIO_ARSENAL_ADITIVO";
        }
    };

    // ------------------------------------------------------------------ base

    abstract static class Base extends TextureSheetParticle {
        /**
         * Option colour channels in the range 0 to 1, which subclasses lerp their current tint
         * from or toward.
         */
        protected final float r0;
        protected final float g0;
        protected final float b0;
        /**
         * Random angle in [0, 2π), so flickering particles spawned together do not pulse in step.
         */
        protected final float fase;
        protected float alfaMax = 1F;

        Base(ClientLevel nivel, double x, double y, double z,
             double vx, double vy, double vz, ParticulasArsenal.Opcoes opcoes, SpriteSet sprites) {
            // The superclass gets zero velocity and the spawn velocity is then assigned directly,
            // so it is kept exactly as given.
            super(nivel, x, y, z, 0D, 0D, 0D);
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            // Unpacks 0xRRGGBB. For 0xFF8000, r0 = 255/255 = 1.0, g0 = 128/255 ≈ 0.502 and b0 = 0,
            // and bits above the low 24 are dropped.
            this.r0 = ((opcoes.cor() >> 16) & 0xFF) / 255F;
            this.g0 = ((opcoes.cor() >> 8) & 0xFF) / 255F;
            this.b0 = (opcoes.cor() & 0xFF) / 255F;
            this.setColor(r0, g0, b0);
            this.fase = this.random.nextFloat() * Mth.TWO_PI;
            // Size is floored at 0.2, so a tamanho of 0 or below still gives a fifth-size
            // particle. Each subclass then overwrites quadSize with the same floor applied to its
            // own base size.
            this.quadSize *= Math.max(0.2F, opcoes.tamanho());
            // Picks a random sprite from the set. Vapor replaces it with an age-based frame.
            this.pickSprite(sprites);
        }

        /** Envelope comum: alpha on/off suaves nas fronteiras da vida. */
        protected float envelope(float entra, float sai) {
            // Life fraction u runs from 0 to 1, with lifetime floored at 1 to avoid dividing by
            // zero. Alpha rises over the first entra of life and falls over the last sai, and a
            // width of 0 turns that side off. With entra 0.1, sai 0.45 and u 0.75: a = 1, b = 0.25
            // / 0.45 ≈ 0.56, so alpha is 0.56.
            float u = (float) this.age / Math.max(1, this.lifetime);
            float a = entra > 0F ? Math.min(1F, u / entra) : 1F;
            float b = sai > 0F ? Math.min(1F, (1F - u) / sai) : 1F;
            return Mth.clamp(Math.min(a, b), 0F, 1F);
        }

        @Override
        public int getLightColor(float parcial) {
            // Packs maximum block and sky light, so these particles draw at full brightness
            // whatever the surrounding light.
            return 0xF000F0;
        }

        @Override
        public ParticleRenderType getRenderType() {
            // Default for every subclass except Vapor, which overrides it with the translucent
            // sheet.
            return ADITIVO;
        }
    }

    // ---------------------------------------------------------------- faísca

    /**
     * Faísca elongada: quadro esticado ao longo da velocidade projetada no
     * plano da vista, clara no nascimento esfriando para a cor da opção
     * (6-12 ticks).
     */
    static final class Faisca extends Base {
        Faisca(ClientLevel nivel, double x, double y, double z,
               double vx, double vy, double vz, ParticulasArsenal.Opcoes opcoes, SpriteSet sprites) {
            super(nivel, x, y, z, vx, vy, vz, opcoes, sprites);
            // Lifetime is 6 to 12 ticks, since nextInt(7) returns 0 to 6.
            this.lifetime = 6 + this.random.nextInt(7);
            // Sets the size absolutely, replacing the scaling done in Base. In render this value
            // is the streak's half-width.
            this.quadSize = 0.045F * Math.max(0.2F, opcoes.tamanho());
            this.friction = 0.8F;
            this.gravity = 0.06F;
            // Without physics the spark passes through blocks and never sets onGround.
            this.hasPhysics = false;
        }

        @Override
        public void tick() {
            super.tick();
            // super.tick removes the particle at the end of its life, and the colour and alpha
            // updates are skipped then.
            if (this.removed) {
                return;
            }
            float u = (float) this.age / this.lifetime;
            // esfria branco → cor da opção
            this.rCol = Mth.lerp(u, Math.min(1F, r0 + 0.5F), r0);
            // Each channel starts 0.5 brighter, capped at 1, and eases back to the option colour
            // by the end of life. For r0 = 0.8, red starts at 1.0 and ends at 0.8.
            this.gCol = Mth.lerp(u, Math.min(1F, g0 + 0.5F), g0);
            this.bCol = Mth.lerp(u, Math.min(1F, b0 + 0.5F), b0);
            // There is no fade-in. Alpha falls linearly over the second half of life, for example
            // to 0.5 at u = 0.75.
            this.alpha = envelope(0F, 0.5F);
        }

        @Override
        public void render(VertexConsumer vc, Camera cam, float parcial) {
            Vec3 c = cam.getPosition();
            // Position is interpolated between the last two ticks and made camera-relative, since
            // the quad corners are written relative to the camera.
            float px = (float) (Mth.lerp(parcial, this.xo, this.x) - c.x());
            float py = (float) (Mth.lerp(parcial, this.yo, this.y) - c.y());
            float pz = (float) (Mth.lerp(parcial, this.zo, this.z) - c.z());
            // eixo do streak: a velocidade projetada no plano perpendicular à vista
            Vector3f olhar = cam.getLookVector();
            double dx = this.xd;
            double dy = this.yd;
            double dz = this.zd;
            // Subtracting the component along the look vector, a = d − (d·l)l, leaves the part of
            // the velocity that shows on screen.
            double ponto = dx * olhar.x() + dy * olhar.y() + dz * olhar.z();
            double ax = dx - ponto * olhar.x();
            double ay = dy - ponto * olhar.y();
            double az = dz - ponto * olhar.z();
            double n = Math.sqrt(ax * ax + ay * ay + az * az);
            if (n < 1.0E-5) { // vista alinhada à velocidade: o eixo "cima" da câmera
                Vector3f up = cam.getUpVector();
                ax = up.x();
                ay = up.y();
                az = up.z();
                n = 1.0;
            }
            // Normalised so that comprimento alone sets how far the ends reach.
            ax /= n;
            ay /= n;
            az /= n;
            // eixo transversal (billboard, largura do quadro)
            double bx = olhar.y() * az - olhar.z() * ay;
            // With bx above and bz below, this is the cross product of the look vector and the
            // streak axis. It gives a vector in the view plane at right angles to the streak,
            // which sets the quad's width.
            double by = olhar.z() * ax - olhar.x() * az;
            double bz = olhar.x() * ay - olhar.y() * ax;
            // comprimento do streak: maior conforme mais rápida (cap por tick)
            double v = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Half-length is 1.4 times the width plus 2.2 times the per-tick speed, with the speed
            // part capped at 0.9. With quadSize 0.045 and speed 0.2 that is 0.063 + 0.44 = 0.503,
            // so the drawn streak spans about one block.
            float comprimento = (float) (quadSize * 1.4 + Math.min(0.9, v * 2.2));
            float largura = quadSize;
            // UVs come from the sprite chosen in Base, so that sprite is stretched along the
            // streak.
            float u0 = this.getU0();
            float u1 = this.getU1();
            float v0 = this.getV0();
            float v1 = this.getV1();
            int luz = getLightColor(parcial);
            // quad: topo-direita, topo-esquerda, baixo-esquerda, baixo-direita
            canto(vc, px + ax * comprimento + bx * largura, py + ay * comprimento + by * largura,
                    pz + az * comprimento + bz * largura, u1, v0, luz);
            // Corners go around the quad in one direction, each offset by ±comprimento along the
            // streak and ±largura across it.
            canto(vc, px + ax * comprimento - bx * largura, py + ay * comprimento - by * largura,
                    pz + az * comprimento - bz * largura, u0, v0, luz);
            canto(vc, px - ax * comprimento - bx * largura, py - ay * comprimento - by * largura,
                    pz - az * comprimento - bz * largura, u0, v1, luz);
            canto(vc, px - ax * comprimento + bx * largura, py - ay * comprimento + by * largura,
                    pz - az * comprimento + bz * largura, u1, v1, luz);
        }

        private void canto(VertexConsumer vc, double x, double y, double z, float u, float v, int luz) {
            // Writes position, UV, the current tint and alpha, and the full-bright light value for
            // one corner.
            vc.addVertex((float) x, (float) y, (float) z)
                    .setUv(u, v)
                    .setColor(this.rCol, this.gCol, this.bCol, this.alpha)
                    .setLight(luz);
        }
    }

    // ----------------------------------------------------------------- brasa

    /**
     * Brasa flutuante: alpha pulsa com fase aleatória (cintilação), cor
     * clara escurecendo ao longo da vida, com leve deriva horizontal.
     */
    static final class Brasa extends Base {
        Brasa(ClientLevel nivel, double x, double y, double z,
              double vx, double vy, double vz, ParticulasArsenal.Opcoes opcoes, SpriteSet sprites) {
            super(nivel, x, y, z, vx, vy, vz, opcoes, sprites);
            // Lifetime is 18 to 35 ticks.
            this.lifetime = 18 + this.random.nextInt(18);
            this.quadSize = (0.05F + this.random.nextFloat() * 0.03F) * Math.max(0.2F, opcoes.tamanho());
            this.friction = 0.92F;
            // Negative gravity makes the ember drift upward.
            this.gravity = -0.012F;
            this.hasPhysics = false;
            // Starts invisible, so nothing shows before the first tick sets alpha from the
            // envelope.
            this.alpha = 0F;
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) {
                return;
            }
            float u = (float) this.age / this.lifetime;
            // alaranjado → brasa escura
            this.rCol = Mth.lerp(u, Math.min(1F, r0 + 0.25F), r0 * 0.85F);
            // Green and blue fall much further than red (to 35% and 25% of the option colour,
            // against 85%), so the tint shifts toward red as the ember cools.
            this.gCol = Mth.lerp(u, Math.min(1F, g0 + 0.35F), g0 * 0.35F);
            this.bCol = Mth.lerp(u, Math.min(1F, b0 + 0.2F), b0 * 0.25F);
            // The pulse ranges from 0.4 to 1.0, with a cycle of about 5.7 ticks, offset by fase.
            float pulso = 0.7F + 0.3F * Mth.sin(this.age * 1.1F + this.fase);
            // Fades in over the first 10% of life and out over the last 45%, scaled by the pulse.
            this.alpha = envelope(0.1F, 0.45F) * pulso;
            // A random nudge of up to ±0.002 per tick on each horizontal axis produces the
            // sideways drift.
            this.xd += (this.random.nextFloat() - 0.5F) * 0.004F;
            this.zd += (this.random.nextFloat() - 0.5F) * 0.004F;
        }

        @Override
        public float getQuadSize(float parcial) {
            // Adding the partial tick makes the size change smoothly between ticks. At the end of
            // life the quad is half its starting size.
            float u = ((float) this.age + parcial) / this.lifetime;
            return this.quadSize * (1F - 0.5F * u); // encolhe ao esfriar
        }
    }

    // ------------------------------------------------------------------ gota

    /**
     * Gota d'água balística: gravidade, some ao tocar o chão (ou ao fim da
     * vida).
     */
    static final class Gota extends Base {
        Gota(ClientLevel nivel, double x, double y, double z,
             double vx, double vy, double vz, ParticulasArsenal.Opcoes opcoes, SpriteSet sprites) {
            super(nivel, x, y, z, vx, vy, vz, opcoes, sprites);
            // Lifetime is 14 to 25 ticks.
            this.lifetime = 14 + this.random.nextInt(12);
            this.quadSize = (0.05F + this.random.nextFloat() * 0.02F) * Math.max(0.2F, opcoes.tamanho());
            this.friction = 0.96F;
            // Strong downward pull compared with the other arsenal particles.
            this.gravity = 0.45F;
            this.hasPhysics = true; // onGround disponível para o desaparecimento
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) {
                return;
            }
            // No fade-in, a fade-out over the last 30% of life, and alpha capped at 0.9.
            this.alpha = envelope(0F, 0.3F) * 0.9F;
            // onGround is set by the collision move inside super.tick, so the drop disappears on
            // the tick it lands.
            if (this.onGround) {
                this.remove();
            }
        }
    }

    // ----------------------------------------------------------------- vapor

    /** Voluta de vapor: cresce, gira, esfumaça durando vários ticks. */
    static final class Vapor extends Base {
        /**
         * Kept so each tick can select the frame that matches the current age.
         */
        private final SpriteSet sprites;

        Vapor(ClientLevel nivel, double x, double y, double z,
              double vx, double vy, double vz, ParticulasArsenal.Opcoes opcoes, SpriteSet sprites) {
            super(nivel, x, y, z, vx, vy, vz, opcoes, sprites);
            this.sprites = sprites;
            // Lifetime is 26 to 45 ticks.
            this.lifetime = 26 + this.random.nextInt(20);
            this.quadSize = (0.18F + this.random.nextFloat() * 0.10F) * Math.max(0.2F, opcoes.tamanho());
            this.friction = 0.9F;
            this.gravity = -0.008F;
            this.hasPhysics = false;
            // Random starting rotation. oRoll matches it so the first frame does not interpolate
            // from zero.
            this.roll = this.oRoll = this.random.nextFloat() * Mth.TWO_PI;
            // Replaces the random sprite picked in Base with the frame for age 0.
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) {
                return;
            }
            setSpriteFromAge(sprites);
            // Saving the previous roll first lets rendering interpolate the rotation between
            // ticks.
            this.oRoll = this.roll;
            this.roll += 0.02F;
            // Peaks at 0.55 so the smoke stays see-through.
            this.alpha = envelope(0.12F, 0.6F) * 0.55F;
        }

        @Override
        public float getQuadSize(float parcial) {
            float u = ((float) this.age + parcial) / this.lifetime;
            // Grows from 0.7 to 2.2 times quadSize over its life. Halfway through it is 1.45
            // times.
            return this.quadSize * (0.7F + 1.5F * u); // expande ao esfumaçar
        }

        @Override
        public ParticleRenderType getRenderType() {
            // Translucent sheet, so the vapour blends over the background instead of adding light
            // to it.
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }

    // ----------------------------------------------------------------- runa

    /** Runa: gira devagar, acende e apaga. */
    static final class Runa extends Base {
        /** Velocidade de giro por tick (sinal sorteado). */
        private final float giro;

        Runa(ClientLevel nivel, double x, double y, double z,
             double vx, double vy, double vz, ParticulasArsenal.Opcoes opcoes, SpriteSet sprites) {
            super(nivel, x, y, z, vx, vy, vz, opcoes, sprites);
            // Lifetime is 16 to 29 ticks.
            this.lifetime = 16 + this.random.nextInt(14);
            this.quadSize = (0.08F + this.random.nextFloat() * 0.03F) * Math.max(0.2F, opcoes.tamanho());
            this.friction = 0.9F;
            this.gravity = 0F;
            this.hasPhysics = false;
            // Spin per tick is in [−0.06, 0.06) radians, so each rune turns at its own rate and in
            // its own direction.
            this.giro = (this.random.nextFloat() - 0.5F) * 0.12F;
            // Starts tilted by up to ±0.3 radians, with oRoll matching.
            this.roll = this.oRoll = (this.random.nextFloat() - 0.5F) * 0.6F;
            this.alpha = 0F;
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) {
                return;
            }
            this.oRoll = this.roll;
            this.roll += this.giro;
            // Fades in over the first 20% of life and out over the last 40%, at full alpha in
            // between.
            this.alpha = envelope(0.2F, 0.4F);
        }
    }
}
