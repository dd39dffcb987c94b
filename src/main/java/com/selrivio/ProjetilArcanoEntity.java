package com.selrivio;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * O Projetil Arcano: um so tipo de entidade, quatro FORMAS — {@link Tipo}.
 * A forma decide a velocidade, a vida, o rastro, o acerto e o fim da viagem:
 * o PLASMA explode (FOGUX); o JATO respinga e empurra (AGUIX); a HELICE
 * aplica o CHOQUE TERMICO; o COLAPSO atravessa os alvos, apaga projeteis
 * inimigos pelo caminho e, no fim, abre o DOMO DE VAPOR.
 *
 * <p>Anda manualmente a trajetoria inteira do tick, com um {@code ClipContext}
 * para os blocos. O cliente so move e desenha (o rastro {@link RastroDeVoo}
 * serve ao renderer).</p>
 */
public class ProjetilArcanoEntity extends Projectile {

    /** As FORMAS do projetil. */
    public enum Tipo { PLASMA, JATO, HELICE, COLAPSO }

    private static final EntityDataAccessor<Integer> TIPO =
            SynchedEntityData.defineId(ProjetilArcanoEntity.class, EntityDataSerializers.INT);

    /** Dano do golpe, definido no disparo. */
    private float dano = 4.0F;
    /** Nivel da arma que disparou (salvo com a entidade). */
    private int nivelArma = 1;
    /** Ticks de viagem ja percorridos. */
    private int vida = 0;
    /** Quem ja levou o golpe — cada alvo so e atingido uma vez. */
    private final Set<UUID> atingidos = new HashSet<>();
    /** Rastro so para o renderer (igual a flecha). */
    final RastroDeVoo rastro = new RastroDeVoo(8);

    public ProjetilArcanoEntity(EntityType<? extends ProjetilArcanoEntity> tipo, Level nivel) {
        super(tipo, nivel);
        // noPhysics keeps the base entity from moving this projectile on its own. All movement
        // happens in tick.
        this.noPhysics = true; // anda manual no tick
    }

    /** Cria o projetil da forma {@code tipo} disparado pelo {@code dono}. */
    public static ProjetilArcanoEntity criar(Level nivel, Player dono, Tipo tipo,
                                             float dano, int nivelArma) {
        ProjetilArcanoEntity p = new ProjetilArcanoEntity(ModArsenal.PROJETIL_ARCANO.get(), nivel);
        p.setOwner(dono);
        p.entityData.set(TIPO, tipo.ordinal());
        p.dano = dano;
        p.nivelArma = nivelArma;

        // Sai um passo a frente do olho do jogador, um pouco abaixo, e anda
        // na direcao do OLHAR.
        Vec3 olho = dono.getEyePosition().add(dono.getLookAngle().scale(0.8))
                .add(0, -0.15, 0);
        p.setPos(olho);
        // Speeds are in blocks per tick, and the velocity stays constant for the whole flight.
        double vel = switch (tipo) {
            case PLASMA -> 1.8;
            case JATO -> 2.6;
            case HELICE -> 2.0;
            case COLAPSO -> 1.1;  // a forma mais lenta
        };
        Vec3 olhar = dono.getLookAngle();
        p.setDeltaMovement(olhar.scale(vel));
        float[] r = ArsenalVisualLogica.rotacaoPara(olhar.x, olhar.y, olhar.z);
        p.setYRot(r[0]);
        p.setXRot(r[1]);
        // Setting the previous rotation too keeps the renderer from interpolating from zero on the
        // first frame.
        p.yRotO = r[0];
        p.xRotO = r[1];
        return p;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(TIPO, 0);
    }

    /** A forma do projetil (sincronizada com o cliente, para o renderer). */
    public Tipo tipo() {
        int i = entityData.get(TIPO);
        // The form travels as the enum ordinal. An out-of-range value falls back to PLASMA, and
        // reordering the enum changes which form a stored number means.
        return i >= 0 && i < Tipo.values().length ? Tipo.values()[i] : Tipo.PLASMA;
    }

    /** Vida da viagem por forma, em ticks. */
    private int vidaMaxima() {
        // Range is roughly speed times ticks: PLASMA 1.8 × 30 = 54 blocks, JATO 2.6 × 16 = 41.6,
        // HELICE 2.0 × 30 = 60, COLAPSO 1.1 × 43 = 47.3.
        return switch (tipo()) {
            case PLASMA -> 30;
            case JATO -> 16;
            case HELICE -> 30;
            case COLAPSO -> 43;
        };
    }

    /** Raio do projetil para acerto (o COLAPSO e bem mais largo). */
    public double raio() {
        // The radius widens both the sweep and each entity's box. With 2.5, the COLAPSO hits
        // things up to 2.5 blocks from its path.
        return tipo() == Tipo.COLAPSO ? ArsenalLogica.RAIO_COLAPSO : 0.3;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 v = getDeltaMovement();

        // The client does no collision. It only advances by the synced motion and feeds the trail,
        // the particles and the sound.
        if (level().isClientSide) {
            Vec3 antes = position();
            setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
            rastro.guardar(position());
            particulas(antes, position());
            // The flag makes the COLAPSO hum start only once for each client copy of the entity.
            if (!somDeVoo && tipo() == Tipo.COLAPSO) {
                somDeVoo = true;
                ArsenalCliente.tocarSeguindo(this, SonsArsenal.COLAPSO_ZUMBIDO.get(), 1.0F, 1.0F);
            }
            return;
        }

        Entity dono = getOwner();
        // The lifetime counter only advances when the owner checks pass, because the ||
        // short-circuits. A missing or dead owner, or one in another level, ends the flight at
        // once. The COLAPSO opens its dome at the end only when the owner is not null.
        if (dono == null || !dono.isAlive() || dono.level() != level()
                || ++vida > vidaMaxima()) {
            // Fim da viagem: o COLAPSO abre o domo.
            if (tipo() == Tipo.COLAPSO && dono != null) domoDeVapor(dono);
            discard();
            return;
        }

        // Enemy projectiles are cleared before this projectile moves each tick, in a cube of 3.5
        // blocks around it.
        if (tipo() == Tipo.COLAPSO) apagarProjeteis(dono);

        // Colisao com blocos pelo caminho do tick (sem atravessar parede).
        Vec3 de = position();
        Vec3 para = de.add(v);
        BlockHitResult bloco = level().clip(new ClipContext(de, para,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The segment is cut short at the block hit. The entity sweep below then never reaches
        // anything behind a wall.
        if (bloco.getType() != HitResult.Type.MISS) para = bloco.getLocation();

        // Colisao com entidades (as que estao no caminho do tick).
        double r = raio();
        // The box is swept along the whole tick's movement and widened by raio(). Fast forms
        // therefore cannot skip over entities between two positions.
        AABB caminho = getBoundingBox().expandTowards(para.subtract(de)).inflate(r);
        for (Entity e : level().getEntities(this, caminho, x ->
                ArsenalCombate.alvoDireto(dono, x) && !atingidos.contains(x.getUUID()))) {
            Optional<Vec3> corte = e.getBoundingBox().inflate(r).clip(de, para);
            // An entity counts if the tick's segment crosses its box inflated by the radius, or if
            // the segment starts inside that box. A clip that starts inside the box returns no
            // point, so the contains check covers that case.
            if (corte.isEmpty() && !e.getBoundingBox().inflate(r).contains(de)) continue;
            // The UUID is recorded before the hit is applied. The COLAPSO overlaps the same target
            // across several ticks, and this set makes each target take only one hit.
            atingidos.add(e.getUUID());
            // Reaching the end of the flight returns before setPos, so a discarded projectile does
            // not move or run the block ending. Only the COLAPSO returns false and keeps testing
            // the remaining entities in the same tick.
            if (acertar((LivingEntity) e, dono)) return;
        }

        // The projectile moves to the block hit point first, so the block ending plays where the
        // projectile touched the block.
        setPos(para);
        if (bloco.getType() != HitResult.Type.MISS) {
            fimNoBloco(dono);
            discard();
        }
    }

    /**
     * O golpe numa entidade viva — cada forma com SEU fecho.
     *
     * @return true se a viagem ACABOU neste golpe.
     */
    private boolean acertar(LivingEntity alvo, Entity dono) {
        switch (tipo()) {
            case PLASMA -> { // bola de plasma: o golpe direto ja explode
                explosaoSolar(dono, alvo);
                discard();
                return true;
            }
            case JATO -> {
                ArsenalCombate.ferir(alvo, this, dono, dano, ArsenalLogica.Elemento.AGUIX);
                alvo.clearFire(); // apaga o fogo do alvo
                // The push comes from one tick's step behind the projectile, so the target is
                // pushed along the flight direction.
                ArsenalCombate.empurrar(alvo, position().subtract(getDeltaMovement()), 1.4, 0.3);
                respingo();
                discard();
                return true;
            }
            case HELICE -> { // aplica o CHOQUE TERMICO e solta vapor
                ArsenalCombate.ferir(alvo, this, dono, dano, ArsenalLogica.Elemento.VAPORIS);
                choqueTermico(alvo);
                vapor(position(), 1.0);
                discard();
                return true;
            }
            default -> { // COLAPSO: atravessa o alvo
                ArsenalCombate.ferir(alvo, this, dono, ArsenalLogica.DANO_COLAPSO,
                        ArsenalLogica.Elemento.VAPORIS);
                choqueTermico(alvo);
                if (level() instanceof ServerLevel sl) {
                    Vec3 c = alvo.getBoundingBox().getCenter();
                    sl.sendParticles(ParticulasArsenal.faisca(0xFFFFFF, 1.3F), c.x, c.y, c.z,
                            12, 0.3, 0.4, 0.3, 0.5);
                }
                // Returning false lets the COLAPSO keep flying through its targets until its life
                // runs out or it hits a block.
                return false; // segue viagem ate o dissipar
            }
        }
    }

    /** O fim da viagem num bloco, sem golpe direto. */
    private void fimNoBloco(Entity dono) {
        switch (tipo()) {
            case PLASMA -> explosaoSolar(dono, null);
            case JATO -> respingo();
            case HELICE -> vapor(position(), 1.0);
            case COLAPSO -> domoDeVapor(dono);
        }
    }

    /** EXPLOSAO SOLAR (FOGUX): golpe direto + fogo e meio dano ao redor. */
    private void explosaoSolar(Entity dono, LivingEntity direto) {
        if (!(level() instanceof ServerLevel sl)) return;
        if (direto != null) {
            ArsenalCombate.ferir(direto, this, dono, dano, ArsenalLogica.Elemento.FOGUX);
            // The direct target burns for 60 ticks and the neighbours for 40, so the direct hit
            // burns longer.
            direto.igniteForTicks(60); // queima mais quem levou o plasma cheio
        }
        // O calor SE PROPAGA: quem esta perto leva fogo e metade do dano.
        for (LivingEntity v : ArsenalCombate.alvosNaArea(sl, dono, position(), 1.5)) {
            // The direct target is skipped so it does not also take the half-damage splash.
            if (v == direto) continue; // o alvo central ja levou o golpe
            ArsenalCombate.ferir(v, this, dono, dano * 0.5F, ArsenalLogica.Elemento.FOGUX);
            v.igniteForTicks(40);
        }
        int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX);
        // Faisca + brasa + labareda.
        sl.sendParticles(ParticulasArsenal.faisca(pal[0], 1.2F), getX(), getY(), getZ(),
                14, 0.15, 0.15, 0.15, 0.5);
        sl.sendParticles(ParticulasArsenal.brasa(pal[1], 1.3F), getX(), getY(), getZ(),
                16, 0.35, 0.35, 0.35, 0.05);
        sl.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 6, 0.3, 0.3, 0.3, 0.05);
        SonsArsenal.tocar(sl, getX(), getY(), getZ(), SonsArsenal.PLASMA_EXPLODE, 0.6F, 1.3F);
    }

    /** RESPINGO (JATO): particulas e som de agua no ponto do golpe (AGUIX). */
    private void respingo() {
        if (!(level() instanceof ServerLevel sl)) return;
        int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.AGUIX);
        sl.sendParticles(ParticulasArsenal.gota(pal[1], 1.2F), getX(), getY(), getZ(),
                22, 0.3, 0.3, 0.3, 0.25);
        sl.sendParticles(ParticulasArsenal.faisca(pal[0], 1.0F), getX(), getY(), getZ(),
                8, 0.1, 0.1, 0.1, 0.4);
        sl.sendParticles(ParticleTypes.SPLASH, getX(), getY(), getZ(), 12, 0.4, 0.4, 0.4, 0.1);
        SonsArsenal.tocar(sl, getX(), getY(), getZ(), SonsArsenal.JATO_ACERTA, 0.6F, 1.2F);
    }

    /** NUVEM DE VAPOR (a HELICE terminando / o choque de contato). */
    private void vapor(Vec3 onde, double raio) {
        if (!(level() instanceof ServerLevel sl)) return;
        // The particle count scales with the radius. With raio 1.0 that gives 10 vapour, 4 embers
        // and 4 drops, and the size never drops below 1.0.
        sl.sendParticles(ParticulasArsenal.vapor(0xE8EEF4,
                        (float) Math.max(1.0, raio * 0.5)), onde.x, onde.y, onde.z,
                (int) (10 * raio), raio * 0.5, raio * 0.5, raio * 0.5, 0.03);
        sl.sendParticles(ParticulasArsenal.brasa(ArsenalLogica.Elemento.FOGUX.cor, 1.0F),
                onde.x, onde.y, onde.z, (int) (4 * raio), raio * 0.4, raio * 0.4, raio * 0.4, 0.05);
        sl.sendParticles(ParticulasArsenal.gota(ArsenalLogica.Elemento.AGUIX.cor, 1.0F),
                onde.x, onde.y, onde.z, (int) (4 * raio), raio * 0.4, raio * 0.4, raio * 0.4, 0.15);
        SonsArsenal.tocar(sl, onde.x, onde.y, onde.z, SonsArsenal.VAPOR_CHIA, 0.6F, 1.2F);
    }

    /** O CHOQUE TERMICO: fogo, lentidao curta e congelamento. */
    static void choqueTermico(LivingEntity alvo) {
        alvo.igniteForTicks(60);
        alvo.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
        // Math.max keeps a longer freeze the target already had instead of shortening it to 100.
        alvo.setTicksFrozen(Math.max(alvo.getTicksFrozen(), 100)); // "colado"
    }

    /**
     * O DOMO DE VAPOR: onde o COLAPSO dissipou, uma bolha de vapor solta um
     * pulso de raio amplo — quem estiver perto toma dano, queima, congela e
     * voa para fora.
     */
    private void domoDeVapor(Entity dono) {
        if (!(level() instanceof ServerLevel sl)) return;
        // Each target in 6 blocks takes damage and the thermal shock, then is pushed away from the
        // dome centre.
        for (LivingEntity v : ArsenalCombate.alvosNaArea(sl, dono, position(),
                ArsenalLogica.RAIO_DOMO_VAPOR)) {
            ArsenalCombate.ferir(v, this, dono, ArsenalLogica.DANO_DOMO_VAPOR,
                    ArsenalLogica.Elemento.VAPORIS);
            choqueTermico(v);
            ArsenalCombate.empurrar(v, position(), 1.0, 0.5);
        }
        // A CUPULA do COLAPSO: um clarao no centro, vapor branco, faiscas e a
        // casca de brasas e gotas.
        double r = ArsenalLogica.RAIO_DOMO_VAPOR;
        sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY(), getZ(), 1, 0, 0, 0, 0); // clarão 1x
        sl.sendParticles(ParticulasArsenal.vapor(0xF0F4F8, 2.6F), getX(), getY(), getZ(),
                46, r * 0.45, r * 0.3, r * 0.45, 0.06);   // a cúpula branca
        sl.sendParticles(ParticulasArsenal.faisca(0xFFFFFF, 1.8F), getX(), getY(), getZ(),
                40, 0.4, 0.4, 0.4, 1.1);                   // o lampejo
        sl.sendParticles(ParticulasArsenal.brasa(ArsenalLogica.Elemento.FOGUX.cor, 1.4F),
                getX(), getY(), getZ(), 18, r * 0.35, r * 0.25, r * 0.35, 0.06); // o calor da casca
        sl.sendParticles(ParticulasArsenal.gota(ArsenalLogica.Elemento.AGUIX.cor, 1.4F),
                getX(), getY(), getZ(), 18, r * 0.35, r * 0.25, r * 0.35, 0.2);  // o molhado da casca
        // Each step adds π/18 (10°), so 36 steps close a full circle of radius 1.2.
        for (int i = 0; i < 36; i++) {                   // anel de vapor saindo do centro
            double a = i * Math.PI / 18;
            // With a count of 0, the offsets work as a direction and the last value as speed. Each
            // puff therefore flies outward from the ring.
            sl.sendParticles(ParticulasArsenal.vapor(0xE0E8F0, 1.8F),
                    getX() + Math.cos(a) * 1.2, getY(), getZ() + Math.sin(a) * 1.2, 0, Math.cos(a), 0.05, Math.sin(a), 0.55);
        }
        SonsArsenal.tocar(sl, getX(), getY(), getZ(), SonsArsenal.COLAPSO_CUPULA, 1.3F, 0.8F);
    }

    /**
     * O COLAPSO desfaz os projeteis inimigos ao seu redor: cada um vira um
     * sopro de vapor e e neutralizado.
     */
    private void apagarProjeteis(Entity dono) {
        double r = 3.5;
        // The projectile itself is excluded, so the COLAPSO never neutralizes itself.
        for (Projectile p : level().getEntitiesOfClass(Projectile.class,
                getBoundingBox().inflate(r),
                x -> x != this && ArsenalCombate.projetilInimigo(x, dono))) {
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticulasArsenal.vapor(0xE8EEF4, 1.2F),
                        p.getX(), p.getY(), p.getZ(), 5, 0.1, 0.1, 0.1, 0.02);
                sl.sendParticles(ParticulasArsenal.faisca(0xFFFFFF, 1.0F),
                        p.getX(), p.getY(), p.getZ(), 4, 0.05, 0.05, 0.05, 0.3);
            }
            ArsenalCombate.neutralizar(p);
        }
    }

    /**
     * O deslocamento perpendicular da helice ao redor do eixo de voo: a brasa
     * usa o deslocamento somado, a gota o subtraido.
     *
     * @param direcao eixo de voo do projetil
     * @param tempo   tempo da animacao (com fracao interpolada dentro do tick)
     */
    public Vec3 deslocamentoHelice(Vec3 direcao, double tempo) {
        // A near-zero direction falls back to +Z so normalizing never divides by zero.
        Vec3 dir = direcao.lengthSqr() < 1.0e-6 ? new Vec3(0, 0, 1) : direcao.normalize();
        Vec3 u = dir.cross(new Vec3(0, 1, 0));
        // Flying straight up or down makes the cross product with the vertical nearly zero, so a
        // fixed X axis is used instead.
        if (u.lengthSqr() < 1.0e-4) u = new Vec3(1, 0, 0); // olhando reto p/ cima/baixo
        u = u.normalize();
        // u and w are unit vectors perpendicular to the flight axis and to each other. The offset
        // traces a circle of radius 0.35 around the axis.
        Vec3 w = dir.cross(u).normalize();
        // The helix turns 0.9 radians per tick, about 7 ticks for a full turn.
        double a = tempo * 0.9; // giro da helice
        return u.scale(Math.cos(a) * 0.35).add(w.scale(Math.sin(a) * 0.35));
    }

    private void particulas(Vec3 de, Vec3 ate) {
        int n = ArsenalVisualLogica.pontosDoRastro(ate.distanceTo(de));
        Vec3 v = getDeltaMovement();
        switch (tipo()) {
            case PLASMA -> { // bola solar: brasas pelo caminho + faisca na ponta
                int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX);
                for (int k = 0; k < n; k++) {
                    // The factor k / n runs from 0 up to just below 1, so the tip itself gets the
                    // separate spark instead of an ember.
                    Vec3 p = de.lerp(ate, (double) k / n);
                    level().addParticle(ParticulasArsenal.brasa(pal[1], 0.9F),
                            p.x, p.y, p.z, random.nextGaussian() * 0.01, 0.01, random.nextGaussian() * 0.01);
                }
                // faisca na ponta, soprada para tras
                level().addParticle(ParticulasArsenal.faisca(pal[0], 0.9F),
                        ate.x, ate.y, ate.z, -v.x * 0.15, -v.y * 0.15, -v.z * 0.15);
            }
            case JATO -> { // agua comprimida: feixe fino, so um respingo de faisca
                int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.AGUIX);
                for (int k = 0; k < n; k++) {
                    Vec3 p = de.lerp(ate, (double) k / n);
                    level().addParticle(ParticulasArsenal.gota(pal[1], 0.8F),
                            p.x, p.y, p.z, random.nextGaussian() * 0.02, 0.02, random.nextGaussian() * 0.02);
                }
                if (random.nextInt(2) == 0)
                    level().addParticle(ParticulasArsenal.faisca(pal[0], 0.8F),
                            ate.x, ate.y, ate.z, -v.x * 0.10, -v.y * 0.10, -v.z * 0.10);
            }
            case HELICE -> { // brasa e gota em lados opostos do eixo de voo
                for (int k = 0; k < n; k++) {
                    double f = (double) k / n; // fração DENTRO do tick: a hélice gira no quadro todo
                    Vec3 p = de.lerp(ate, f);
                    // tickCount has already been incremented in this tick. Subtracting 1 and
                    // adding the fraction f makes the phase continue smoothly from one tick to the
                    // next.
                    Vec3 o = deslocamentoHelice(v, (double) tickCount - 1 + f);
                    level().addParticle(ParticulasArsenal.brasa(ArsenalLogica.Elemento.FOGUX.cor, 0.7F),
                            p.x + o.x, p.y + o.y, p.z + o.z, 0, 0, 0);
                    level().addParticle(ParticulasArsenal.gota(ArsenalLogica.Elemento.AGUIX.cor, 0.7F),
                            p.x - o.x, p.y - o.y, p.z - o.z, 0, 0.01, 0); // o par oposto
                }
                // vapor de contato na ponta
                if (random.nextInt(3) == 0)
                    level().addParticle(ParticulasArsenal.vapor(0xE8EEF4, 0.6F),
                            ate.x, ate.y, ate.z, 0, 0.01, 0);
            }
            case COLAPSO -> { // bolha: vapor e faiscas puxados para o centro + glifos no rastro
                for (int i = 0; i < 4; i++) { // pontos aleatorios na casca, puxados para dentro
                    double a = random.nextDouble() * Math.PI * 2;
                    double b = random.nextDouble() * Math.PI - Math.PI / 2;
                    // The spawn distance runs from 2.5 × 1.25 = 3.125 to 2.5 × 1.65 = 4.125
                    // blocks, just outside the hit radius.
                    double r = ArsenalLogica.RAIO_COLAPSO * (1.25 + random.nextDouble() * 0.4);
                    Vec3 dirIn = new Vec3(Math.cos(a) * Math.cos(b), Math.sin(b), Math.sin(a) * Math.cos(b));
                    Vec3 p = ate.add(dirIn.scale(r));
                    // The inward pull is added to the projectile's own motion, so the particles
                    // keep up with the bubble while falling toward its centre.
                    Vec3 vel = dirIn.scale(-0.22).add(v);
                    if (i % 2 == 0) // vapor
                        level().addParticle(ParticulasArsenal.vapor(0xE8EEF4, 1.4F),
                                p.x, p.y, p.z, vel.x, vel.y, vel.z);
                    else // faiscas das duas cores
                        level().addParticle(ParticulasArsenal.faisca(i == 1
                                ? ArsenalLogica.Elemento.FOGUX.cor : ArsenalLogica.Elemento.AGUIX.cor, 1.2F),
                                p.x, p.y, p.z, vel.x, vel.y, vel.z);
                }
                // Stepping by 2 puts a glyph on every second trail point.
                for (int k = 0; k < n; k += 2) { // glifos espalhados pelo caminho
                    Vec3 p = de.lerp(ate, (double) k / n);
                    level().addParticle(ParticulasArsenal.runa(0xD8E2EC, 1.1F),
                            p.x + random.nextGaussian() * 0.8, p.y + random.nextGaussian() * 0.8,
                            p.z + random.nextGaussian() * 0.8, 0, 0, 0);
                }
            }
        }
    }

    /** Caixa de culling: cobre a margem do projetil e a cauda do rastro. */
    @Override
    public AABB getBoundingBoxForCulling() {
        AABB c = getBoundingBox().inflate(ArsenalVisualLogica.margemProjetil(tipo() == Tipo.COLAPSO));
        if (rastro.tamanho() > 1) {
            Vec3 cauda = rastro.ponto(rastro.tamanho() - 1);
            // The trail tail can lie well behind the body. Including it keeps the trail drawn
            // while the body is off screen.
            c = c.minmax(new AABB(cauda, cauda).inflate(0.5));
        }
        return c;
    }

    // --- salvar/carregar e regras basicas do Projectile ---

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("dano", dano);
        tag.putInt("nivelArma", nivelArma);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Reading back restores the damage and weapon level given at launch. The form is synced
        // data and is not read here.
        dano = tag.getFloat("dano");
        nivelArma = tag.getInt("nivelArma");
    }

    /** O projetil nao e alvo de mira nem de golpe. */
    @Override
    public boolean isPickable() {
        // With false, other entities' aim and hit checks ignore this projectile.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distancia) {
        // Draws up to 128 blocks away, compared against the squared distance.
        return distancia < 128.0 * 128.0;
    }

    private boolean somDeVoo; // o som de voo do COLAPSO ja comecou a tocar
}
