package com.selrivio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A parte que roda no CLIENTE (Dist.CLIENT): le o teclado e grava a
 * velocidade de voo no LocalPlayer.
 *
 * Tudo aqui fica abaixo do branch {@code level().isClientSide()}.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class VooAsasCliente {

    /**
     * Static-only holder with no instances; the flag below is shared by the whole client.
     */
    private VooAsasCliente() {}

    /**
     * True only while this class has changed the flying speed, so the reset to 0.05 never
     * overwrites a speed that something else set.
     */
    private static boolean mexemos = false;

    @SubscribeEvent
    public static void antesDoTickDoJogador(PlayerTickEvent.Pre e) {
        // This event also fires on the logical server; everything below reads keyboard input,
        // which exists only on the client side.
        if (!e.getEntity().level().isClientSide()) return;

        var mc = Minecraft.getInstance();
        // Only the local player is driven; other players' ticks on this client are ignored.
        if (e.getEntity() != mc.player || mc.player == null) return;

        /*
         * Sem asas o mod nao mexe em nada aqui; a velocidade so e devolvida
         * ao normal (0.05) quando foi este mod que a mudou (isso mora no
         * voar()).
         */
        voar(mc.player);
    }

    /* mexemos e um bit so: voou pelas asas, ou nao. Sem isso nao tem como
       saber se o reset da velocidade e nosso (asas) ou nao. */
    static void voar(LocalPlayer p) {
        var ab = p.getAbilities();
        // Creative and spectator flight stay vanilla even with wings, so only survival-style
        // flight is touched.
        boolean asas = ModAsas.temAsas(p)
                && !p.isCreative()
                && !p.isSpectator();

        if (asas && ab.flying) {
            /*
             * Turbo so com sprint e andando para a frente.
             */
            boolean turbo = p.isSprinting() && p.input.forwardImpulse > 0;
            /* No turbo a forca fica minima: turbo() escreve a velocidade
               final direto. */
            ab.setFlyingSpeed(turbo ? 0.005f : VooAsasLogica.forcaVoo());
            // Set on every flying tick so that the else branch later knows the speed is ours to
            // restore.
            mexemos = true;

            var dm = p.getDeltaMovement();
            double[] v = { dm.x, dm.y, dm.z };

            if (turbo) {
                // Turbo overwrites the whole velocity toward the aim, so the tiny 0.005 force
                // above barely adds to it.
                v = VooAsasLogica.turbo(v, VooAsasLogica.mira(p.getYRot(), p.getXRot()));
            } else {
                /*
                 * Sem turbo o jogador PAIRA: freia na horizontal se nao anda
                 * e zera o Y se nao sobe nem desce.
                 */
                boolean andando = p.input.forwardImpulse != 0 || p.input.leftImpulse != 0;
                v = VooAsasLogica.pairar(v, andando,
                        p.input.jumping || p.input.shiftKeyDown);
            }

            // Written before the game's own movement step, which then applies its drag to these
            // values.
            p.setDeltaMovement(v[0], v[1], v[2]);
        } else if (mexemos) {
            /*
             * So restauramos a velocidade quando ERAMOS NOS quem a tinha
             * mudado (era voo nosso e as asas sairam).
             */
            ab.setFlyingSpeed(0.05f);
            mexemos = false;
        }
    }

    /*
     * Limpa o estado sem jogador ou mundo e atualiza os efeitos das asas.
     */
    public static void tick(Minecraft mc) {
        // Clears the flag when the player or level is gone, so a later world does not reset a
        // speed this class never set.
        if (mc.player == null || mc.level == null) mexemos = false;
        AsasEfeitosCliente.tick(mc);
    }
}
