/*
 * Client-side animation of flights between two blocks, driven by a static list of pending flights.
 * comecar adds a flight, or shows only the completion burst for CONCLUSAO, and it ignores requests
 * once 96 flights are pending. Each client tick, aCadaTick moves every flight along a parabolic
 * arc by elapsed game time and spawns trail particles. When a flight arrives, it spawns a burst at
 * the destination and removes the flight. The list is cleared whenever no level is loaded.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/**
 * Partículas dos voos entre dois blocos pedidos pelo {@link FluxoArcanoPacket},
 * e o brilho de conclusão. É só efeito no cliente.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class FluxoArcanoCliente {
    private FluxoArcanoCliente() {
    }

    /**
     * The record holds the block centers a and b, the arc's peak height above the straight line,
     * the game tick it started, its length in ticks, and the packet type.
     */
    private record Voo(Vec3 a, Vec3 b, double altura, long inicio, int duracao, int tipo) {
    }

    /**
     * This list is shared between comecar and the tick handler, and both run on the client thread.
     */
    private static final List<Voo> VOOS = new ArrayList<>();
    private static final int MAX_VOOS = 96;

    private static final DustParticleOptions ROXO = new DustParticleOptions(new Vector3f(0.72f, 0.45f, 1.0f), 0.8f);
    private static final DustParticleOptions DOURADO = new DustParticleOptions(new Vector3f(1.0f, 0.72f, 0.25f), 0.8f);
    private static final DustParticleOptions BRASA = new DustParticleOptions(new Vector3f(1.0f, 0.35f, 0.12f), 0.9f);
    private static final DustParticleOptions AZUL = new DustParticleOptions(new Vector3f(0.38f, 0.84f, 1.0f), 0.85f);

    public static void comecar(BlockPos de, BlockPos para, int tipo) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !ConfigCliente.fluxo()) {
            return;
        }
        // Conclusão não voa: só o brilho na origem.
        if (tipo == FluxoArcanoPacket.CONCLUSAO) {
            brilhoDeConclusao(de);
            return;
        }
        if (VOOS.size() >= MAX_VOOS) {
            return;
        }
        Vec3 a = Vec3.atCenterOf(de);
        Vec3 b = Vec3.atCenterOf(para);
        double dist = a.distanceTo(b);
        // Longer flights take longer. At distance 10 this gives 6 + 14 = 20 ticks. At distance 1
        // it gives 7.4, which is clamped to 8. From about 24.3 blocks on, it stays at 40.
        int duracao = (int) Mth.clamp(6 + dist * 1.4, 8, 40);
        // At distance 10 the peak is 0.35 + 1.6 = 1.95. From about 11.6 blocks on, it stays at
        // 2.2.
        double altura = Math.min(2.2, 0.35 + dist * 0.16);
        VOOS.add(new Voo(a, b, altura, mc.level.getGameTime(), duracao, tipo));
    }

    private static Vec3 ponto(Voo v, double t) {
        // The term 4t(1 - t) is 0 at both ends and 1 at t = 0.5, so the arc rises exactly altura
        // above the midpoint of the straight line.
        return v.a.lerp(v.b, t).add(0, v.altura * 4 * t * (1 - t), 0);
    }

    @SubscribeEvent
    public static void aCadaTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Leaving the world drops all pending flights, so they do not replay in the next
            // level.
            VOOS.clear();
            return;
        }
        if (mc.isPaused() || VOOS.isEmpty()) {
            return;
        }
        long agora = mc.level.getGameTime();
        RandomSource rnd = mc.level.random;
        Iterator<Voo> it = VOOS.iterator();
        while (it.hasNext()) {
            Voo v = it.next();
            // t is the fraction of the flight that has elapsed, so 10 ticks into a 20-tick flight
            // gives 0.5.
            double t = (agora - v.inicio) / (double) v.duracao;
            // A flight draws its trail while t is between -0.5 and 1. Past 1 it arrives. Below
            // -0.5, which means a start tick well ahead of the current game time, it also takes
            // the arrival path and is removed.
            if (!(t > 1.0) && !(t < -0.5)) {
                DustParticleOptions cor = v.tipo == FluxoArcanoPacket.VOLTA ? DOURADO : v.tipo == FluxoArcanoPacket.FOGUX ? BRASA : ROXO;
                if (v.tipo == FluxoArcanoPacket.FLUIDO) {
                    cor = AZUL;
                }
                for (int s = 0; s < 2; s++) {
                    // The two dust particles are placed half a tick apart along the arc, and t is
                    // clamped to [0, 1] so that neither lands off the path.
                    Vec3 p = ponto(v, Math.max(0.0, Math.min(1.0, t + s * 0.5 / v.duracao)));
                    mc.level.addParticle(cor, p.x, p.y, p.z, 0, 0, 0);
                }
                // On about 35% of ticks, an extra flame or end-rod particle drifts from the
                // current point.
                if (rnd.nextFloat() < 0.35f) {
                    Vec3 p = ponto(v, Math.max(0.0, t));
                    mc.level.addParticle(v.tipo == FluxoArcanoPacket.FOGUX ? ParticleTypes.SMALL_FLAME : ParticleTypes.END_ROD,
                            p.x, p.y, p.z, (rnd.nextDouble() - 0.5) * 0.01, 0.005, (rnd.nextDouble() - 0.5) * 0.01);
                }
                continue;
            }
            // Chegada: partículas no destino e o voo sai da lista.
            Vec3 b = v.b;
            ParticleOptions chegada = v.tipo == FluxoArcanoPacket.FOGUX ? ParticleTypes.SMALL_FLAME : ParticleTypes.ENCHANT;
            if (v.tipo == FluxoArcanoPacket.FLUIDO) chegada = ParticleTypes.SPLASH;
            for (int k = 0; k < 4; k++) {
                mc.level.addParticle(chegada, b.x + (rnd.nextDouble() - 0.5) * 0.6,
                        b.y + rnd.nextDouble() * 0.5, b.z + (rnd.nextDouble() - 0.5) * 0.6,
                        0, 0.02, 0);
            }
            it.remove();
        }
    }

    /**
     * Espiral de encantamento subindo, algumas faíscas e um sino, só para quem
     * está a até 48 blocos.
     */
    private static void brilhoDeConclusao(BlockPos obs) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        // Comparing squared distances avoids a square root, and the effect is skipped beyond 48
        // blocks.
        if (mc.player.distanceToSqr(Vec3.atCenterOf(obs)) > 48.0 * 48.0) {
            return;
        }
        Vec3 c = Vec3.atCenterOf(obs);
        // The 28 enchant particles step 0.45 radians around the center. Their radius widens from
        // 0.6 to 0.87 while their height climbs by 0.05 each, which makes a rising spiral.
        for (int k = 0; k < 28; k++) {
            double ang = k * 0.45;
            double r = 0.6 + k * 0.01;
            mc.level.addParticle(ParticleTypes.ENCHANT,
                    c.x + Math.cos(ang) * r, c.y + 0.2 + k * 0.05, c.z + Math.sin(ang) * r,
                    0, 0.04, 0);
        }
        for (int k = 0; k < 6; k++) {
            mc.level.addParticle(ParticleTypes.END_ROD, c.x, c.y + 0.6, c.z,
                    (mc.level.random.nextDouble() - 0.5) * 0.08, 0.06, (mc.level.random.nextDouble() - 0.5) * 0.08);
        }
        // The same chime plays twice at different volumes and pitches, so both tones sound
        // together.
        mc.level.playLocalSound(c.x, c.y, c.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 1.3f, false);
        mc.level.playLocalSound(c.x, c.y, c.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.7f, 0.9f, false);
    }
}
