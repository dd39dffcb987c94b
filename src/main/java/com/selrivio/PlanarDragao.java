package com.selrivio;

import java.util.function.Predicate;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Planagem com a mochila de dragão: enquanto plana, o {@code fallDistance} é segurado numa base fixa.
 *
 * A REGRA mora em UM lugar: {@link #regra(boolean, boolean, boolean, float, boolean, boolean, boolean,
 * boolean, boolean, boolean)} é pura (sem Minecraft) e os DOIS lados chamam o MESMO código; cada lado
 * fornece a sua própria verificação de que o dragão segura ({@link #seguraNoServidor}, {@link #seguraNoCliente}).
 */
public final class PlanarDragao {

    private PlanarDragao() {}

    /** Queda acumulada mínima para começar a planar. */
    public static final float QUEDA_MIN = 1.5f;
    /** Fração da velocidade de queda mantida por tick. */
    public static final double FATOR = 0.8;
    /** Margem descontada do fallDistance ao começar a planar. */
    public static final float FOLGA = 2f;

    /**
     * A REGRA. Os dois lados chamam este método com os mesmos 10 parâmetros.
     */
    public static boolean regra(boolean dragaoSegura, boolean jaPlanava, boolean noChao, float quedaAcum,
                         boolean agachado, boolean elytraVestida, boolean voando, boolean naAgua,
                         boolean montado, boolean jatoDisparando) {
        // Any blocking condition ends gliding at once, even mid-glide; jaPlanava does not override
        // them.
        if (!dragaoSegura || noChao || agachado || elytraVestida || voando || naAgua || montado
                || jatoDisparando) return false;
        // Quem já planava continua; começar exige uma queda acima de QUEDA_MIN.
        return jaPlanava || quedaAcum > QUEDA_MIN;
    }

    /** Aplica a regra com os dados lidos do Player, excluindo espectador, sem gravidade, escalando e queda lenta. */
    public static boolean regra(Player p, boolean dragaoSegura, boolean jaPlanava, boolean jatoDisparando) {
        // These extra checks apply only in this overload; the pure rule does not see them.
        return regra(dragaoSegura, jaPlanava, p.onGround(), p.fallDistance, p.isShiftKeyDown(),
                p.isFallFlying(), p.getAbilities().flying, p.isInWater() || p.isInLava(),
                p.isPassenger(), jatoDisparando)
                && !p.isSpectator() && !p.isNoGravity() && !p.onClimbable()
                && !p.hasEffect(MobEffects.SLOW_FALLING);
    }

    /** SERVIDOR: só segura com a mochila vestida e o dragão acordado na forma 0 ou 1. */
    public static boolean seguraNoServidor(Player p) {
        Dragoes.Mochila m = Dragoes.mochilaAtiva(p);
        // Without a server, as on the client, the server check always fails.
        if (m == null || !m.vestida() || p.level().getServer() == null) return false;
        DadosDragao d = MochilaDragaoItem.dados(m.stack(), p.level().getServer());
        // Only shapes 0 and 1 allow gliding, and only while the dragon is awake.
        return d != null && (d.forma == DadosDragao.FORMA_MOCHILA || d.forma == DadosDragao.FORMA_OMBRO) && d.acordado();
    }

    /** CLIENTE: segura com a mochila vestida e o dragão não exausto. */
    public static boolean seguraNoCliente(Player p) {
        Dragoes.Mochila m = Dragoes.mochilaAtiva(p);
        return m != null && m.vestida() && !MochilaDragaoItem.exausto(m.stack());
    }

    public static final class Estado {
        public boolean planando;
        public float base;
    }

    /** Um passo de planagem para o jogador (usado pelos DOIS lados). {@code segura} e {@code jato}
     *  variam por lado. Devolve se planou neste tick. */
    public static boolean tick(Player p, Estado e, Predicate<Player> segura,
                               boolean jato) {
        // The rule gets dragaoSegura=true; the real check comes from the side's own predicate,
        // which is evaluated after it.
        boolean plana = regra(p, true, e.planando, jato) && segura.test(p);
        // The base is fixed only on the tick gliding starts. Example: fallDistance 5.0 gives a
        // base of 3.0; 1.8 gives 0.
        if (plana && !e.planando) e.base = Math.max(0F, p.fallDistance - FOLGA);
        e.planando = plana;
        // It only lowers fallDistance down to the base and never raises it, so a lower fall stays
        // as it is.
        if (plana && p.fallDistance > e.base) p.fallDistance = e.base;
        return plana;
    }

    /** Distância de queda a cobrar ao pousar: enquanto planando, no máximo a base segurada. */
    public static float quedaAoPousar(Estado e, float distancia) {
        // With null or not gliding, the full distance is charged.
        return e != null && e.planando ? Math.min(distancia, e.base) : distancia;
    }
}
