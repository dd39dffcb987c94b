package com.selrivio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * O lado cliente do jato do dragão: a cada tick, o cliente vê SE o jato deve estar ligado,
 * aplica o impulso localmente e só avisa o servidor quando essa intenção muda. Assim,
 * segurar pular não dispara um pacote POR TICK.
 * <p>
 * No servidor, {@link EventosDragao#jato} recebe o novo estado.
 */
public final class JatoDragaoCliente {

    /** Empurrão que cada tick ligado joga pra cima. */
    private static final double EMPURRAO = 0.11;
    /** Velocidade de subida máxima com o jato ligado. */
    private static final double SUBIDA_MAX = 0.42;
    /** Impulso para a frente quando o jogador está andando para a frente. */
    private static final double FRENTE = 0.02;

    private JatoDragaoCliente() {}

    /** O último estado avisado ao servidor — pra falar SÓ quando ele muda. */
    private static boolean ligado = false;

    public static boolean ligado() { return ligado; }

    /**
     * Runs every client tick. Thrust is applied on every tick the jet is wanted, but a packet goes
     * out only when the intent changes.
     */
    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;
        // ligado is reset without a packet, so after leaving a world the next tick that wants the
        // jet sends "on" again.
        if (p == null || mc.getConnection() == null) {
            ligado = false; // sem mundo não há jato, nem estado a guardar
            return;
        }
        // An open screen, ground, water, creative flight, riding or elytra gliding all keep the
        // jet off.
        boolean quer = p != null && mc.screen == null
                && mc.options.keyJump.isDown()
                && !p.onGround() && !p.isInWater()
                && !p.getAbilities().flying
                && !p.isPassenger() && !p.isFallFlying()
                && podeVoar(p);
        if (quer) {
            Vec3 v = p.getDeltaMovement();
            // Caindo, parte da queda é compensada além do empurrão; a subida é limitada.
            double vy = Math.min(SUBIDA_MAX, v.y + EMPURRAO
                    + (v.y < 0.0 ? -v.y * 0.6 : 0.0));
            double vx = v.x;
            double vz = v.z;
            // zza > 0 is forward input. Each such tick adds 0.02 along the yaw, and horizontal
            // speed has no cap here.
            if (p.zza > 0.0F) {
                // Impulso horizontal na direção para onde o jogador está virado.
                Vec3 frente = Vec3.directionFromRotation(0.0F, p.getYRot()).scale(FRENTE);
                vx += frente.x;
                vz += frente.z;
            }
            p.setDeltaMovement(vx, vy, vz);
            p.fallDistance = 0.0F; // subir não guarda queda pra cobrar na aterrissagem
        }
        // Also reached when quer turns false, so releasing jump or landing sends exactly one "off"
        // packet.
        if (quer != ligado) {
            ligado = quer;
            ModMessages.sendToServer(new JatoDragaoPacket(quer));
        }
    }

    /** Tem mochila vestida, fora do ombro, com o jato pronto (o estado exato mora no item). */
    private static boolean podeVoar(LocalPlayer p) {
        Dragoes.Mochila m = Dragoes.mochilaAtiva(p);
        return m != null && m.vestida() && !MochilaDragaoItem.noOmbro(m.stack())
                && MochilaDragaoItem.jatoPronto(m.stack());
    }
}
