package com.selrivio;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A Espada Espiritual como projétil.
 *
 * Enquanto dura a ESPERA, ela paira e acompanha o olhar do dono. Quando a
 * espera acaba, dispara em linha reta até o ponto mirado e fere quem estiver
 * no trajeto; o efeito do acerto depende do elemento e de ser gigante.
 *
 * O movimento e o dano são do servidor. O cliente prevê o voo a partir da
 * velocidade e desenha portal, rastro e partículas.
 */
public class EspadaEspiritualEntity extends Projectile {

    private static final EntityDataAccessor<Integer> ELEMENTO =
            SynchedEntityData.defineId(EspadaEspiritualEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> GIGANTE =
            SynchedEntityData.defineId(EspadaEspiritualEntity.class, EntityDataSerializers.BOOLEAN);
    /** Ticks restantes de espera acima do dono. Zero = em voo. */
    private static final EntityDataAccessor<Integer> ESPERA =
            SynchedEntityData.defineId(EspadaEspiritualEntity.class, EntityDataSerializers.INT);
    /** Item de ORIGEM do disparo (pode ser vazio — é ele que muda a aparência) */
    private static final EntityDataAccessor<ItemStack> ARMA =
            SynchedEntityData.defineId(EspadaEspiritualEntity.class, EntityDataSerializers.ITEM_STACK);

    /** Dano nominal, definido no disparo */
    private float dano = 4.0f;
    private int voando;
    /** Quantos alvos já atravessou */
    private int atravessados;
    /** Quem já sentiu esta espada, pra não atingir o mesmo alvo duas vezes */
    private final Set<UUID> atingidos = new HashSet<>();
    /** Rastro de voo, mantido no buffer do próprio cliente — nunca persistido */
    final RastroDeVoo rastro = new RastroDeVoo(8);

    /** Portal: posição e rotação registradas no cliente enquanto a espada paira */
    Vec3 portal;
    float portalYaw, portalPitch;
    /** Tick do cliente em que o disparo aconteceu (-1 enquanto paira) */
    int tickDisparo = -1;

    public EspadaEspiritualEntity(EntityType<? extends EspadaEspiritualEntity> tipo, Level nivel) {
        super(tipo, nivel);
        this.noPhysics = true; // sem física de colisão: o movimento é feito à mão
    }

    /** Disparo padrão */
    public static EspadaEspiritualEntity criar(Level nivel, Player dono, Vec3 onde,
                                               ArsenalLogica.Elemento e, float dano, int espera, boolean gigante) {
        return criar(nivel, dono, onde, e, dano, espera, gigante, ItemStack.EMPTY);
    }

    /**
     * @param espera  ticks em que ela paira acima do dono, ACOMPANHANDO o olhar.
     *                É a janela pra decidir o alvo.
     * @param gigante versão gigante: área maior e explosão ao fim
     * @param arma    item SELECIONADO no disparo — define a aparência.
     *                Vazio = a lâmina clássica.
     */
    public static EspadaEspiritualEntity criar(Level nivel, Player dono, Vec3 onde,
                                               ArsenalLogica.Elemento e, float dano, int espera, boolean gigante,
                                               ItemStack arma) {
        EspadaEspiritualEntity s = new EspadaEspiritualEntity(ModArsenal.ESPADA_ESPIRITUAL.get(), nivel);
        s.setOwner(dono);
        s.setPos(onde);
        s.dano = dano;
        s.entityData.set(ELEMENTO, e.ordinal());
        s.entityData.set(GIGANTE, gigante);
        s.entityData.set(ESPERA, espera);
        if (!arma.isEmpty()) {
            // Stores one unit of the stack, only for appearance; an empty stack keeps the default
            // EMPTY set in defineSynchedData.
            s.entityData.set(ARMA, arma.copyWithCount(1));
        }

        // Points the sword at the aimed spot straight away, and copies the rotation into the
        // previous-tick values so the first rendered frame does not spin in from zero.
        s.apontar(ArsenalCombate.pontoMirado(dono, ArsenalLogica.ALCANCE_PROJECAO), dono.getLookAngle(), 1f);
        s.yRotO = s.getYRot();
        s.xRotO = s.getXRot();
        return s;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(ELEMENTO, ArsenalLogica.Elemento.FOGUX.ordinal());
        b.define(GIGANTE, false);
        b.define(ESPERA, 0);
        b.define(ARMA, ItemStack.EMPTY);
    }

    public ArsenalLogica.Elemento elemento() {
        int i = entityData.get(ELEMENTO);
        ArsenalLogica.Elemento[] v = ArsenalLogica.Elemento.values();
        // An ordinal outside the enum range, for example from a reordered enum, falls back to fire
        // and does not throw.
        return (i >= 0 && i < v.length) ? v[i] : ArsenalLogica.Elemento.FOGUX;
    }

    public boolean gigante() {
        return entityData.get(GIGANTE);
    }

    /** Ticks de espera restantes acima do dono */
    public int espera() {
        return entityData.get(ESPERA);
    }

    public ItemStack arma() {
        return entityData.get(ARMA);
    }

    /** Para onde a lâmina aponta */
    public Vec3 frente() {
        double[] d = ArsenalVisualLogica.direcao(getYRot(), getXRot());
        return new Vec3(d[0], d[1], d[2]);
    }

    // ---------------------------------------------------------------------
    // APONTAR: gira a espada em direção ao alvo, aproximando pela fração dada.
    // ---------------------------------------------------------------------

    void apontar(Vec3 alvo, Vec3 reserva, float fracao) {
        Vec3 d = alvo.subtract(position());
        // Below about 0.03 blocks of distance the direction is unstable, so the fallback vector is
        // used instead.
        if (d.lengthSqr() < 0.001) d = reserva;
        float[] r = ArsenalVisualLogica.rotacaoPara(d.x, d.y, d.z);
        // Yaw is wrapped to -180..180 and pitch clamped to -90..90 after the blend. A fraction of
        // 1 snaps straight to the target; the hover uses 0.45 so the sword trails the owner's
        // view.
        setYRot(Mth.wrapDegrees(ArsenalVisualLogica.aproximarAngulo(getYRot(), r[0], fracao)));
        setXRot(Mth.clamp(ArsenalVisualLogica.aproximarAngulo(getXRot(), r[1], fracao), -90f, 90f));
    }

    // ---------------------------------------------------------------------
    // SIMULAÇÃO — roda no servidor.
    // ---------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        Entity dono = getOwner();
        // Runs before the client branch so the server removes the sword when its owner dies,
        // leaves or changes dimension. A giant one still explodes, with no owner credited.
        if (!level().isClientSide && (dono == null || !dono.isAlive() || dono.level() != level())) {
            if (gigante()) explodirGigante(null, position(), null);
            discard();
            return;
        }

        // No cliente, só o visual
        if (level().isClientSide) {
            tickCliente();
            return;
        }

        int espera = espera();
        if (espera > 0) {
            // PARADA: acompanha o olhar do dono; no último tick de espera, dispara.
            if (dono instanceof Player p) {
                apontar(ArsenalCombate.pontoMirado(p, ArsenalLogica.ALCANCE_PROJECAO), p.getLookAngle(), 0.45f);
            }
            entityData.set(ESPERA, espera - 1);
            // Checked against the value read before the decrement, so the launch happens on the
            // same tick ESPERA reaches zero. If the owner is not a Player, ESPERA still runs down,
            // but velocity stays zero and the sword hangs in place until the 100-tick limit.
            if (espera == 1 && dono instanceof Player p) {
                lancar(p);
            }
            return;
        }

        // EM VOO: dissipa depois de 100 ticks.
        if (++voando > 100) {
            if (gigante()) explodirGigante(dono, position(), null);
            dissipar();
            return;
        }

        Vec3 de = position();
        Vec3 vel = getDeltaMovement();
        Vec3 para = de.add(vel);

        // Não passa por parede: o trajeto para no primeiro bloco
        BlockHitResult bloco = level().clip(new ClipContext(de, para,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (bloco.getType() != HitResult.Type.MISS) {
            para = bloco.getLocation();
        }

        // Checa entidades no trajeto deste tick
        AABB caminho = getBoundingBox().expandTowards(para.subtract(de)).inflate(gigante() ? 1.0 : 0.4);
        // The path box is widened by the hit margin, then each candidate is checked with an exact
        // segment clip; a target whose box already contains the start point still counts, so a
        // sword spawned inside an entity hits it. The UUID filter keeps a piercing water blade
        // from hitting the same target on later ticks.
        for (Entity e : level().getEntities(this, caminho,
                x -> ArsenalCombate.alvoDireto(dono, x) && !atingidos.contains(x.getUUID()))) {
            // The contact point is where the segment enters the widened box; when it starts
            // inside, the start position is used as contact.
            var corte = e.getBoundingBox().inflate(gigante() ? 1.0 : 0.3).clip(de, para);
            if (corte.isEmpty() && !e.getBoundingBox().contains(de)) continue;

            atingidos.add(e.getUUID());
            // The cast relies on alvoDireto only accepting living entities. A true return means
            // the sword was discarded, so the tick stops before setPos moves a removed entity.
            if (acertar((LivingEntity) e, dono, corte.orElse(de))) {
                return;
            }
        }

        // Moves only after every entity in the path has been handled. If a block was hit, the
        // position stops at the block face, not past it.
        setPos(para);

        // Striking a block ends the flight: the giant explodes, fire gives a thermal burst, and
        // other elements just dissipate.
        if (bloco.getType() != HitResult.Type.MISS) {
            if (gigante()) {
                explodirGigante(dono, para, null);
            } else if (elemento() == ArsenalLogica.Elemento.FOGUX) {
                explosaoTermica(dono, null);
            }
            dissipar();
        }
    }

    /** Sai do hover e investe, orientada pelo olhar */
    private void lancar(Player dono) {
        Vec3 alvo = ArsenalCombate.pontoMirado(dono, ArsenalLogica.ALCANCE_PROJECAO);
        Vec3 dir = alvo.subtract(position());
        if (dir.lengthSqr() < 0.001) dir = dono.getLookAngle();
        dir = dir.normalize();

        // Speed is 2.4 blocks per tick, or 1.92 for the giant. The client predicts flight from
        // this vector alone.
        setDeltaMovement(dir.scale(ArsenalLogica.VELOCIDADE_ESPIRITUAL * (gigante() ? 0.8 : 1.0)));
        float[] r = ArsenalVisualLogica.rotacaoPara(dir.x, dir.y, dir.z);
        setYRot(r[0]);
        setXRot(r[1]);

        SonsArsenal.tocar(level(), getX(), getY(), getZ(),
                gigante() ? SonsArsenal.ESTILHACO_DISPARA : SonsArsenal.LAMINA_DISPARA,
                gigante() ? 1f : 0.55f,
                elemento() == ArsenalLogica.Elemento.AGUIX ? 1.15f
                        : (elemento() == ArsenalLogica.Elemento.FOGUX ? 0.92f : 1.0f));
        if (level() instanceof ServerLevel sl) {
            int[] pal = ArsenalVisualLogica.paleta(elemento());
            // The spark puff sits behind the blade, 0.6 blocks back, or 1.68 for the giant, to
            // match its longer body.
            Vec3 tras = position().subtract(dir.scale(0.6 * (gigante() ? 2.8 : 1)));
            sl.sendParticles(ParticulasArsenal.faisca(pal[0], gigante() ? 1.6f : 1.0f),
                    tras.x, tras.y, tras.z, gigante() ? 16 : 6, 0.08, 0.08, 0.08, 0.25);
        }
    }

    /** @return true se a espada dissipou neste acerto */
    private boolean acertar(LivingEntity alvo, Entity dono, Vec3 contato) {
        ArsenalLogica.Elemento e = elemento();
        if (gigante()) {
            // A gigante não atravessa: fere, empurra, explode e some
            setPos(contato);
            ArsenalCombate.ferir(alvo, this, dono, dano, e);
            ArsenalCombate.empurrar(alvo, contato, 1.2, 0.4);
            // Water is the only element that does not ignite; the giant burns for 100 ticks, 5
            // seconds.
            if (e != ArsenalLogica.Elemento.AGUIX) alvo.igniteForTicks(100);
            // The direct target is passed so the blast does not damage it a second time.
            explodirGigante(dono, contato, alvo);
            dissipar();
            return true;
        }

        ArsenalCombate.ferir(alvo, this, dono, dano, e);
        impacto(contato);
        switch (e) {
            case FOGUX -> {
                alvo.igniteForTicks(ArsenalLogica.FOGO_ESPIRITUAL_TICKS);
                explosaoTermica(dono, alvo);
                dissipar();
                return true;
            }
            case AGUIX -> {
                // Água: desacelera, empurra e segue atravessando; dissipa no terceiro alvo
                alvo.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ArsenalLogica.LENTIDAO_ESPIRITUAL_TICKS, 2));
                // The push comes from one step back along the flight line, so the target is shoved
                // forward in the direction of travel.
                ArsenalCombate.empurrar(alvo, position().subtract(getDeltaMovement()), 1.1, 0.25);
                // Pierces the first two targets and dissipates on the third, since the count goes
                // past 2 there.
                if (++atravessados > ArsenalLogica.AGUIX_ATRAVESSA) {
                    dissipar();
                    return true;
                }
                return false;
            }
            default -> {
                alvo.igniteForTicks(40);
                alvo.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                dissipar();
                return true;
            }
        }
    }

    private void impacto(Vec3 onde) {
        if (!(level() instanceof ServerLevel sl)) return;
        int[] pal = ArsenalVisualLogica.paleta(elemento());
        SonsArsenal.tocar(sl, onde.x, onde.y, onde.z, SonsArsenal.LAMINA_ACERTA, 0.7f, 1f);
        sl.sendParticles(ParticulasArsenal.faisca(pal[0], 1.1f), onde.x, onde.y, onde.z,
                10, 0.1, 0.1, 0.1, 0.4);
        sl.sendParticles(ParticulasArsenal.doElemento(elemento(), 1.0f), onde.x, onde.y, onde.z,
                6, 0.2, 0.2, 0.2, 0.05);
        sl.sendParticles(ParticleTypes.SWEEP_ATTACK, onde.x, onde.y, onde.z, 1, 0f, 0f, 0f, 0f);
    }

    /** Explosão de fogo: fere e incendeia os alvos em volta */
    private void explosaoTermica(Entity dono, LivingEntity jaAtingido) {
        if (!(level() instanceof ServerLevel sl)) return;
        for (LivingEntity v : ArsenalCombate.alvosNaArea(sl, dono, position(), 2.0)) {
            if (v == jaAtingido) continue;
            // Bystanders take 40% of the nominal damage; the directly hit target is skipped
            // because it already took full damage.
            ArsenalCombate.ferir(v, this, dono, dano * 0.4f, ArsenalLogica.Elemento.FOGUX);
            v.igniteForTicks(3 * 20);
        }

        int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX);
        sl.sendParticles(ParticulasArsenal.brasa(pal[1], 1.3f), getX(), getY(), getZ(),
                22, 0.45, 0.4, 0.45, 0.06);
        sl.sendParticles(ParticulasArsenal.faisca(pal[0], 1.2f), getX(), getY(), getZ(),
                14, 0.2, 0.2, 0.2, 0.45);
        sl.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 8, 0.4, 0.3, 0.4, 0.04);
        SonsArsenal.tocar(sl, getX(), getY(), getZ(), SonsArsenal.EXPLOSAO_TERMICA, 0.7f, 1.1f);
    }

    /** Explosão da gigante: onda de raio 3.5 */
    private void explodirGigante(@Nullable Entity dono, Vec3 centro, @Nullable LivingEntity jaAtingido) {
        if (!(level() instanceof ServerLevel sl)) return;
        ArsenalLogica.Elemento e = elemento();
        for (LivingEntity v : ArsenalCombate.alvosNaArea(sl, dono, centro, ArsenalLogica.RAIO_ESTILHACO)) {
            if (v == jaAtingido) continue;
            ArsenalCombate.ferir(v, this, dono, dano, e);
            ArsenalCombate.empurrar(v, centro, 1.2, 0.4);
            if (e != ArsenalLogica.Elemento.AGUIX) v.igniteForTicks(100);
        }

        int[] pal = ArsenalVisualLogica.paleta(e);
        sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, centro.x, centro.y, centro.z, 1, 0f, 0f, 0f, 0f);
        sl.sendParticles(ParticulasArsenal.faisca(pal[0], 1.8f), centro.x, centro.y, centro.z,
                48, 0.4, 0.4, 0.4, 0.9);
        sl.sendParticles(ParticulasArsenal.doElemento(e, 1.8f), centro.x, centro.y, centro.z,
                40, 1.4, 0.9, 1.4, 0.08);
        // Runas a preencher o raio
        sl.sendParticles(ParticulasArsenal.runa(pal[1], 1.5f), centro.x, centro.y + 0.5, centro.z,
                18, 1.6, 0.8, 1.6, 0.03);
        SonsArsenal.tocar(sl, centro.x, centro.y, centro.z, SonsArsenal.ESTILHACO_EXPLODE, 1.2f, 0.9f);
    }

    private void dissipar() {
        if (level() instanceof ServerLevel sl) {
            int[] pal = ArsenalVisualLogica.paleta(elemento());
            sl.sendParticles(ParticulasArsenal.faisca(pal[1], 1.0f), getX(), getY(), getZ(),
                    8, 0.15, 0.15, 0.15, 0.2);
            sl.sendParticles(ParticulasArsenal.runa(pal[0], 0.9f), getX(), getY(), getZ(),
                    4, 0.25, 0.25, 0.25, 0.02);
        }
        discard();
    }

    // ---------------------------------------------------------------------
    // VISUAL — roda no cliente. Não aplica dano.
    // ---------------------------------------------------------------------

    private void tickCliente() {
        if (espera() > 0) {
            // Guarda posição e rotação do portal enquanto a espada paira
            portal = position();
            portalYaw = getYRot();
            portalPitch = getXRot();
            particulasDoPortal();
            return;
        }

        // The first client tick with ESPERA zero marks the launch. It is recorded once and read by
        // desdeDisparo and the culling box.
        if (tickDisparo < 0) tickDisparo = tickCount;

        Vec3 antes = position();
        // Prevê o voo no cliente a partir da velocidade
        Vec3 v = getDeltaMovement();
        // Prediction only: the client moves by its own velocity each tick and applies no collision
        // or damage, so the server position wins when it syncs.
        setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
        rastro.guardar(position());
        rastro(antes, position());
    }

    /** Ticks desde o disparo, com a fração parcial. Negativo enquanto paira. */
    public float desdeDisparo(float parcial) {
        return tickDisparo < 0 ? -1f : Math.max(0f, tickCount - tickDisparo + parcial);
    }

    /** O portal, visual: um aro atrás da espada enquanto ela paira */
    private void particulasDoPortal() {
        int[] pal = ArsenalVisualLogica.paleta(elemento());
        float escala = gigante() ? 2.3f : 1.0f;
        double r = 0.8 * escala * ArsenalVisualLogica.aberturaPortal(tickCount);
        Vec3 frente = frente();

        // Base do plano do aro, perpendicular à lâmina
        Vec3 u = frente.cross(new Vec3(0, 1, 0));
        // When the blade points nearly straight up or down, the cross with the up vector vanishes,
        // so any horizontal axis is used to keep the ring plane defined.
        if (u.lengthSqr() < 1.0e-4) u = new Vec3(1, 0, 0);
        u = u.normalize();
        Vec3 w = frente.cross(u).normalize();
        Vec3 centro = position().subtract(frente.scale(0.5 * (gigante() ? 2.8 : 1)));

        // Um ponto do contorno, aleatório a cada tick
        double a = random.nextDouble() * Math.PI * 2;
        Vec3 aro = centro.add(u.scale(Math.cos(a) * r)).add(w.scale(Math.sin(a) * r));
        level().addParticle(ParticulasArsenal.runa(pal[1], 0.9f * escala),
                aro.x, aro.y, aro.z, 0, 0, 0);

        // E, de vez em quando, uma faísca escapando em direção ao centro
        if (random.nextInt(2) == 0) {
            Vec3 para = centro.subtract(aro).scale(0.18);
            level().addParticle(ParticulasArsenal.faisca(pal[0], 0.8f * escala),
                    aro.x, aro.y, aro.z, para.x, para.y, para.z);
        }
    }

    /** O rastro de movimento: partículas conforme ela voa */
    private void rastro(Vec3 de, Vec3 ate) {
        ArsenalLogica.Elemento e = elemento();
        int[] pal = ArsenalVisualLogica.paleta(e);

        // Pontos ao longo do último passo: alterna partículas do elemento e,
        // na gigante, runas.
        float tam = gigante() ? 1.8f : 0.8f;
        int n = ArsenalVisualLogica.pontosDoRastro(ate.distanceTo(de));
        for (int k = 0; k < n; k++) {
            // Samples run from the start toward the end without reaching it; the end point gets
            // the spark below.
            Vec3 p = de.lerp(ate, (double) k / n);
            if (k % 2 == 0) {
                level().addParticle(ParticulasArsenal.doElemento(e, tam), p.x, p.y, p.z, 0, 0, 0);
            } else if (gigante()) {
                level().addParticle(ParticulasArsenal.runa(pal[1], 1.2f), p.x, p.y, p.z, 0, 0, 0);
            }
        }

        // Brilho perto: faíscas que escapam contra o voo — a lâmina "queima"
        Vec3 v = getDeltaMovement().scale(-0.12);
        level().addParticle(ParticulasArsenal.faisca(pal[0], tam), ate.x, ate.y, ate.z, v.x, v.y, v.z);

        // Arma encantada: uma runa extra, em metade dos ticks
        if (arma().hasFoil() && random.nextInt(2) == 0) {
            level().addParticle(ParticulasArsenal.runa(0xC07D00, 0.9f), ate.x, ate.y, ate.z, 0, 0.02, 0);
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        double m = ArsenalVisualLogica.margemEspada(gigante());
        AABB c = getBoundingBox().inflate(m);
        // Widens culling to take in the portal while it is still visible, so the ring is not
        // dropped when the sword flies off screen.
        if (portal != null && ArsenalVisualLogica.portalVisivel(desdeDisparo(0f))) {
            c = c.minmax(new AABB(portal, portal).inflate(m));
        }
        if (rastro.tamanho() > 1) {
            // Covers at most the fifth trail point, or the last one if fewer exist.
            Vec3 cauda = rastro.ponto(Math.min(rastro.tamanho() - 1, 4));
            c = c.minmax(new AABB(cauda, cauda).inflate(0.5));
        }
        return c;
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putFloat("dano", dano); }
    /**
     * Only the damage is saved. Element, giant flag, hover and hit set are not written, so after a
     * reload they return to their defaults.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); dano = tag.getFloat("dano"); }

    @Override public boolean isPickable() { return false; }
    /**
     * Renders within 128 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double d) { return d < 128 * 128; }
}
