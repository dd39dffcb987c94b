/*
 * Drives client-side wing effects for nearby players that have wings: once per tick each one's
 * pose state is stepped, the event bits from that step become sounds, and trail particles are
 * spawned from skeleton points placed in world space. Pose states live in a weak map keyed by
 * entity and are shared with callers of estado(), so whichever caller comes first in a tick does
 * the step. One wind loop follows the local player while flying, and tick recreates it when it is
 * stopped, stale or belongs to another player object. PONTOS is a shared scratch skeleton that
 * each particle pass overwrites.
 */
package com.selrivio;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Efeitos das asas no cliente: pose por jogador, sons ligados aos eventos do
 * bater, loop de vento enquanto o jogador local voa e trilhas que acompanham
 * as pontas e o centro das asas.
 *
 * Os eventos vêm do passo da oscilação procedural (AsasPoseLogica).
 */
public final class AsasEfeitosCliente {
    private AsasEfeitosCliente() {}

    /**
     * Weak keys let entries go once an entity is no longer referenced; tick also clears the map
     * when the level or player is gone.
     */
    private static final Map<LivingEntity, AsasPoseLogica.Estado> ESTADOS = new WeakHashMap<>();

    /** Estado compartilhado de pose do ator, avançado no máximo uma vez por tick. */
    public static AsasPoseLogica.Estado estado(final LivingEntity ator) {
        // Passing null for the output array only steps the state and discards the events.
        return avancar(ator, null);
    }

    /**
     * saida is a one-element out-parameter that receives the event bitmask of this tick's step.
     */
    private static AsasPoseLogica.Estado avancar(final LivingEntity ator, final int[] saida) {
        final AsasPoseLogica.Estado estado = ESTADOS.computeIfAbsent(ator, a -> new AsasPoseLogica.Estado());
        final long tick = ator.tickCount;
        // A repeated tickCount returns the state untouched, so render-time and tick-time callers
        // share one step per tick.
        if (estado.ultimoTick == tick) return estado;
        // Long.MIN_VALUE marks a new state, and the events of its first step are reported as 0 so
        // a player coming into range makes no sound at once.
        final boolean primeira = estado.ultimoTick == Long.MIN_VALUE;
        estado.ultimoTick = tick;
        final boolean noAr = !ator.onGround() && !ator.isInWater() && !ator.isPassenger() && !ator.isFallFlying();
        final int voo = ator == Minecraft.getInstance().player
                ? ((Player) ator).getAbilities().flying ? 1 : 0 : -1; // -1: jogador remoto, voo desconhecido
        // Movement is passed as the displacement since the previous tick (current position minus
        // xo, yo, zo).
        final int ev = estado.passo(noAr, voo, ator.isSprinting(),
                ator.getX() - ator.xo, ator.getY() - ator.yo, ator.getZ() - ator.zo, ator.getId());
        if (saida != null) saida[0] = primeira ? 0 : ev;
        return estado;
    }

    private static final double ALCANCE = 48.0;

    public static boolean comMochila(final LivingEntity jogador) {
        return jogador instanceof Player p && Dragoes.mochilaVestida(p) != null;
    }

    // sons

    private static SomVento vento;
    /**
     * Filled in place by AsasPoseLogica.montar for each player in turn, so it is only valid right
     * after that call.
     */
    private static final double[][] PONTOS = AsasPoseLogica.novoEsqueleto();
    /**
     * tickCount of the local player when the current wind instance was started.
     */
    private static int ventoDesde;

    /** Um tick de sons, vento e trilhas para todos os jogadores próximos. */
    public static void tick(final Minecraft mc) {
        // Without a world or player, all states are dropped and the wind is stopped, so nothing
        // carries over to the next session.
        if (mc.level == null || mc.player == null) {
            ESTADOS.clear();
            if (vento != null) vento.parar();
            vento = null;
            return;
        }
        // pausado: nada do mundo
        if (mc.isPaused()) return;
        for (final Player ator : mc.level.players()) {
            if (ator.isSpectator() || !ModAsas.temAsas(ator)) continue;
            if (ator.distanceToSqr(mc.player) > ALCANCE * ALCANCE) continue;
            final int[] ev = {0};
            final AsasPoseLogica.Estado estado = avancar(ator, ev);
            final int cor = ModAsas.cor(ator.getItemBySlot(EquipmentSlot.CHEST));
            sons(mc, ator, estado, ev[0], cor);
            // Invisible players still make sounds but spawn no trails.
            if (!ator.isInvisible()) particulas(mc, ator, estado, cor);
        }

        // vento: loop enquanto o jogador local voa, volume segue a velocidade
        final LocalPlayer p = mc.player;
        final boolean voando = ModAsas.temAsas(p) && p.getAbilities().flying && !p.isSpectator();
        // instância de outro jogador, ou inativa há mais de 20 ticks: recria
        final boolean largado = vento != null && !vento.isStopped() && (vento.jogador != p
                || (!mc.getSoundManager().isActive(vento) && Math.abs(p.tickCount - ventoDesde) > 20));
        if (voando && (vento == null || vento.isStopped() || largado)) {
            if (vento != null) vento.parar();
            vento = new SomVento(p);
            ventoDesde = p.tickCount;
            mc.getSoundManager().play(vento);
        }
    }

    private static void sons(
            final Minecraft mc, final Player ator, final AsasPoseLogica.Estado estado,
            final int eventos, final int cor) {
        if (eventos == 0) return; // sem eventos neste tick
        final double x = ator.getX();
        final double y = ator.getY() + 1.2;
        final double z = ator.getZ();

        // Bit 2 opens, 4 closes, 1 beats and 8 is turbo; several bits can be set at once and then
        // all play.
        if ((eventos & 2) != 0) {
            tocar(mc, x, y, z, SonsAsas.ABRIR.get(), 0.55F, 0.95F + ator.getRandom().nextFloat() * 0.10F);
        }
        if ((eventos & 4) != 0) {
            tocar(mc, x, y, z, SonsAsas.FECHAR.get(), 0.45F, 1.05F + ator.getRandom().nextFloat() * 0.10F);
        }
        if ((eventos & 1) != 0) {
            // Outside turbo the volume scales with amp capped at 1, e.g. amp 0.5 gives 0.34 × 0.5
            // = 0.17.
            final float volume = estado.emTurbo ? 0.22F : 0.34F * (float) Math.min(1.0, estado.amp);
            final float tom = estado.emTurbo ? 1.30F : 0.92F + ator.getRandom().nextFloat() * 0.14F;
            tocar(mc, x, y, z, SonsAsas.BATER.get(), volume, tom);
        }
        if ((eventos & 8) != 0) {
            tocar(mc, x, y, z, SonsAsas.TURBO.get(), 0.6F, 1.0F);
            // Two exact colour values pick their own layer, and every other colour gets the astral
            // layer.
            final SoundEvent camada = cor == 0xFF9A5A ? SonsAsas.TURBO_FOGUX.get()
                    : cor == 0x7FC8FF ? SonsAsas.TURBO_AGUIX.get()
                    : SonsAsas.TURBO_ASTRAL.get();
            tocar(mc, x, y, z, camada, 0.45F, 1.0F);
        }
    }

    private static void tocar(
            final Minecraft mc, final double x, final double y, final double z,
            final SoundEvent som, final float volume, final float tom) {
        // The last argument false plays the sound with no distance delay.
        mc.level.playLocalSound(x, y, z, som, SoundSource.PLAYERS, volume, tom, false);
    }

    /** Loop contínuo de vento na posição do jogador, enquanto voa. Sem `delay`, começa na hora. */
    static final class SomVento extends AbstractTickableSoundInstance {
        private final LocalPlayer jogador;
        private int tempo;

        SomVento(final LocalPlayer jogador) {
            super(SonsAsas.VENTO.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.jogador = jogador;
            this.looping = true;
            this.delay = 0; // sem espera antes de tocar
            // Starts silent and fades in through tick; canStartSilent allows playback at volume 0.
            this.volume = 0.0F;
        }

        void parar() {
            stop();
        }

        @Override
        public boolean canStartSilent() {
            return true; // começa com volume 0
        }

        @Override
        public void tick() {
            // Ticks since creation, used for the fade-in.
            tempo++;
            // Once it stops, the outer tick starts a new instance the next time flight resumes.
            if (jogador.isRemoved() || !jogador.getAbilities().flying || !ModAsas.temAsas(jogador)) {
                stop();
                return;
            }
            // segue a posição do jogador
            this.x = jogador.getX();
            this.y = jogador.getY();
            this.z = jogador.getZ();
            final double velocidade = jogador.position().subtract(jogador.xo, jogador.yo, jogador.zo).length();
            // Speed 0.65 gives (0.45 / 0.9) × 0.75 = 0.375; at 0.2 or below it is silent, and from
            // 1.1 up it stays at 0.75.
            float alvo = (float) Mth.clamp((velocidade - 0.2) / 0.9, 0.0, 1.0) * 0.75F;
            // fade-in nos primeiros 20 ticks
            if (tempo < 20) alvo *= tempo / 20.0F;
            // Moves 20% of the way toward the target each tick, which smooths jumps in speed.
            this.volume += (alvo - this.volume) * 0.2F;
            // Pitch rises from 0.80 and caps at 1.30 once speed reaches about 1.43.
            this.pitch = 0.80F + (float) Math.min(0.5, velocidade * 0.35);
        }
    }

    // trilhas

    private static void particulas(
            final Minecraft mc, final Player ator, final AsasPoseLogica.Estado estado, final int cor) {
        final Vec3 vel = ator.position().subtract(ator.xo, ator.yo, ator.zo);
        // Turbo trails also need more than 0.6 blocks of movement per tick.
        final boolean turbo = estado.emTurbo && vel.length() > 0.6;

        // fora do turbo: só em voo, a cada 9 ticks; turbo emite sempre
        if (!turbo && !(estado.voando && (ator.tickCount + ator.getId()) % 9 == 0)) return;

        final double[] valores = estado.interpolar(1.0F);
        final boolean mochila = comMochila(ator);
        // Rebuilds the skeleton from the interpolated pose values; the backpack flag changes both
        // the pose and the layout.
        AsasPoseLogica.montar(AsasPoseLogica.pose(valores[0], valores[1], valores[2],
                valores[3], valores[4], ator.tickCount, mochila), mochila, PONTOS);

        final Vector3f rgb = new Vector3f(((cor >> 16) & 0xFF) / 255.0F, ((cor >> 8) & 0xFF) / 255.0F,
                (cor & 0xFF) / 255.0F);

        for (int lado = -1; lado <= 1; lado += 2) {
            // sem turbo só nasce de uma asa por vez, alternando; turbo nasce dos dois
            if (!turbo && lado == (ator.tickCount / 9 % 2 == 0 ? 1 : -1)) continue;
            final Vec3 ponta = paraMundo(ator, PONTOS[4], lado);
            final Vec3 meio = paraMundo(ator, PONTOS[6], lado);
            // as trilhas correm contra o movimento
            final double vx = -vel.x * 0.15;
            final double vy = -vel.y * 0.15;
            final double vz = -vel.z * 0.15;
            if (turbo) {
                // Turbo adds one coloured dust particle at point 4 on each side.
                mc.level.addParticle(new DustParticleOptions(rgb, 0.9F), ponta.x, ponta.y, ponta.z, 0, 0, 0);
            }
            for (final var tipo : tipos(cor, ator.tickCount)) {
                // Each particle comes at random from point 4 or point 6.
                final Vec3 q = ator.getRandom().nextBoolean() ? ponta : meio;
                mc.level
                        .addParticle(
                                tipo,
                                q.x,
                                q.y,
                                q.z,
                                vx + (ator.getRandom().nextDouble() - 0.5) * 0.03,
                                vy + 0.01,
                                vz + (ator.getRandom().nextDouble() - 0.5) * 0.03);
            }
        }
    }

    private static ParticleOptions[] tipos(final int cor, final int tick) {
        if (cor == 0xFF9A5A) return new ParticleOptions[] {ParticulasAsas.BRASA.get()};
        if (cor == 0x7FC8FF) return new ParticleOptions[] {ParticulasAsas.GOTA.get()};
        // astral: energia alterna entre brasa e gota; a cada 3 ticks soma a partícula astral
        final var energia = tick % 2 == 0 ? ParticulasAsas.BRASA.get() : ParticulasAsas.GOTA.get();
        return tick % 3 == 0 ? new ParticleOptions[] {energia, ParticulasAsas.ASTRAL.get()}
                : new ParticleOptions[] {energia};
    }

    /** (x, y, z) de um ponto do esqueleto no mundo, pelo yBody do ator. */
    static Vec3 paraMundo(final LivingEntity ator, final double[] ponto, final int lado) {
        // Skeleton units are divided by 16 to become blocks; lado mirrors x for the other wing,
        // and y is measured downward from 1.501.
        final double x = -ponto[0] * lado / 16.0;
        final double y = 1.501 - ponto[1] / 16.0;
        final double z = ponto[2] / 16.0;
        // Rotates the local x and z by 180 − yBodyRot, then multiplies all offsets by the entity
        // scale.
        final double rad = Math.toRadians(180.0 - ator.yBodyRot);
        final double cos = Math.cos(rad);
        final double sin = Math.sin(rad);
        final double k = ator.getScale();
        return new Vec3(
                ator.getX() + (x * cos + z * sin) * k,
                ator.getY() + y * k,
                ator.getZ() + (-x * sin + z * cos) * k);
    }
}
