package com.selrivio;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Eventos do servidor da mochila-dragão: jato, planador, coleta de itens,
 * sopro do dragão no ombro e a parte do dano que ele absorve.
 */
@EventBusSubscriber(modid = "selrivio")
public final class EventosDragao {

    private EventosDragao() {}

    /** Quem está com o jato ligado agora. */
    private static final Set<UUID> JATO = new HashSet<>();

    /**
     * A parte do dano que o dragão no ombro absorve na barra dele; o jogador
     * recebe o resto.
     */
    public static final float PARTE_DO_OMBRO = 0.25f;

    /**
     * Turning the jet on only adds to the set; turning it off records the tick only when the
     * player was actually in it, so a repeated "off" never restarts the fall cushion.
     */
    public static void jato(ServerPlayer p, boolean ligado) {
        if (ligado) JATO.add(p.getUUID());
        else if (JATO.remove(p.getUUID())) FIM_JATO.put(p.getUUID(), p.tickCount);
    }

    /** Quem acabou de desligar o jato, com o tique do desligamento. */
    private static final Map<UUID, Integer> FIM_JATO = new HashMap<>();
    /** Por quantos tiques a queda fica zerada depois do jato. */
    private static final int AMORTECE = 30;

    /** Quem está com o jato ligado. */
    public static boolean usandoJato(ServerPlayer p) {
        return JATO.contains(p.getUUID());
    }

    @SubscribeEvent
    public static void tickJogador(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || p.isSpectator()) return;
        if (JATO.contains(p.getUUID())) tickJato(p);
        planar(p);
        // Depois de um jato, a queda fica zerada por um instante; acaba no
        // prazo ou ao tocar o chão.
        Integer fim = FIM_JATO.get(p.getUUID());
        if (fim != null) {
            int desde = p.tickCount - fim;
            // Inside the window the fall is forgiven every tick, so a player who shuts the jet
            // mid-air keeps falling for up to 30 ticks without building fall distance.
            if (desde >= 0 && desde < AMORTECE) p.fallDistance = 0f;
            // A negative gap means tickCount went backwards (for example a new player entity after
            // respawn); the entry is dropped rather than trusted. Landing also ends the cushion
            // early.
            if (desde < 0 || desde >= AMORTECE || p.onGround()) FIM_JATO.remove(p.getUUID());
        }
        // Sopro do ombro armado: chegado o tique do fogo (ou com o relógio
        // voltando para trás), a janela encerra.
        SoproOmbro sopro = SOPRO_OMBRO.get(p.getUUID());
        // The fire is due at fogoEm; a tickCount more than 20 below it can only come from a reset
        // counter, so that entry is cleared too instead of waiting forever.
        if (sopro != null && (p.tickCount >= sopro.fogoEm() || p.tickCount < sopro.fogoEm() - 20)) {
            SOPRO_OMBRO.remove(p.getUUID());
            // Atrasado demais, o fogo não sai.
            if (p.tickCount >= sopro.fogoEm() && p.tickCount < sopro.fogoEm() + 20) soltarFogoDoOmbro(p, sopro.alvo());
        }
        // Os quadros seguintes das chamas do jato do ombro.
        JatoEmCurso jc = JATOS_OMBRO.get(p.getUUID());
        if (jc != null) {
            int k = p.tickCount - jc.inicio();
            // Tick k = 0 is the tick the fire left, drawn by soprarFogo itself; ticks 1 to 5 draw
            // the trailing frames here. Any other gap, including a negative one, ends the jet.
            if (k > 0 && k < Dragoes.TICKS_JATO_OMBRO) {
                Dragoes.chamasDoJato(p.serverLevel(), jc.boca(), jc.controle(), jc.fim(), jc.cabeca(), k);
            } else if (k != 0) {
                JATOS_OMBRO.remove(p.getUUID());
            }
        }
        // The heavier work below runs once every 10 ticks; adding the entity id spreads players
        // across different ticks instead of all on the same one.
        if ((p.tickCount + p.getId()) % 10 != 0) return;
        Dragoes.Mochila m = Dragoes.mochilaAtiva(p);
        if (m == null) return;
        DadosDragao d = MochilaDragaoItem.garantir(m.stack(), p.server, p.getUUID());
        // Form 2 skips all backpack upkeep for this player.
        if (d.forma == DadosDragao.FORMA_DRAGAO) return;

        // Whoever carries the backpack becomes its owner; marcar is only called when the owner
        // actually changes.
        if (!p.getUUID().equals(d.dono)) { d.dono = p.getUUID(); d.marcar(); }

        ServerLevel nivel = p.serverLevel();
        d.digerir();
        d.custoJato = EventosRoupao.custoJato(p);
        // Every 40 ticks, and because 40 is a multiple of 10 this always lands on one of the
        // 10-tick passes above.
        if ((p.tickCount + p.getId()) % 40 == 0) {
            d.regenerar(d.vida, EventosRoupao.custoCura(p));
            // Acordou agora: avisa o jogador.
            if (d.acabouDeAcordar()) {
                p.sendSystemMessage(Component.translatable("selrivio.dragao.acordou")
                        .withStyle(ChatFormatting.GREEN));
                nivel.playSound(null, p.getX(), p.getY() + 1.0, p.getZ(),
                        SoundEvents.ENDER_DRAGON_AMBIENT, SoundSource.PLAYERS, 0.3f, 2.0f);
                DragaoEfeitoPacket.enviar(p, (byte) 2, (byte) 0);
            }
        }
        if (d.acordado()) {
            Dragoes.Coleta c = Dragoes.coletarComPrimeiro(nivel, d,
                    p.getBoundingBox().inflate(5.0), p, p);
            // Som da bolsa nas costas, só quando algo foi recolhido.
            if (c.pilhas() > 0) SonsDragao.tocar(nivel, TransicaoDragao.costas(p, 1.0f),
                    SonsDragao.BOLSA_ENTRA, 0.4f, 1.1f + p.getRandom().nextFloat() * 0.2f, SoundSource.PLAYERS);
            // Direção do primeiro item recolhido, relativa ao corpo do jogador.
            if (c.pilhas() > 0 && c.primeiro() != null) {
                double dx = c.primeiro().x - p.getX(), dz = c.primeiro().z - p.getZ();
                // atan2 gives 0° along +X; subtracting 90 turns it into the game's yaw, where 0°
                // faces +Z. For example an item straight at +Z (dx 0, dz 1) gives 90 − 90 = 0.
                float mundo = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
                DragaoEfeitoPacket.enviar(p, (byte) 0,
                        DragaoEfeitoPacket.yawEmByte(Mth.wrapDegrees(mundo - p.yBodyRot)));
            }
        }
        // Dragão no ombro, com a mochila vestida: sopra sozinho nas ameaças.
        if (d.forma == DadosDragao.FORMA_OMBRO && m.vestida() && d.acordado() && d.temBafo()
                && (p.tickCount + p.getId()) % 30 == 0) {
            soprarDoOmbro(p, nivel, d);
        }
        // The network deposit runs every 100 ticks, also aligned with the 10-tick gate.
        if ((p.tickCount + p.getId()) % 100 == 0) {
            Dragoes.depositarNaRede(p.server, d, p);
        }
        MochilaDragaoItem.atualizarVisual(m.stack(), d);
    }

    // --- Dragão no ombro: o sopro ---

    /** Sopro armado do ombro: o alvo e o tique em que o fogo deve sair. */
    private record SoproOmbro(LivingEntity alvo, int fogoEm) {}

    /**
     * At most one armed breath per player; soprarDoOmbro refuses to arm while an entry exists.
     */
    private static final Map<UUID, SoproOmbro> SOPRO_OMBRO =
            new HashMap<>();

    /**
     * Geometria do jato do ombro: a boca, o ponto de controle da curva
     * ({@code null} para a reta) e a caixa da cabeça do jogador.
     */
    private record JatoOmbro(Vec3 boca, @Nullable Vec3 controle, AABB cabeca) {
        /** Yaw, em graus, da boca até onde o jato sai. */
        float yawSaida(Vec3 fim) {
            // With a curve the jet leaves toward its control point, not toward the target, so the
            // mouth turns that way.
            Vec3 saida = controle != null ? controle : fim;
            double dx = saida.x - boca.x, dz = saida.z - boca.z;
            return (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
        }
    }

    private static JatoOmbro jatoDoOmbro(ServerPlayer p, Vec3 fim) {
        Vec3 cabecaDragao = posicaoOmbro(p);
        Vec3 olhos = p.getEyePosition();
        // Box around the player's head: 0.6 wide, 0.35 below the eyes to 0.30 above.
        AABB cabeca = new AABB(olhos.x - 0.30, olhos.y - 0.35, olhos.z - 0.30,
                olhos.x + 0.30, olhos.y + 0.30, olhos.z + 0.30);
        Vec3 controle = controleDoSopro(p, cabecaDragao, fim, cabeca);
        return new JatoOmbro(bocaPara(cabecaDragao, controle != null ? controle : fim, cabeca), controle, cabeca);
    }

    /** A boca avança 0,15 no plano rumo à saída; se cair dentro da cabeça do
     *  jogador, fica na cabeça do dragão. */
    private static Vec3 bocaPara(Vec3 cabecaDragao, Vec3 saida, AABB cabeca) {
        Vec3 paraSaida = new Vec3(saida.x - cabecaDragao.x, 0.0, saida.z - cabecaDragao.z);
        // When the exit point is almost straight above or below (horizontal length under 0.01
        // squared), there is no direction to normalize, so the mouth stays at the dragon's head.
        Vec3 boca = paraSaida.lengthSqr() < 1.0e-4 ? cabecaDragao
                : cabecaDragao.add(paraSaida.normalize().scale(0.15));
        return cabeca.inflate(0.05).contains(boca) ? cabecaDragao : boca;
    }

    /** Ponto na metade da altura do alvo. */
    private static Vec3 meioDoAlvo(LivingEntity alvo) {
        return alvo.position().add(0.0, alvo.getBbHeight() * 0.5, 0.0);
    }

    /**
     * Escolhe o hostil ameaçador mais perto, à vista, e arma o sopro para
     * daqui a 5 tiques.
     */
    private static void soprarDoOmbro(ServerPlayer p, ServerLevel nivel, DadosDragao d) {
        // Needs at least 80 Fogux; soltarFogoDoOmbro checks the same amount again when the fire is
        // due, since it may have been spent in between.
        if (d.fogux < 80 || SOPRO_OMBRO.containsKey(p.getUUID())) return;
        LivingEntity alvo = null;
        double melhor = Double.MAX_VALUE;
        for (Mob mob : nivel.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(8.0),
                m -> m.isAlive() && m instanceof Enemy)) {
            if (!ameacaAoDono(mob, p)) continue;
            // Não sopra através de paredes.
            if (!p.hasLineOfSight(mob)) continue;
            double dd = mob.distanceToSqr(p);
            if (dd < melhor) { melhor = dd; alvo = mob; }
        }
        if (alvo == null) return;
        Vec3 fim = meioDoAlvo(alvo);
        float yaw = jatoDoOmbro(p, fim).yawSaida(fim);
        // The packet is sent now so the client can turn the head during the 5 ticks before the
        // fire.
        SOPRO_OMBRO.put(p.getUUID(), new SoproOmbro(alvo, p.tickCount + 5));
        DragaoEfeitoPacket.enviar(p, (byte) 1,
                DragaoEfeitoPacket.yawEmByte(Mth.wrapDegrees(yaw - p.yBodyRot)));
    }

    /** O fogo em si, no tique marcado; só sai se o dragão e o alvo ainda servem. */
    private static void soltarFogoDoOmbro(ServerPlayer p, LivingEntity alvo) {
        Dragoes.Mochila m = Dragoes.mochilaAtiva(p);
        // Everything is checked again at fire time: the backpack may have been taken off, the
        // dragon moved or knocked out, or the target may have died, changed dimension or gone past
        // 9 blocks (81 squared).
        if (m == null || !m.vestida()) return;
        DadosDragao d = MochilaDragaoItem.garantir(m.stack(), p.server, p.getUUID());
        if (d.forma != DadosDragao.FORMA_OMBRO || !d.acordado() || !d.temBafo()
                || d.fogux < 80) return;
        if (!alvo.isAlive() || alvo.isRemoved() || alvo.level() != p.level()
                || alvo.distanceToSqr(p) > 81.0 || !p.hasLineOfSight(alvo)) return;
        Vec3 fim = meioDoAlvo(alvo);
        JatoOmbro j = jatoDoOmbro(p, fim);
        // The jet is only recorded for trailing frames when the fire actually left.
        if (Dragoes.soprarFogo(p.serverLevel(), d, j.boca(), alvo, p, j.controle(), j.cabeca())) {
            JATOS_OMBRO.put(p.getUUID(),
                    new JatoEmCurso(j.boca(), j.controle(), fim, j.cabeca(), p.tickCount));
            MochilaDragaoItem.atualizarVisual(m.stack(), d);
        }
    }

    /** O jato do ombro ainda desenhando chamas por uns tiques. */
    private record JatoEmCurso(Vec3 boca, @Nullable Vec3 controle, Vec3 fim, AABB cabeca, int inicio) {}
    private static final Map<UUID, JatoEmCurso> JATOS_OMBRO =
            new HashMap<>();

    /**
     * Ponto de controle da curva do sopro, ou {@code null} se a reta já serve.
     * Entre os pontos de uma grade ao redor da cabeça, escolhe a curva
     * aceitável de menor custo; sem nenhuma, usa um ponto atrás e acima.
     */
    @Nullable
    public static Vec3 controleDoSopro(Player p, Vec3 cabecaDragao, Vec3 fim, AABB cabeca) {
        Vec3 olhos = p.getEyePosition();
        Vec3 frente = Vec3.directionFromRotation(0f, p.yBodyRot);
        Vec3 direita = Vec3.directionFromRotation(0f, p.yBodyRot + 90f);
        // The straight line comes first; the grid search only runs when the line would hit the
        // head or the face corridor.
        if (curvaBoa(bocaPara(cabecaDragao, fim, cabeca), null, fim, cabeca, olhos, frente, direita)) return null;
        // Custo: comprimento da curva, mais penalidade por subir acima de 0,3
        // e por ir para a frente além de -0,2.
        @Nullable Vec3 melhor = null;
        double menor = Double.MAX_VALUE;
        // Grid: h from −0.20 to 0.85 in 8 steps, f from −1.6 to 0.6 in 12 steps, l from −0.8 to
        // 0.8 in 9 steps, 864 candidates. The upper bounds sit a little past the last value so
        // that floating-point drift does not drop it.
        for (double h = -0.20; h <= 0.91; h += 0.15) {
            for (double f = -1.6; f <= 0.61; f += 0.2) {
                for (double l = -0.8; l <= 0.81; l += 0.2) {
                    Vec3 c = olhos.add(frente.x * f + direita.x * l, h,
                            frente.z * f + direita.z * l);
                    Vec3 boca = bocaPara(cabecaDragao, c, cabeca);
                    if (curvaBoa(boca, c, fim, cabeca, olhos, frente, direita)) {
                        double custo = comprimento(boca, c, fim)
                                + 1.2 * Math.max(0.0, h - 0.3)
                                + 0.3 * Math.max(0.0, f + 0.2);
                        if (custo < menor) { menor = custo; melhor = c; }
                    }
                }
            }
        }
        // Fallback when no candidate passes: 0.9 behind the eyes and 0.7 above them, no matter
        // whether that curve passes either.
        return melhor != null ? melhor : olhos.add(frente.x * -0.9, 0.7, frente.z * -0.9);
    }

    /**
     * A curva (ou a reta, {@code c} {@code null}) não atravessa a cabeça do
     * jogador nem passa pelo corredor bem à frente do rosto dele.
     */
    private static boolean curvaBoa(Vec3 boca, @Nullable Vec3 c, Vec3 fim, AABB cabeca,
            Vec3 olhos, Vec3 frente, Vec3 direita) {
        AABB rente = cabeca.inflate(0.05);
        AABB largo = cabeca.inflate(0.30);
        // Samples t = 0.05 to 0.95; both ends are left out, since the mouth may start next to the
        // head and the end lies on the target.
        for (int i = 1; i < 20; i++) {
            Vec3 q = Dragoes.pontoDoSopro(boca, c, fim, i / 20.0);
            // Perto da boca só a caixa justa conta; mais adiante, a folgada.
            if (rente.contains(q) || (i >= 6 && largo.contains(q))) return false;
            Vec3 d = q.subtract(olhos);
            double naFrente = d.x * frente.x + d.z * frente.z;
            double aoLado = d.x * direita.x + d.z * direita.z;
            // Corredor na frente do rosto.
            if (i >= 2 && naFrente > 0.05 && naFrente < 2.0 && Math.abs(aoLado) < 0.5
                    && d.y > -0.6 && d.y < 0.45) return false;
        }
        return true;
    }

    /** Comprimento aproximado da curva, somando 20 segmentos. */
    private static double comprimento(Vec3 boca, Vec3 c, Vec3 fim) {
        double s = 0.0;
        Vec3 ant = boca;
        for (int i = 1; i <= 20; i++) {
            Vec3 q = Dragoes.pontoDoSopro(boca, c, fim, i / 20.0);
            s += q.distanceTo(ant);
            ant = q;
        }
        return s;
    }

    /**
     * Ameaça ao dono: quem o tem como alvo, ou um hostil não neutro a menos
     * de 4 blocos.
     */
    public static boolean ameacaAoDono(Mob mob, Player p) {
        // A mob that has the player as its target always counts, even a neutral one, and at any
        // distance inside the search box.
        if (mob.getTarget() == p) return true;
        // Neutros só contam quando miram o jogador.
        boolean neutro = mob instanceof NeutralMob
                || mob instanceof AbstractPiglin
                || mob instanceof Spider;
        // A distance squared of 16 is a radius of 4 blocks.
        return !neutro && mob.distanceToSqr(p) < 16.0;
    }

    /** O ombro do jogador onde o dragão fica, em coordenadas do mundo. */
    public static Vec3 posicaoOmbro(Player p) {
        return posicaoOmbro(p, 1.0f);
    }

    /** O ombro com o yaw do corpo interpolado pelo tique parcial. */
    public static Vec3 posicaoOmbro(Player p, float parcial) {
        float yaw = Mth.rotLerp(parcial, p.yBodyRotO, p.yBodyRot);
        // 0.38 to the side at yaw − 90 and 0.15 forward; the height is 86% of the player's height
        // plus 0.25.
        Vec3 lado = Vec3.directionFromRotation(0f, yaw - 90f).scale(0.38);
        Vec3 frente = Vec3.directionFromRotation(0f, yaw).scale(0.15);
        return p.getPosition(parcial).add(lado.x + frente.x, p.getBbHeight() * 0.86 + 0.25, lado.z + frente.z);
    }

    /**
     * Um tique do jato: no ar, gasta Fogux e zera a queda. Sem mochila
     * vestida, fora da forma do jato ou sem Fogux, o jato desliga.
     */
    private static void tickJato(ServerPlayer p) {
        Dragoes.Mochila m = Dragoes.mochilaAtiva(p);
        DadosDragao d = m != null && m.vestida()
                ? MochilaDragaoItem.dados(m.stack(), p.server) : null;
        if (d != null) {
            d.custoJato = EventosRoupao.custoJato(p);
            if (d.forma == DadosDragao.FORMA_MOCHILA) {
                if (d.jatoPronto()) {
                    // On the ground or in creative flight the jet stays on but costs nothing.
                    boolean voo = !p.onGround() && !p.getAbilities().flying;
                    if (voo) {
                        d.fogux -= d.custoJato;
                        d.marcar();
                        p.fallDistance = 0f;
                        // Resetting the server's airborne-tick counter keeps the flight check from
                        // seeing a powered hover as illegal flying.
                        p.connection.aboveGroundTickCount = 0;
                        // The visual is only refreshed when this spend left the jet no longer
                        // ready.
                        if (!d.jatoPronto() && m != null) MochilaDragaoItem.atualizarVisual(m.stack(), d);
                    }
                    return;
                }
            }
        }
        // Every path that did not return turns the jet off: no backpack worn, no data, form other
        // than 0, or jet not ready.
        JATO.remove(p.getUUID());
        if (m != null && d != null) {
            MochilaDragaoItem.atualizarVisual(m.stack(), d);
        }
    }

    /** Estado do planador por jogador que está planando. */
    private static final Map<UUID, PlanarDragao.Estado> PLANAR = new HashMap<>();

    /**
     * Avança o planador do jogador este tique; devolve se ele está planando.
     */
    public static boolean planar(Player p) {
        PlanarDragao.Estado e = PLANAR.get(p.getUUID());
        boolean antes = e != null;
        if (e == null) e = new PlanarDragao.Estado();
        // On the ground the glider tick is not called at all and the player counts as not gliding.
        boolean plana = !p.onGround() && PlanarDragao.tick(
                p, e, PlanarDragao::seguraNoServidor, JATO.contains(p.getUUID()));
        // The state only goes into the map when gliding starts, so players who are not gliding
        // keep no entry.
        if (plana && !antes) PLANAR.put(p.getUUID(), e);
        else if (!plana && antes) PLANAR.remove(p.getUUID());
        return plana;
    }

    /** Está planando agora. */
    public static boolean planando(Player p) {
        return PLANAR.containsKey(p.getUUID());
    }

    /** Quem pousa planando tem a queda ajustada pelo planador. */
    @SubscribeEvent
    public static void queda(LivingFallEvent e) {
        if (!(e.getEntity() instanceof Player p) || p.level().isClientSide) return;
        PlanarDragao.Estado est = PLANAR.get(p.getUUID());
        // Only players still in the map, meaning gliding on the last tick, have their fall
        // adjusted.
        if (est != null) e.setDistance(PlanarDragao.quedaAoPousar(est, e.getDistance()));
    }

    /** Quem sai do servidor tem o estado esquecido. */
    @SubscribeEvent
    public static void saiu(PlayerEvent.PlayerLoggedOutEvent e) {
        // Every per-player map is cleared here; a new map of this kind needs its own line, or
        // entries from players who left stay behind.
        JATO.remove(e.getEntity().getUUID());
        FIM_JATO.remove(e.getEntity().getUUID());
        PLANAR.remove(e.getEntity().getUUID());
        SOPRO_OMBRO.remove(e.getEntity().getUUID());
        JATOS_OMBRO.remove(e.getEntity().getUUID());
        DragaoEfeitoPacket.esquecer(e.getEntity().getUUID());
    }

    /**
     * Com o dragão acordado no ombro, ele absorve {@link #PARTE_DO_OMBRO} do
     * dano; se a vida dele acabar, desmaia e sai do ombro.
     */
    @SubscribeEvent
    public static void dano(LivingDamageEvent.Pre e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || e.getNewDamage() <= 0f) return;
        // Damage that ignores invulnerability, such as the void or /kill, is never shared with the
        // dragon.
        if (e.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        Dragoes.Mochila m = Dragoes.mochilaAtiva(p);
        if (m == null) return;
        DadosDragao d = MochilaDragaoItem.dados(m.stack(), p.server);
        if (d == null || !m.vestida() || d.forma != DadosDragao.FORMA_OMBRO
                || !d.acordado()) return;

        // Example: 8 damage → the dragon takes 2 and the player 6.
        float parte = e.getNewDamage() * PARTE_DO_OMBRO;
        e.setNewDamage(e.getNewDamage() - parte);
        // Once the dragon faints, the player's share stays reduced this time anyway.
        if (d.levarDano(parte)) {
            // Desmaiou: volta para a mochila e avisa.
            d.forma = DadosDragao.FORMA_MOCHILA;
            d.marcar();
            MochilaDragaoItem.atualizarVisual(m.stack(), d);
            p.serverLevel().playSound(null, p.getX(), p.getY() + 1.6, p.getZ(),
                    SoundEvents.ENDER_DRAGON_HURT, SoundSource.PLAYERS, 0.5f, 1.8f);
            SonsDragao.tocar(p.serverLevel(), p.position().add(0, 1.6, 0),
                    SonsDragao.GANIDO, 0.3f, 1.5f, SoundSource.PLAYERS);
            p.sendSystemMessage(Component.translatable("selrivio.dragao.desmaiou_ombro")
                    .withStyle(ChatFormatting.RED).append(" ").append(Dragoes.linkGuia("dragao/alimentar")));
        }
    }

    /**
     * Área de coleta de um jogador vestindo a mochila: 5 blocos em cada direção.
     */
    public static AABB areaColeta(ServerPlayer p) {
        return p.getBoundingBox().inflate(5.0);
    }
}
