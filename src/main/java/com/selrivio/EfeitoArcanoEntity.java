/*
 * A stationary, physics-free projectile that carries one of three arcane effects, chosen by a
 * synced ordinal, and discards itself once the owner is gone or its server-side age passes the
 * duration for its kind. On the server, tick runs the gameplay: the pillar erupts once when its
 * age reaches the circle delay, the vortex pulls targets every tick and hurts them periodically,
 * and the trail keeps setting targets on fire. On the client, tick only spawns ambient particles
 * and starts the vortex's following sound. Entities built through criar get owner, kind, weapon
 * level and position; the bare constructor leaves the kind at ordinal 0 and the weapon level at 1.
 */
package com.selrivio;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Efeitos arcanos do Arsenal: uma entidade parada que some sozinha ao fim da duração.
 * Cada tipo tem dano, partículas e forma de renderização próprios.
 *
 * <p>O servidor envia partículas nos momentos de dano (sendParticles); o cliente gera as
 * partículas de ambiente.
 */
public class EfeitoArcanoEntity extends Projectile {

    /**
     * The ordinal of each constant is what travels in TIPO and indexes margemEfeito, so reordering
     * the constants changes how those values are read.
     */
    public enum Tipo { PILAR, VORTICE, RASTRO }

    /**
     * Synced so the client tick, particles, culling box and renderer all see the same kind as the
     * server.
     */
    private static final EntityDataAccessor<Integer> TIPO =
            SynchedEntityData.defineId(EfeitoArcanoEntity.class, EntityDataSerializers.INT);

    /**
     * Passed to the damage formulas; stays 1 unless criar or a saved tag sets it.
     */
    private int nivelArma = 1;

    /** Ticks vividos no servidor. */
    private int idade = 0;

    /**
     * Client-only guard, so the vortex sound is started once per entity instance and not on every
     * tick.
     */
    private boolean somDeLaco;

    public EfeitoArcanoEntity(EntityType<? extends EfeitoArcanoEntity> tipo, Level level) {
        super(tipo, level);
        this.noPhysics = true;
    }

    public static EfeitoArcanoEntity criar(Level level, Player dono, Tipo tipo, Vec3 pos,
            int nivelArma) {
        // Returns the entity without adding it to the level; the caller spawns it.
        EfeitoArcanoEntity e = new EfeitoArcanoEntity(ModArsenal.EFEITO_ARCANO.get(), level);
        e.setOwner(dono);
        e.entityData.set(TIPO, tipo.ordinal());
        e.nivelArma = nivelArma;
        e.setPos(pos);
        return e;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        // Default 0 maps to PILAR until criar overrides it.
        b.define(TIPO, 0);
    }

    public Tipo tipo() {
        int i = entityData.get(TIPO);
        // An out-of-range ordinal falls back to RASTRO instead of throwing; with three constants,
        // a value of 5 gives RASTRO.
        return i >= 0 && i < Tipo.values().length ? Tipo.values()[i] : Tipo.RASTRO;
    }

    /** Duração total em ticks — o render usa o mesmo valor para o desenho sumir no tempo certo. */
    public int duracao() {
        return switch (tipo()) {
            case PILAR -> ArsenalLogica.TICKS_PILAR;
            case VORTICE -> ArsenalLogica.TICKS_VORTICE;
            case RASTRO -> ArsenalLogica.RASTRO_FOGO_TICKS;
        };
    }

    /** Altura do chão do efeito, para render e culling ficarem colados ao solo. */
    public double chao() {
        // For VORTICE the floor is one block below the entity, so Y 65.0 gives a floor of 64.0;
        // the other kinds use Y itself.
        return tipo() == Tipo.VORTICE ? getY() - 1.0 : getY();
    }

    @Override
    public void tick() {
        super.tick();
        // Velocity is cleared every tick, so the effect stays where it was placed even if
        // something adds motion.
        setDeltaMovement(Vec3.ZERO);

        // The client branch returns early, so the damage and discard logic runs only on the
        // server.
        if (level().isClientSide) {
            particulas();
            if (!somDeLaco && tipo() == Tipo.VORTICE) {
                somDeLaco = true;
                ArsenalCliente.tocarSeguindo(this, SonsArsenal.PRISAO_GIRA.get(), 1f, 1f);
            }
            return;
        }

        // Sem dono ou após o prazo, o efeito some.
        Entity dono = getOwner();
        // Age goes up only while an owner exists and starts at 0, so the first server tick sees
        // age 1 and the entity is discarded on the tick its age reaches duracao()+1.
        if (dono == null || ++idade > duracao()) {
            discard();
            return;
        }
        ServerLevel sl = (ServerLevel) level();

        switch (tipo()) {
            case PILAR -> {
                // Fires exactly once, on the tick the age equals TICKS_CIRCULO; because idade is
                // saved, a reload resumes the count instead of repeating the eruption.
                if (idade == ArsenalLogica.TICKS_CIRCULO) erupcao(sl, dono);
            }
            case VORTICE -> {
                // Puxa os alvos para o centro todo tick e fere a cada 10 ticks.
                for (LivingEntity v : ArsenalCombate.alvosNaArea(sl, dono, position(), ArsenalLogica.RAIO_VORTICE)) {
                    // The pull strength is min(0.5, 0.9/sqrt(d)), with d held at 0.5 or more: d=9
                    // gives 0.3, d=4 gives 0.45, and d=1 is capped at 0.5; existing motion is
                    // damped to 60% before the pull is added.
                    Vec3 para = position().subtract(v.position());
                    double d = Math.max(0.5, para.length());
                    double forca = Math.min(0.5, 0.9 / Math.sqrt(d));
                    v.setDeltaMovement(v.getDeltaMovement().scale(0.6)
                            .add(para.normalize().scale(forca)));
                    // hurtMarked makes the server send the changed velocity to the client, which
                    // players need in order to actually be moved.
                    v.hurtMarked = true;
                    // Damage lands at ages 10, 20, 30 and so on, while the pull above runs every
                    // tick.
                    if (idade % 10 == 0) {
                        ArsenalCombate.ferir(v, this, dono, ArsenalLogica.danoVortice(nivelArma),
                                ArsenalLogica.Elemento.AGUIX);
                        Vec3 c = v.getBoundingBox().getCenter();
                        sl.sendParticles(ParticulasArsenal.gota(
                                        ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.AGUIX)[1], 1f),
                                c.x, c.y, c.z, 6, 0.3, 0.4, 0.3, 0.15);
                    }
                }
            }
            case RASTRO -> {
                // Incendeia quem estiver sobre o rastro a cada 10 ticks.
                if (idade % 10 == 0) {
                    // Uses a fixed 0.9-block radius; the 60-tick burn is reapplied every 10 ticks,
                    // so targets keep burning while they stay on the trail.
                    for (LivingEntity v : ArsenalCombate.alvosNaArea(sl, dono, position(), 0.9)) {
                        v.igniteForTicks(60);
                    }
                }
            }
        }
    }

    /**
     * Hurts, ignites for 120 ticks and launches each accepted living entity in a box RAIO_PILAR
     * out horizontally and 8 blocks up and down, then sends one burst of particles and the
     * eruption sound.
     */
    private void erupcao(ServerLevel sl, Entity dono) {
        for (LivingEntity v : sl.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(ArsenalLogica.RAIO_PILAR, 8.0, ArsenalLogica.RAIO_PILAR))) {
            // Entities that alvoDeArea rejects for this owner are skipped.
            if (!ArsenalCombate.alvoDeArea(dono, v)) continue;
            ArsenalCombate.ferir(v, this, dono, ArsenalLogica.danoPilar(nivelArma),
                    ArsenalLogica.Elemento.FOGUX);
            v.igniteForTicks(120);
            // Arremessa para cima.
            v.setDeltaMovement(v.getDeltaMovement().x * 0.3, 1.2,
                    v.getDeltaMovement().z * 0.3);
            // Horizontal motion was cut to 30% and vertical set to 1.2; hurtMarked pushes that
            // launch to clients.
            v.hurtMarked = true;
        }
        // Dez seções de coluna em alturas distintas soltam partículas de uma vez, e o impacto abre
        // no chão.
        int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX);
        // Sections sit 0.9 blocks apart, so y from 0 to 9 spans heights 0 to 8.1 above the entity.
        for (int y = 0; y < 10; y++) {
            sl.sendParticles(ParticulasArsenal.brasa(pal[1], 1.5f), getX(), getY() + y * 0.9, getZ(), 6,
                    0.5, 0.3, 0.5, 0.08);
            sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + y * 0.9, getZ(), 4,
                    0.5, 0.3, 0.5, 0.05);
        }
        sl.sendParticles(ParticulasArsenal.faisca(pal[0], 1.6f), getX(), getY() + 0.3, getZ(), 30,
                0.6, 0.1, 0.6, 0.8);
        sl.sendParticles(ParticleTypes.LAVA, getX(), getY() + 0.3, getZ(), 6,
                0.6, 0.2, 0.6, 0.0);
        sl.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.5, getZ(), 2,
                0.6, 0.3, 0.6, 0.0);
        SonsArsenal.tocar(sl, getX(), getY(), getZ(), SonsArsenal.PILAR_ERUPCAO, 1.3f, 0.9f);
    }

    // ─── partículas do cliente (ambiente) ──────────────────────────────────────

    private void particulas() {
        // Keyed to tickCount, which advances on the client, not to idade, which only the server
        // counts; the renderer uses the same clock.
        int t = tickCount;
        switch (tipo()) {
            case PILAR -> {
                int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX);
                double r = ArsenalLogica.RAIO_PILAR;
                // Each tick before the eruption places a rune at 84% of the radius and two embers
                // on the outer (97%) or inner (75%) ring; ember rise speed grows with t, for
                // example 0.04 at t=10.
                if (t < ArsenalLogica.TICKS_CIRCULO) {
                    // Invocação: runas e brasas subindo pelo perímetro do círculo antes da erupção.
                    double a = random.nextDouble() * Math.PI * 2;
                    level().addParticle(ParticulasArsenal.runa(pal[1], 1.1f), getX() + Math.cos(a) * r * 0.84,
                            getY() + 0.1, getZ() + Math.sin(a) * r * 0.84, 0, 0.03, 0);
                    for (int i = 0; i < 2; i++) {
                        double b = random.nextDouble() * Math.PI * 2;
                        double rr = r * (random.nextBoolean() ? 0.97 : 0.75);
                        level().addParticle(ParticulasArsenal.brasa(pal[1], 0.9f),
                                getX() + Math.cos(b) * rr, getY() + 0.05, getZ() + Math.sin(b) * rr,
                                0, 0.02 + t * 0.002, 0);
                    }
                } else if (t == ArsenalLogica.TICKS_CIRCULO) {
                    // O momento do dano: anel de faíscas saindo do centro.
                    for (int i = 0; i < 40; i++) {
                        // 40 sparks at angles i·π/20 cover the full circle in 9-degree steps, each
                        // moving outward at 0.6.
                        double a = Math.PI * i / 20;
                        level().addParticle(ParticulasArsenal.faisca(pal[0], 1.3f),
                                getX(), getY() + 0.2, getZ(), Math.cos(a) * 0.6, 0.15, Math.sin(a) * 0.6);
                    }
                } else {
                    // Coluna viva: três redemoinhos de chamas subindo em hélice.
                    for (int i = 0; i < 3; i++) {
                        // Three arms 120 degrees apart turn 0.6 rad per tick at radius 1.1, and
                        // the velocity (−sin a, cos a) is tangent to the circle, so embers swirl
                        // around the column as they rise at 0.35.
                        double a = t * 0.6 + i * Math.PI * 2 / 3;
                        double h = random.nextDouble() * 2.0;
                        level().addParticle(ParticulasArsenal.brasa(pal[i == 0 ? 0 : 1], 1.2f),
                                getX() + Math.cos(a) * 1.1, getY() + h, getZ() + Math.sin(a) * 1.1,
                                -Math.sin(a) * 0.08, 0.35, Math.cos(a) * 0.08);
                    }
                }
            }
            case VORTICE -> {
                int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.AGUIX);
                double chao = chao();
                // Quatro gotas por tick girando e puxadas para dentro.
                for (int i = 0; i < 4; i++) {
                    // Four drops 90 degrees apart with up to 0.4 rad of jitter, placed at 30–100%
                    // of the vortex radius.
                    double a = t * 0.35 + i * Math.PI / 2 + random.nextDouble() * 0.4;
                    double r = ArsenalLogica.RAIO_VORTICE * (0.3 + 0.7 * random.nextDouble());
                    double x = getX() + Math.cos(a) * r;
                    double z = getZ() + Math.sin(a) * r;
                    // Combines a tangential push of 0.25 with an inward one of 0.08 along the
                    // radius, so the drops circle and drift toward the centre.
                    double vx = -Math.sin(a) * 0.25 - Math.cos(a) * 0.08;
                    double vz = Math.cos(a) * 0.25 - Math.sin(a) * 0.08;
                    level().addParticle(ParticulasArsenal.gota(pal[1], 0.9f),
                            x, chao + 0.2 + random.nextDouble() * 1.4, z, vx, 0.12, vz);
                }
                // Runas pelo perímetro.
                if (t % 2 == 0) {
                    double a = random.nextDouble() * Math.PI * 2;
                    // The rune radius is fixed here and does not follow RAIO_VORTICE.
                    double r = 7.36;
                    level().addParticle(ParticulasArsenal.runa(pal[0], 1.0f),
                            getX() + Math.cos(a) * r, chao + 0.15, getZ() + Math.sin(a) * r,
                            0, 0.05, 0);
                }
            }
            case RASTRO -> {
                // Roughly every other tick spawns one ember, scattered with a Gaussian spread of
                // 0.3.
                if (random.nextInt(2) == 0) {
                    level().addParticle(ParticulasArsenal.brasa(
                                    ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX)[1], 0.8f),
                            getX() + random.nextGaussian() * 0.3, getY() + 0.1,
                            getZ() + random.nextGaussian() * 0.3, 0, 0.03, 0);
                }
            }
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // From its use here, m[0] is the horizontal half-width and m[1] and m[2] are the depth
        // below and height above chao(), so the vortex floor below Y stays inside the culling box.
        double[] m = ArsenalVisualLogica.margemEfeito(tipo().ordinal());
        return new AABB(getX() - m[0], chao() - m[1], getZ() - m[0],
                        getX() + m[0], chao() + m[2], getZ() + m[0]);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double d) {
        // d is a squared distance, so the effect renders within 128 blocks (16384 squared).
        return d < 128.0 * 128.0;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the weapon level and age are written; the kind lives in synced data and is not
        // stored here.
        tag.putInt("nivelArma", nivelArma);
        tag.putInt("idade", idade);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getInt returns 0 for a missing key, so a tag without these entries gives weapon level 0
        // and age 0.
        nivelArma = tag.getInt("nivelArma");
        idade = tag.getInt("idade");
    }

    /** Nada mira nele. */
    @Override
    public boolean isPickable() {
        return false;
    }
}
