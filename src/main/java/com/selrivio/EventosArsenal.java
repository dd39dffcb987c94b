/*
 * Runs the server-side combat of the astral sword's three elements and the Assimilation repair.
 * Per-player state lives in static maps keyed by UUID, and per-entity state lives in persistent
 * NBT. A sword ability call either starts a timed dash or water stance or resolves the dimensional
 * cut at once; the player tick then moves, damages and ends those states, and once per second it
 * also expires the shield and runs repair. The attack event records whether a swing was fully
 * charged, and the damage event reads that record in the same tick. Logout drops the map entries,
 * but NBT state stays on the entity.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.selrivio.ArsenalLogica.Elemento;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import org.jetbrains.annotations.Nullable;

/** Portadores de estado que cruzam vários itens/poderes + o combate direto do arsenal. */
@EventBusSubscriber(modid = "selrivio")
public final class EventosArsenal {
    private EventosArsenal() {}

    // ── ESPADAS ──────────────────────────────────────────────────────────────
    private record Avanco(Vec3 dir, int nivel, float dano, Set<UUID> atingidos, int[] ticks, Vec3[] ultimoRastro

            , @org.jetbrains.annotations.Nullable UUID mirado) {}

    /**
     * ate is the game time at which the stance ends. ultimoContra is a one-element array so the
     * game time of the last counter-cut can change inside a record whose components are final;
     * because it starts at 0, the first absorbed hit always triggers a counter.
     */
    private record AguasParadas(long ate, int nivel, float dano, long[] ultimoContra) {}

    /**
     * Active dash per player. Each entry's ticks and ultimoRastro are one-element arrays so
     * tickAvanco can mutate them. The atingidos set keeps each entity from being hit more than
     * once per dash.
     */
    private static final Map<UUID, Avanco> AVANCOS = new HashMap<>();
    /**
     * The mere presence of an entry marks the stance as active for the damage, projectile and
     * emAguasParadas checks.
     */
    private static final Map<UUID, AguasParadas> AGUAS_PARADAS = new HashMap<>();

    /**
     * tick is the game time of the swing; alvo is the entity id of what was struck, which is the
     * parent when a part entity was hit.
     */
    private record GolpeCheio(long tick, int alvo) {}

    /**
     * Written by aoAtacar and read by golpeCheio. An entry only counts in the same game tick and
     * for the same target id.
     */
    private static final Map<UUID, GolpeCheio> GOLPE_CHEIO = new HashMap<>();
    /**
     * Keys on the struck entity's persistent NBT: the current mark count and the game time until
     * which those marks stay valid.
     */
    private static final String BRASA = "selrivio:brasa";
    private static final String BRASA_ATE = "selrivio:brasa_ate";
    /**
     * Running count of full-charge Fogux hits on the player's NBT; ArsenalLogica.ondaDeFogo
     * decides from level and count when the wave fires.
     */
    private static final String GOLPES = "selrivio:golpes_fogux";
    /**
     * How much of the player's current absorption came from the shield, kept apart from the total
     * absorption; ESCUDO_ATE holds the game time at which it expires.
     */
    private static final String ESCUDO = "selrivio:escudo_hidro";
    private static final String ESCUDO_ATE = "selrivio:escudo_hidro_ate";
    /**
     * Fixed id of the transient MAX_ABSORPTION modifier. Because the id is fixed,
     * addOrUpdateTransientModifier replaces the modifier instead of stacking it, and escudoSome
     * can remove it by id.
     */
    private static final ResourceLocation MOD_ESCUDO = SelriVio.id("escudo_hidrodinamico");

    /** Habilidade da espada astral, conforme o elemento: avanço de fogo, águas paradas ou corte dimensional. */
    public static void habilidadeDaEspada(ServerPlayer p, ItemStack arma, EspadaAstralItem item) {
        // Base damage is indexed by sword level, so nivel must be a valid index into DANO_ESPADA.
        float dano = ArsenalLogica.DANO_ESPADA[item.nivel()];
        switch (item.elemento()) {
            case FOGUX -> {
                Vec3 olhar = p.getLookAngle();
                // The vertical part of the look is clamped to [-0.2, 0.3] before normalizing,
                // which keeps the dash mostly flat. For example, a look of (0.6, -0.8, 0) becomes
                // (0.6, -0.2, 0) and then about (0.949, -0.316, 0).
                Vec3 dir = new Vec3(olhar.x, Math.max(-0.2, Math.min(0.3, olhar.y)), olhar.z).normalize();
                // The aimed target is searched 2 blocks past the dash distance. Only its UUID is
                // stored, which lets tickAvanco hit it as a direct target even if it isn't an area
                // target.
                LivingEntity mirado = ArsenalCombate.alvoMirado(p, ArsenalLogica.distanciaAvanco(item.nivel()) + 2.0);
                // put replaces any running dash. That restarts the tick counter with an empty hit
                // set and starts the trail at the current position.
                AVANCOS.put(p.getUUID(), new Avanco(dir, item.nivel(), dano, new HashSet<>(), new int[]{0},
                        new Vec3[]{p.position()}, mirado == null ? null : mirado.getUUID()));
                SonsArsenal.tocar(p.serverLevel(), p.getX(), p.getY() + 1, p.getZ(), SonsArsenal.AVANCO_IGNICAO, 0.9f, 1.0f);
            }
            case AGUIX -> {
                // The stance lasts until now + TICKS_AGUAS_PARADAS. Using it again replaces the
                // entry, which extends the stance and resets the counter timer.
                AGUAS_PARADAS.put(p.getUUID(), new AguasParadas(p.level().getGameTime() + ArsenalLogica.TICKS_AGUAS_PARADAS, item.nivel(), dano, new long[]{0L}));
                SonsArsenal.tocar(p.serverLevel(), p.getX(), p.getY() + 1, p.getZ(), SonsArsenal.AGUAS_PARADAS, 0.8f, 1.0f);
                anelDeGotas(p, 24, 0.9, 0.25);
            }
            // Vaporis resolves at once and leaves no per-tick state behind.
            case VAPORIS -> corteDimensional(p, dano);
        }
    }

    private static void corteDimensional(ServerPlayer p, float dano) {
        // If a target is aimed within ALCANCE_CORTE, the player jumps beside it when a landing is
        // found, and the target takes the MULT_CORTE_ALVO hit even when no landing exists. With no
        // aimed target, everything around the player within RAIO_CORTE_VAPOR takes the base
        // damage.
        ServerLevel sl = p.serverLevel();
        LivingEntity alvo = ArsenalCombate.alvoMirado(p, ArsenalLogica.ALCANCE_CORTE);
        if (alvo != null) {
            Vec3 destino = destinoDoCorte(sl, p, alvo);
            if (destino != null) {
                // Rastro da passagem — a fumaça branca que o salto deixa entre origem e destino.
                Vec3 de = p.position().add(0, 1.0, 0);
                Vec3 ate = destino.add(0, 1.0, 0);
                // k runs from 0 to n inclusive, giving n+1 evenly spaced points between origin and
                // destination. Every second point adds a spark, which is Fogux-coloured on every
                // fourth point and Aguix-coloured otherwise.
                int n = ArsenalVisualLogica.pontosDoCorte(de.distanceTo(ate));
                for (int k = 0; k <= n; k++) {
                    Vec3 q = de.lerp(ate, k / (double) n);
                    sl.sendParticles(ParticulasArsenal.vapor(0xE8EEF4, 1.1f), q.x, q.y, q.z, 1, 0.08, 0.25, 0.08, 0.01);
                    if (k % 2 == 0) {
                        sl.sendParticles(ParticulasArsenal.faisca(k % 4 == 0 ? Elemento.FOGUX.cor : Elemento.AGUIX.cor, 1.0f),
                                q.x, q.y, q.z, 1, 0.05, 0.30, 0.05, 0.05);
                    }
                }
                // This burst is sent before the teleport, so it marks the spot the player left.
                sl.sendParticles(ParticulasArsenal.vapor(0xF0F4F8, 1.6f), p.getX(), p.getY() + 1.0, p.getZ(),
                        14, 0.3, 0.7, 0.3, 0.03);
                // The yaw makes the player face the target on arrival. For a target straight along
                // +Z from the destination, atan2(0, 1) = 0 gives yaw 0.
                float yaw = (float) (Math.atan2(alvo.getX() - destino.x, alvo.getZ() - destino.z) * -180.0 / Math.PI);
                p.teleportTo(sl, destino.x, destino.y, destino.z, yaw, p.getXRot());
                // Clears fall distance so any fall built up before the jump isn't applied on
                // landing.
                p.resetFallDistance();
            }
            ArsenalCombate.ferir(alvo, p, p, dano * ArsenalLogica.MULT_CORTE_ALVO, Elemento.VAPORIS);
            ProjetilArcanoEntity.choqueTermico(alvo);
            Vec3 c = alvo.getBoundingBox().getCenter();
            sl.sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y, c.z, 2, 0.3, 0.2, 0.3, 0);
            // Explosão de fumaça branca densa no impacto — a assinatura visual do corte.
            sl.sendParticles(ParticulasArsenal.faisca(0xFFFFFF, 1.3f), c.x, c.y, c.z, 16, 0.2, 0.3, 0.2, 0.55);
            sl.sendParticles(ParticulasArsenal.vapor(0xE8EEF4, 1.4f), c.x, c.y, c.z, 12, 0.4, 0.6, 0.4, 0.03);
        } else {
            // Sem alvo mirado: atinge toda a área ao redor.
            for (LivingEntity v : ArsenalCombate.alvosNaArea(sl, p, p.position(), ArsenalLogica.RAIO_CORTE_VAPOR)) {
                ArsenalCombate.ferir(v, p, p, dano, Elemento.VAPORIS);
                ProjetilArcanoEntity.choqueTermico(v);
                Vec3 c = v.getBoundingBox().getCenter();
                sl.sendParticles(ParticulasArsenal.faisca(0xFFFFFF, 1.0f), c.x, c.y, c.z, 6, 0.2, 0.3, 0.2, 0.4);
                sl.sendParticles(ParticulasArsenal.vapor(0xE8EEF4, 1.1f), c.x, c.y, c.z, 6, 0.3, 0.5, 0.3, 0.02);
            }
            // Anel de vapor e faíscas espalhando-se ao redor do jogador.
            for (int i = 0; i < 48; i++) {
                // 48 steps of PI/24, that is 7.5° each, cover the full circle. With count 0 the
                // offsets act as a motion direction scaled by the speed, so the particles fly
                // outward.
                double a = Math.PI * i / 24.0;
                sl.sendParticles(ParticulasArsenal.vapor(0xE8EEF4, 1.4f),
                        p.getX() + Math.cos(a) * 0.8, p.getY() + 1.0, p.getZ() + Math.sin(a) * 0.8,
                        0, Math.cos(a), Math.sin(a * 3.0) * 0.15, Math.sin(a), 0.6);
                if (i % 3 == 0) {
                    sl.sendParticles(ParticulasArsenal.faisca(i % 2 == 0 ? Elemento.FOGUX.cor : Elemento.AGUIX.cor, 1.0f),
                            p.getX(), p.getY() + 1.0, p.getZ(), 0, Math.cos(a), 0.05, Math.sin(a), 0.9);
                }
            }
        }
        // Played at the player's position after any teleport, so it sounds at the destination when
        // the player moved.
        SonsArsenal.tocar(sl, p.getX(), p.getY() + 1, p.getZ(), SonsArsenal.CORTE_DIMENSIONAL, 1.0f, 1.0f);
    }

    /** Destino do Corte Dimensional, nunca dentro do alvo. Ordem de preferência: atrás dele,
     * lateral direita, lateral esquerda e, por último, o lado de onde o jogador veio. Cada
     * candidato só vale se houver um pouso seguro ali. */
    @org.jetbrains.annotations.Nullable
    static Vec3 destinoDoCorte(ServerLevel sl, ServerPlayer p, LivingEntity alvo) {
        // Uses the target's facing flattened to the horizontal plane, so "behind" means opposite
        // to where the target looks.
        Vec3 frente = alvo.getLookAngle();
        Vec3 h = new Vec3(frente.x, 0, frente.z);
        h = h.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : h.normalize(); // sem direção horizontal → assume +Z
        // Example: with h = (0, 0, 1), lado = (-1, 0, 0).
        Vec3 lado = new Vec3(-h.z, 0, h.x);                            // direita da frente
        Vec3 paraJogador = new Vec3(p.getX() - alvo.getX(), 0, p.getZ() - alvo.getZ());
        // If the player stands on the target's own column, this falls back to h, which puts the
        // fourth candidate in front of the target.
        paraJogador = paraJogador.lengthSqr() < 1e-4 ? h : paraJogador.normalize();

        // Folga = meia largura do alvo + meia largura do jogador + um respiro: encosta sem entrar.
        double d = Math.max(ArsenalLogica.DISTANCIA_CORTE, alvo.getBbWidth() / 2.0 + p.getBbWidth() / 2.0 + 0.4);
        Vec3 base = alvo.position();
        Vec3[] candidatos = {
                base.subtract(h.scale(d)),     // atrás dele
                base.add(lado.scale(d)),       // lateral direita
                base.subtract(lado.scale(d)),  // lateral esquerda
                base.add(paraJogador.scale(d)),// o lado de onde o jogador veio
        };
        // The first candidate that yields a landing wins, so the array order is the order of
        // preference.
        for (Vec3 c : candidatos) {
            Vec3 pouso = pousoSeguro(sl, p, alvo, c);
            if (pouso != null) return pouso;
        }
        return null;
    }

    /** Desce a coluna do candidato até achar piso firme com a caixa inteira do jogador livre.
     * Aborta em magma/fogueira, em bloco perigoso ao redor ou se houver parede entre os olhos
     * do alvo e o destino. */
    @org.jetbrains.annotations.Nullable
    private static Vec3 pousoSeguro(ServerLevel sl, ServerPlayer p, LivingEntity alvo, Vec3 c) {
        // The scan starts one block above the candidate so a step up can be taken. For c.y = 64.3,
        // topo is 65 and y goes from 65 down to 64 - QUEDA_MAX_CORTE.
        int topo = net.minecraft.util.Mth.floor(c.y) + 1;
        for (int y = topo; y >= topo - 1 - ArsenalLogica.QUEDA_MAX_CORTE; y--) {
            BlockPos pe = BlockPos.containing(c.x, y, c.z);
            BlockPos chao = pe.below();
            BlockState sob = sl.getBlockState(chao);
            // The floor needs a sturdy top face.
            if (!sob.isFaceSturdy(sl, chao, Direction.UP)) continue; // vão/água/lava/planta → não serve
            // Magma e fogueira como piso: aborta.
            if (sob.is(Blocks.MAGMA_BLOCK) || sob.is(BlockTags.CAMPFIRES)) return null;
            Vec3 destino = new Vec3(c.x, pe.getY(), c.z);
            // The player's current box is shifted by the offset, so its size and pose are kept.
            AABB caixa = p.getBoundingBox().move(destino.subtract(p.position()));
            if (!sl.noCollision(p, caixa)) continue; // desce mais: talvez haja espaço mais abaixo
            if (perigoso(sl, caixa)) return null;    // lava/fogo/armadilha ao pé: aborta
            // Line of sight runs from the target's eyes to a point at most 1 block above the
            // destination, which is 0.9 for a player 1.8 tall. Any block hit rejects the whole
            // candidate instead of trying lower.
            HitResult linha = sl.clip(new ClipContext(
                    alvo.getEyePosition(), destino.add(0, Math.min(1.0, p.getBbHeight() * 0.5), 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, alvo));
            if (linha.getType() != HitResult.Type.MISS) return null; // parede entre os dois: aborta
            return destino;
        }
        return null;
    }

    /** Bloco perigoso na caixa do jogador no destino (lava/fogo/armadilhas de dano). */
    private static boolean perigoso(ServerLevel sl, AABB caixa) {
        // The box is inflated 0.1 up and down so the blocks just under the feet and just above the
        // head are checked too.
        return sl.getBlockStates(caixa.inflate(0, 0.1, 0)).anyMatch(st ->
                st.getFluidState().is(net.minecraft.tags.FluidTags.LAVA)
                        || st.is(BlockTags.FIRE) || st.is(BlockTags.CAMPFIRES)
                        || st.is(Blocks.MAGMA_BLOCK) || st.is(net.minecraft.world.level.block.Blocks.SWEET_BERRY_BUSH)
                        || st.is(net.minecraft.world.level.block.Blocks.CACTUS)
                        || st.is(net.minecraft.world.level.block.Blocks.POWDER_SNOW));
    }

    // ── TICK DOS JOGADORES ───────────────────────────────────────────────────
    @SubscribeEvent
    public static void aoTickJogador(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        tickAvanco(p);
        tickAguasParadas(p);
        long t = p.level().getGameTime();
        // Runs once every 20 ticks, which is 1 s at 20 tps. Adding the entity id spreads different
        // players over different ticks.
        if ((t + p.getId()) % 20L == 0L) {
            escudoSome(p, t);
            assimilacao(p);
        }
    }

    private static void tickAvanco(ServerPlayer p) {
        Avanco a = AVANCOS.get(p.getUUID());
        if (a == null) return;
        // The counter is pre-incremented, so the dash is active for ticks 1 through TICKS_AVANCO.
        // On ending, or on death, the velocity is cut to 30% so the player doesn't fly on.
        if (++a.ticks()[0] > ArsenalLogica.TICKS_AVANCO || !p.isAlive()) {
            AVANCOS.remove(p.getUUID());
            p.setDeltaMovement(p.getDeltaMovement().scale(0.3));
            // hurtMarked makes the server send the changed velocity to the client; otherwise the
            // client would not apply server-set motion.
            p.hurtMarked = true;
            return;
        }
        // Speed per tick is the dash distance over 5; a distance of 10 gives 2 blocks per tick.
        // Setting it every tick keeps gravity and drag from slowing the dash.
        double vel = ArsenalLogica.distanciaAvanco(a.nivel()) / 5.0;
        p.setDeltaMovement(a.dir().scale(vel));
        p.hurtMarked = true;
        // Fall distance is cleared every tick, so a downhill dash causes no fall damage.
        p.fallDistance = 0;
        ServerLevel sl = p.serverLevel();
        // The search box is the player's box grown by 1.2 and stretched along this tick's motion,
        // so fast movement doesn't skip past targets.
        for (LivingEntity v : sl.getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(1.2).expandTowards(a.dir().scale(vel)),
                // Atinge os alvos de área no caminho; o alvo mirado conta também como alvo direto.
                x -> (ArsenalCombate.alvoDeArea(p, x)
                        || x.getUUID().equals(a.mirado()) && ArsenalCombate.alvoDireto(p, x))
                        && !a.atingidos().contains(x.getUUID()))) {
            // Marking the target as hit keeps later ticks of the same dash from striking it again.
            a.atingidos().add(v.getUUID());
            ArsenalCombate.ferir(v, p, p, a.dano(), Elemento.FOGUX);
            v.igniteForTicks(80);
        }
        // A trail effect is spawned each time the player has moved 1.6 blocks from the last one;
        // the check uses 2.56 on squared distance.
        if (p.position().distanceToSqr(a.ultimoRastro()[0]) >= 1.6 * 1.6) {
            a.ultimoRastro()[0] = p.position();
            sl.addFreshEntity(EfeitoArcanoEntity.criar(sl, p, EfeitoArcanoEntity.Tipo.RASTRO, p.position(), a.nivel()));
        }
        // Palette index 1 is used for embers and index 0 for sparks.
        Elemento el = Elemento.FOGUX;
        int[] pal = ArsenalVisualLogica.paleta(el);
        // Brasas, faíscas e chamas acompanhando o avanço.
        sl.sendParticles(ParticulasArsenal.brasa(pal[1], 1.2f), p.getX(), p.getY() + 0.6, p.getZ(), 8, 0.3, 0.45, 0.3, 0.03);
        sl.sendParticles(ParticulasArsenal.faisca(pal[0], 1.0f), p.getX(), p.getY() + 0.9, p.getZ(), 4, 0.2, 0.3, 0.2, 0.25);
        sl.sendParticles(ParticleTypes.FLAME, p.getX(), p.getY() + 0.6, p.getZ(), 3, 0.3, 0.4, 0.3, 0.02);
    }

    static void anelDeGotas(ServerPlayer p, int n, double raio, double velocidade) {
        // Places n drops evenly on a circle of radius raio at 60% of the player's height. Each
        // drop is launched along (cos, 0.4, sin) at velocidade, and every third one uses pal[0].
        // It is called with 24 drops when the stance starts and with 16 when the shield gains.
        int[] pal = ArsenalVisualLogica.paleta(Elemento.AGUIX);
        double y = p.getY() + p.getBbHeight() * 0.6;
        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2 * i / n;
            p.serverLevel().sendParticles(ParticulasArsenal.gota(i % 3 == 0 ? pal[0] : pal[1], 1.0f),
                    p.getX() + Math.cos(a) * raio, y, p.getZ() + Math.sin(a) * raio,
                    0, Math.cos(a), 0.4, Math.sin(a), velocidade);
        }
    }

    private static void tickAguasParadas(ServerPlayer p) {
        AguasParadas c = AGUAS_PARADAS.get(p.getUUID());
        if (c == null) return;
        long t = p.level().getGameTime();
        // The orbit visuals run every 4 ticks, not on every tick.
        if (t % 4L == 0L) {
            // Espiral de gotas orbitando o jogador — a barreira viva.
            int[] pal = ArsenalVisualLogica.paleta(Elemento.AGUIX);
            for (int i = 0; i < 6; i++) {
                // Six drops spaced 60° apart sit at heights 0.3, 0.9 and 1.5. The angle grows by
                // 0.3 rad per tick, and the velocity (-sin, cos) is tangent, so the drops circle
                // around.
                double a = t * 0.3 + Math.PI * i / 3.0;
                double y = p.getY() + 0.3 + (i % 3) * 0.6;
                p.serverLevel().sendParticles(ParticulasArsenal.gota(pal[1], 0.9f),
                        p.getX() + Math.cos(a) * 0.9, y, p.getZ() + Math.sin(a) * 0.9,
                        0, -Math.sin(a), 0.1, Math.cos(a), 0.12);
            }
            p.serverLevel().sendParticles(ParticulasArsenal.runa(pal[0], 0.8f),
                    p.getX(), p.getY() + 1.0, p.getZ(), 1, 0.6, 0.6, 0.6, 0.01);
        }
        // Expiry or death removes the stance first and then fires one final circular cut.
        if (t >= c.ate() || !p.isAlive()) {
            AGUAS_PARADAS.remove(p.getUUID());
            corteCircular(p, c);
        }
    }

    private static void corteCircular(ServerPlayer p, AguasParadas c) {
        // Hits every area target within RAIO_CORTE_AGUAS for dano × MULT_CORTE_AGUAS and pushes it
        // away from the player. It serves both as the periodic counter and as the closing cut of
        // the stance.
        ServerLevel sl = p.serverLevel();
        for (LivingEntity v : ArsenalCombate.alvosNaArea(sl, p, p.position(), ArsenalLogica.RAIO_CORTE_AGUAS)) {
            ArsenalCombate.ferir(v, p, p, c.dano() * ArsenalLogica.MULT_CORTE_AGUAS, Elemento.AGUIX);
            ArsenalCombate.empurrar(v, p.position(), 1.0, 0.3);
        }
        int[] pal = ArsenalVisualLogica.paleta(Elemento.AGUIX);
        for (int i = 0; i < 36; i++) {
            // 36 steps of PI/18, that is 10° each, make a full ring; sparks go on every second
            // step.
            double a = Math.PI * i / 18.0;
            sl.sendParticles(ParticulasArsenal.gota(pal[1], 1.1f),
                    p.getX() + Math.cos(a) * 0.6, p.getY() + 1.0, p.getZ() + Math.sin(a) * 0.6,
                    0, Math.cos(a), 0.08, Math.sin(a), 0.75);
            if (i % 2 == 0) {
                sl.sendParticles(ParticulasArsenal.faisca(pal[0], 1.0f), p.getX(), p.getY() + 1.0, p.getZ(),
                        0, Math.cos(a), 0.02, Math.sin(a), 1.0);
            }
        }
        sl.sendParticles(ParticleTypes.SWEEP_ATTACK, p.getX(), p.getY() + 1.0, p.getZ(), 4, 1.2, 0.1, 1.2, 0.0);
        SonsArsenal.tocar(sl, p.getX(), p.getY() + 1, p.getZ(), SonsArsenal.CORTE_DE_AGUA, 1.0f, 1.0f);
    }

    // ── GOLPES: combo/brasa/escudo ───────────────────────────────────────────
    @SubscribeEvent
    public static void aoAtacar(net.neoforged.neoforge.event.entity.player.AttackEntityEvent e) {
        // Only attacks made with the astral sword in the main hand are tracked.
        if (!(e.getEntity() instanceof ServerPlayer p) || !(p.getMainHandItem().getItem() instanceof EspadaAstralItem)) return;
        // Uma `PartEntity` não é o mob: o golpe real acerta o pai.
        Entity alvo = e.getTarget() instanceof net.neoforged.neoforge.entity.PartEntity<?> parte
                ? parte.getParent() : e.getTarget();
        // A swing that isn't fully charged removes any older record, so the damage event can't
        // match a stale one.
        if (ArsenalLogica.golpeCheio(p.getAttackStrengthScale(0.5f))) {
            GOLPE_CHEIO.put(p.getUUID(), new GolpeCheio(p.level().getGameTime(), alvo.getId()));
        } else {
            GOLPE_CHEIO.remove(p.getUUID());
        }
    }

    /** Se o golpe atual, neste tick e neste alvo, foi um golpe cheio. */
    static boolean golpeCheio(ServerPlayer p, LivingEntity alvo) {
        GolpeCheio g = GOLPE_CHEIO.get(p.getUUID());
        // Requires an exact match of game time and entity id. The attack event runs in the same
        // tick before the damage, so this ties the damage to that swing; other damage in the same
        // tick to a different entity doesn't count.
        return g != null && g.tick() == p.level().getGameTime() && g.alvo() == alvo.getId();
    }

    /** Onda de Fogo: fogo em leque à frente + incendeia os atingidos. */
    private static void ondaDeFogo(ServerPlayer p, float dano) {
        ServerLevel sl = p.serverLevel();
        // The look is flattened to the horizontal plane to give the axis of the cone.
        Vec3 frente = p.getLookAngle().multiply(1, 0, 1).normalize();
        for (LivingEntity v : ArsenalCombate.alvosNaArea(sl, p, p.position(), ArsenalLogica.ALCANCE_ONDA)) {
            Vec3 para = v.position().subtract(p.position()).multiply(1, 0, 1);
            // A dot product of at least 0.5 means within 60° of the flattened look. Entities
            // standing at the player's exact position are skipped.
            if (para.lengthSqr() < 1e-4 || para.normalize().dot(frente) < 0.5) continue;
            ArsenalCombate.ferir(v, p, p, dano, Elemento.FOGUX);
            v.igniteForTicks(60);
        }
        // Varredura em leque.
        Vec3 dir = frente;
        Vec3 lado = new Vec3(-dir.z, 0, dir.x);
        int[] pal = ArsenalVisualLogica.paleta(Elemento.FOGUX);
        // Row d has 2d+1 points spaced 0.4 apart, so the fan has 3+5+7+9+11 = 35 ember points.
        // Flames appear where d+k is even.
        for (int d = 1; d <= 5; d++) {
            for (int k = -d; k <= d; k++) {
                Vec3 q = p.position().add(dir.scale(d)).add(lado.scale(k * 0.4)).add(0, 1.0, 0);
                sl.sendParticles(ParticulasArsenal.brasa(pal[1], 1.2f), q.x, q.y, q.z, 1, 0.05, 0.05, 0.05, 0.02);
                if ((d + k) % 2 == 0) sl.sendParticles(ParticleTypes.FLAME, q.x, q.y, q.z, 1, 0.05, 0.05, 0.05, 0.01);
            }
            Vec3 f = p.position().add(dir.scale(d)).add(0, 1.0, 0);
            // Each row adds one spark launched forward, because count 0 turns the offsets into a
            // direction.
            sl.sendParticles(ParticulasArsenal.faisca(pal[0], 1.0f), f.x, f.y, f.z, 0, dir.x, 0.05, dir.z, 0.6);
        }
        SonsArsenal.tocar(sl, p.getX(), p.getY() + 1, p.getZ(), SonsArsenal.ONDA_DE_FOGO, 0.8f, 1.0f);
    }

    /** Águas Paradas absorve: dano reduzido + corte de contra a cada 0.5s. */
    @SubscribeEvent
    public static void aoReceberDano(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        AguasParadas c = AGUAS_PARADAS.get(p.getUUID());
        // Only applies while the stance is active. Damage that bypasses invulnerability is left
        // untouched.
        if (c == null || e.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        // Keeps about 20% of the incoming damage; for example, 10 becomes about 2.
        e.setAmount(e.getAmount() * 0.19999999f);
        long t = p.level().getGameTime();
        // A counter-cut fires at most once every 10 ticks, which is 0.5 s.
        if (t - c.ultimoContra()[0] >= 10L) {
            c.ultimoContra()[0] = t;
            corteCircular(p, c);
        }
    }

    @SubscribeEvent
    public static void aoDanoAplicado(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post e) {
        // Fires for every living entity that takes damage, not only players.
        DamageSource fonte = e.getSource();
        // Consome o escudo hidrodinâmico que absorveu parte do dano recebido.
        if (e.getEntity() instanceof ServerPlayer jogador) {
            // The absorption used up by the hit is passed on for any player hit, whoever the
            // attacker is, before the attacker checks below can return.
            escudoAbsorveu(jogador, e.getReduction(net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction.ABSORPTION));
        }
        // Only direct melee counts: the source and direct entity must be the same player and the
        // damage type must be PLAYER_ATTACK.
        if (!(fonte.getEntity() instanceof ServerPlayer p) || fonte.getDirectEntity() != p || !fonte.is(DamageTypes.PLAYER_ATTACK)) return;
        if (!(p.getMainHandItem().getItem() instanceof EspadaAstralItem es)) return;
        LivingEntity alvo = e.getEntity();
        // Full-charge status comes from the record aoAtacar wrote earlier in this tick.
        boolean cheio = golpeCheio(p, alvo);
        switch (es.elemento()) {
            case FOGUX -> {
                if (!cheio) return; // brasa e combo só contam no golpe cheio
                // Combustão: acumula brasa; 5 marcas → estouro.
                brasa(p, alvo, es.nivel());
                // Onda de Fogo: conta os golpes e dispara o jorro em leque quando a lógica manda.
                CompoundTag d = p.getPersistentData();
                // getInt returns 0 when the key is absent, so the first count is 1.
                int golpes = d.getInt(GOLPES) + 1;
                d.putInt(GOLPES, golpes);
                if (ArsenalLogica.ondaDeFogo(es.nivel(), golpes)) {
                    // Wave damage is the level's base sword damage times FRACAO_ONDA, not a share
                    // of this hit.
                    ondaDeFogo(p, ArsenalLogica.DANO_ESPADA[es.nivel()] * ArsenalLogica.FRACAO_ONDA);
                }
            }
            case AGUIX -> {
                // Slowness for 40 ticks at amplifier 0 is applied on every hit, whether charged or
                // not.
                alvo.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
                if (cheio) escudo(p, es.nivel()); // Escudo Hidrodinâmico só no golpe cheio
            }
            case VAPORIS -> {
                // 35% do dano efetivo do golpe é repetido como dano mágico no próximo tick.
                float base = Math.max(0f, e.getOriginalDamage() - e.getBlockedDamage()
                        - e.getReduction(net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction.INVULNERABILITY));
                float extra = base * ArsenalLogica.CHOQUE_TERMICO;
                // The thermal shock is applied on every Vaporis hit, even when extra is 0.
                ProjetilArcanoEntity.choqueTermico(alvo);
                if (extra > 0) {
                    // The extra hit goes through the server task queue, so it is applied after the
                    // current damage event instead of inside it.
                    p.serverLevel().getServer().execute(() ->
                            ArsenalCombate.golpe(alvo, ArsenalCombate.fonteMagica(p, p), extra, true));
                }
            }
        }
    }

    private static void brasa(ServerPlayer p, LivingEntity alvo, int nivel) {
        CompoundTag d = alvo.getPersistentData();
        long t = alvo.level().getGameTime();
        // Marks whose expiry has passed count as 0. getLong defaults to 0, so an entity that was
        // never marked also starts at 0.
        int marcas = d.getLong(BRASA_ATE) >= t ? d.getInt(BRASA) : 0;
        marcas++;
        // Burn time grows by 20 ticks per mark: 1 mark gives 80 and 2 marks give 100.
        alvo.igniteForTicks(60 + marcas * 20);
        // On reaching MAX_BRASA the count resets to 0 and the burst fires.
        if (marcas >= ArsenalLogica.MAX_BRASA) {
            marcas = 0;
            ServerLevel sl = p.serverLevel();
            float dano = ArsenalLogica.danoIgnicao(nivel);
            // Neighbours within 2.0 of the target take the ignition damage, but the target itself
            // is excluded; it receives the deferred magic hit instead.
            for (LivingEntity v : ArsenalCombate.alvosNaArea(sl, p, alvo.position(), 2.0)) {
                if (v == alvo) continue;
                v.igniteForTicks(80);
                ArsenalCombate.ferir(v, p, p, dano, Elemento.FOGUX);
            }
            p.serverLevel().getServer().execute(() ->
                    ArsenalCombate.golpe(alvo, ArsenalCombate.fonteMagica(p, p), dano, true));
            int[] pal = ArsenalVisualLogica.paleta(Elemento.FOGUX);
            Vec3 c = alvo.getBoundingBox().getCenter();
            // Estouro = ignição em cadeia nos vizinhos.
            sl.sendParticles(ParticulasArsenal.faisca(pal[0], 1.5f), c.x, c.y, c.z, 24, 0.2, 0.2, 0.2, 0.7);
            sl.sendParticles(ParticulasArsenal.brasa(pal[1], 1.5f), c.x, c.y, c.z, 26, 0.6, 0.6, 0.6, 0.08);
            sl.sendParticles(ParticleTypes.FLAME, c.x, c.y, c.z, 12, 0.5, 0.5, 0.5, 0.08);
            // O estouro da brasa tem som próprio, não o som genérico de golpe.
            SonsArsenal.tocar(sl, c.x, c.y, c.z, SonsArsenal.BRASA_IGNICAO, 0.9f, 1.0f);
        } else {
            Vec3 c = alvo.getBoundingBox().getCenter();
            p.serverLevel().sendParticles(ParticulasArsenal.brasa(ArsenalVisualLogica.paleta(Elemento.FOGUX)[1],
                    0.8f + 0.2f * marcas), c.x, c.y, c.z, 3 + marcas * 2, 0.3, 0.4, 0.3, 0.03);
        }
        // The count and expiry are written on every call, so each hit pushes the window out by
        // BRASA_DURA, and after a burst the stored count is 0.
        d.putInt(BRASA, marcas);
        d.putLong(BRASA_ATE, t + ArsenalLogica.BRASA_DURA);
    }

    static int marcasDeBrasa(LivingEntity alvo) {
        // Read-only counterpart of brasa: expired marks report 0.
        CompoundTag d = alvo.getPersistentData();
        return d.getLong(BRASA_ATE) >= alvo.level().getGameTime() ? d.getInt(BRASA) : 0;
    }

    /** Escudo Hidrodinâmico: absorção extra (com teto de absorção elevado), renovada a cada golpe cheio. */
    static void escudo(ServerPlayer p, int nivel) {
        CompoundTag d = p.getPersistentData();
        // getFloat returns 0 when no shield is stored.
        float resta = d.getFloat(ESCUDO);
        float mais = ArsenalLogica.escudoGanho(resta, nivel);
        if (mais > 0) {
            var teto = p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_ABSORPTION);
            if (teto != null) {
                var antes = teto.getModifier(MOD_ESCUDO);
                // The cap is only ever raised. A lower-level sword keeps a higher cap that is
                // already in place.
                double valor = Math.max(antes == null ? 0 : antes.amount(), ArsenalLogica.tetoEscudo(nivel));
                teto.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        MOD_ESCUDO, valor, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
            }
            // The shield's share goes to NBT apart from the total absorption, so expiry can remove
            // just that share.
            p.setAbsorptionAmount(p.getAbsorptionAmount() + mais);
            d.putFloat(ESCUDO, resta + mais);
            anelDeGotas(p, 16, 0.7, 0.12);
            // Pitch rises with the shield total; a total of 4 gives 0.9 + 0.2 = 1.1.
            SonsArsenal.tocar(p.serverLevel(), p.getX(), p.getY() + 1, p.getZ(),
                    SonsArsenal.ESCUDO_HIDRODINAMICO, 0.6f, 0.9f + 0.05f * (resta + mais));
        }
        // The expiry is refreshed on every full hit, even when no absorption was added.
        d.putLong(ESCUDO_ATE, p.level().getGameTime() + ArsenalLogica.ESCUDO_DURA);
    }

    /** Desconta do escudo guardado no NBT a absorção consumida pelo dano. */
    private static void escudoAbsorveu(ServerPlayer p, float absorvido) {
        // Zero absorption is ignored, and the stored share only changes when it is positive.
        if (absorvido <= 0) return;
        CompoundTag d = p.getPersistentData();
        float resta = d.getFloat(ESCUDO);
        if (resta > 0) d.putFloat(ESCUDO, ArsenalLogica.escudoDepoisDoDano(resta, absorvido));
    }

    static void escudoSome(ServerPlayer p, long t) {
        CompoundTag d = p.getPersistentData();
        // Acts only when a shield is stored and its expiry has been reached; the per-player tick
        // checks this once per second.
        if (!d.contains(ESCUDO) || d.getLong(ESCUDO_ATE) > t) return;
        // Ao expirar, tira só a parte da absorção que veio do escudo.
        float resta = d.getFloat(ESCUDO);
        var teto = p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_ABSORPTION);
        boolean ativo = teto != null && teto.getModifier(MOD_ESCUDO) != null;
        // If the modifier is missing, for instance because transient modifiers aren't saved with
        // the player, the absorption is kept as it is.
        float fica = ativo ? p.getAbsorptionAmount() - ArsenalLogica.escudoTirar(resta, p.getAbsorptionAmount())
                : p.getAbsorptionAmount();
        // The modifier is removed before the new absorption is set.
        if (teto != null) teto.removeModifier(MOD_ESCUDO);
        p.setAbsorptionAmount(fica);
        // Removing both keys makes later calls return early until a new shield is granted.
        d.remove(ESCUDO);
        d.remove(ESCUDO_ATE);
    }

    static float escudoResta(Player p) {
        // Returns 0 when no shield is stored.
        return p.getPersistentData().getFloat(ESCUDO);
    }

    /** Águas Paradas: projétil INIMIGO que atinge o jogador é cancelado e neutralizado,
     * sem contragolpe. */
    @SubscribeEvent
    public static void aoImpactoProjetil(net.neoforged.neoforge.event.entity.ProjectileImpactEvent e) {
        // Only entity hits on server players are handled.
        if (!(e.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.getEntity() instanceof ServerPlayer p)) return;
        if (!AGUAS_PARADAS.containsKey(p.getUUID())) return;
        Projectile proj = e.getProjectile();
        if (!ArsenalCombate.projetilInimigo(proj, p)) return;
        // The impact is cancelled first and the projectile then neutralized, so it neither damages
        // nor triggers a counter-cut.
        e.setCanceled(true);
        p.serverLevel().sendParticles(ParticulasArsenal.gota(
                ArsenalVisualLogica.paleta(Elemento.AGUIX)[1], 1.0f),
                proj.getX(), proj.getY(), proj.getZ(), 12, 0.2, 0.2, 0.2, 0.2);
        p.serverLevel().sendParticles(ParticleTypes.SPLASH, proj.getX(), proj.getY(), proj.getZ(),
                8, 0.3, 0.3, 0.3, 0.1);
        ArsenalCombate.neutralizar(proj);
    }

    // ── ASSIMILAÇÃO ──────────────────────────────────────────────────────────
    /** Itens encantados com Assimilação reparam-se, a cada ~1s, com a durabilidade dos doadores. */
    static void assimilacao(ServerPlayer p) {
        // Called from the player tick once every 20 ticks.
        Inventory inv = p.getInventory();
        // Doadores ordenados do menor valor ao maior; montados só quando necessário.
        List<Integer> doadores = null;
        // Every inventory slot can be a repair target, including slots outside the donor range.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack alvo = inv.getItem(i);
            if (alvo.isEmpty() || !alvo.isDamaged()) continue;
            int nivel = EncantUtil.nivel(alvo, ModArsenal.ASSIMILACAO);
            if (nivel <= 0) continue;
            // The donor list is built once, on the first target that needs it, and reused for all
            // later targets. That is why each donor is checked again before use.
            if (doadores == null) doadores = doadores(p);
            double ef = ArsenalLogica.eficienciaAssimilacao(nivel);
            // The repair cap applies per target per cycle.
            int reparo = ArsenalLogica.ASSIMILACAO_MAX; // teto de reparo por ciclo
            for (int d : doadores) {
                if (reparo <= 0 || !alvo.isDamaged()) break;
                // An item in the donor range never feeds itself.
                if (d == i) continue;
                ItemStack doador = inv.getItem(d);
                // Revalida: o doador pode ter sido gasto por um alvo anterior.
                if (!ArsenalUtil.assimilacaoPodeDoar(doador)) continue;
                // troca[0] is the durability taken from the donor and troca[1] the damage repaired
                // on the target.
                int[] troca = ArsenalLogica.trocaDeDurabilidade(
                        alvo.getDamageValue(), ArsenalUtil.restante(doador), reparo, ef);
                if (troca[1] <= 0) continue;
                // Copied before spending, since gastar may use up the stack; the copy feeds the
                // message and the particles.
                ItemStack nome = doador.copy();
                boolean acabou = ArsenalUtil.gastar(doador, troca[0]);
                // Damage is clamped at 0.
                alvo.setDamageValue(Math.max(0, alvo.getDamageValue() - troca[1]));
                reparo -= troca[1];
                sinalAssimilacao(p, acabou ? nome : null);
                if (acabou) {
                    // A fully used donor leaves its slot empty.
                    inv.setItem(d, ItemStack.EMPTY);
                    p.displayClientMessage(Component.translatable("selrivio.assimilacao.consumido",
                            nome.getHoverName(), alvo.getHoverName()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
                    // Nível 3+: consumir um doador inteiro dá Força.
                    if (nivel >= 3) p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, ArsenalLogica.FORCA_ASSIMILACAO_TICKS, 0));
                }
            }
        }
    }

    /** Sinal visual da assimilação; quando um doador é consumido, mostra também o item se desfazendo. */
    static void sinalAssimilacao(ServerPlayer p, @Nullable ItemStack consumido) {
        ServerLevel sl = p.serverLevel();
        // The rune burst plays on every exchange.
        sl.sendParticles(ParticulasArsenal.runa(0xC07CFF, 0.8f),
                p.getX(), p.getY() + 0.9, p.getZ(), 2, 0.35, 0.5, 0.35, 0.02);
        // When nothing was consumed, only the runes show.
        if (consumido == null || consumido.isEmpty()) return;
        // A single-item copy is passed to the particle option, keeping it apart from the real
        // stack.
        sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, consumido.copyWithCount(1)),
                p.getX(), p.getY() + 1.0, p.getZ(), 16, 0.3, 0.3, 0.3, 0.08);
        sl.sendParticles(ParticulasArsenal.faisca(0xD8B0FF, 1.0f),
                p.getX(), p.getY() + 1.0, p.getZ(), 10, 0.2, 0.3, 0.2, 0.3);
        SonsArsenal.tocar(sl, p.getX(), p.getY() + 1, p.getZ(), SonsArsenal.ASSIMILACAO, 0.6f, 1.0f);
    }

    private static List<Integer> doadores(ServerPlayer p) {
        Inventory inv = p.getInventory();
        List<Integer> l = new ArrayList<>();
        for (int d = ArsenalLogica.PRIMEIRO_SLOT_DOADOR; d <= ArsenalLogica.ULTIMO_SLOT_DOADOR; d++) { // só o inventário principal, sem a hotbar
            if (ArsenalUtil.assimilacaoPodeDoar(inv.getItem(d))) l.add(d);
        }
        // Donors are sorted by ascending ArsenalUtil.valor, with ties broken by slot index, so the
        // cheapest items are spent first.
        l.sort(java.util.Comparator.comparingDouble((Integer d) -> ArsenalUtil.valor(inv.getItem(d))).thenComparingInt(d -> d));
        return l;
    }

    @SubscribeEvent
    public static void aoSair(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) {
        // Clears all map state on logout; NBT state such as marks, combo count and shield stays on
        // the entity.
        AVANCOS.remove(e.getEntity().getUUID());
        AGUAS_PARADAS.remove(e.getEntity().getUUID());
        GOLPE_CHEIO.remove(e.getEntity().getUUID());
        CajadoAstralItem.esquecer(e.getEntity().getUUID());
    }

    /** Se o jogador está com Águas Paradas ativa. */
    public static boolean emAguasParadas(Player p) {
        // True only while a stance entry exists, which is from activation until expiry or death.
        return AGUAS_PARADAS.containsKey(p.getUUID());
    }

}
