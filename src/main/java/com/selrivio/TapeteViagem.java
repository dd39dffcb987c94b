package com.selrivio;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Lado do servidor do Tapete Astral: registro na rede, sessão da lista de
 * destinos, renomear, recarga e a travessia em si.
 *
 * Sem sessão aberta (ver {@link #abrir}) não há travessia.
 */
public final class TapeteViagem {

    private TapeteViagem() {}

    /** Sessão aberta de um jogador: onde o tapete estava quando a lista saiu. */
    record Sessao(net.minecraft.resources.ResourceKey<Level> dim, BlockPos origem, long abertaMs) {}

    /**
     * One open session per player UUID, keyed by UUID; a new abrir replaces the previous session.
     */
    private static final Map<UUID, Sessao> SESSOES = new HashMap<>();

    // ------- registro: colocar, renomear, remover -------

    /**
     * Registra o tapete recém-colocado na rede do dono. O nome:
     * o do item, se houver, ou o padrão "Tapete N" com o MENOR N livre entre
     * os que o dono já tem.
     */
    public static void registrar(Level level, BlockPos pos, java.util.UUID dono,
                                  @Nullable String nomeDoItem) {
        if (level.getServer() == null) return;
        RedeTapetes rede = RedeTapetes.de(level.getServer());
        // Drops any entry already at this position first, so re-placing a carpet in the same spot
        // never leaves two entries for it.
        rede.remover(level.dimension(), pos);
        java.util.List<Integer> usados = new java.util.ArrayList<>();
        for (RedeTapetes.Entrada e : rede.doDono(dono)) {
            // Names that are not the default pattern are collected here too, as whatever
            // numeroPadrao returns for them, so the smallest free number is picked among the
            // owner's default names only.
            usados.add(TapeteCameraLogica.numeroPadrao(e.nome()));
        }
        // With "Tapete 1" and "Tapete 3" already taken the default is "Tapete 2", not "Tapete 4".
        String padrao = TapeteCameraLogica.nomePadrao(TapeteCameraLogica.menorNumeroLivre(usados));
        String nome = TapeteCameraLogica.nomeLimpo(nomeDoItem, padrao);
        rede.adicionar(dono, level.dimension(), pos, nome);
        // The network entry is written even if the block entity is not there yet; owner and name
        // go onto the block only when it exists.
        if (level.getBlockEntity(pos) instanceof TapeteAstralBlockEntity be) {
            be.dono = dono;
            be.nome = nome;
            be.sincronizar();
        }
    }

    /** Como o nome aparece pro jogador: padrão traduzido pelo idioma DELE, resto literal. */
    public static net.minecraft.network.chat.Component nomeVisivel(String nome) {
        // A name that follows the default pattern is sent as a translation key, so each player
        // sees it in their own language; any other name is shown as typed.
        int n = TapeteCameraLogica.numeroPadrao(nome);
        return n >= 0
                ? net.minecraft.network.chat.Component.translatable("selrivio.tapete.padrao", n)
                : net.minecraft.network.chat.Component.literal(nome);
    }

    /** Manda o packet só pra quem tem o canal de rede vivo (cliente com o mod). */
    static void enviar(ServerPlayer p, CustomPacketPayload pk) {
        // Without this check a client without the channel would receive a payload it cannot
        // decode.
        if (p.connection != null && p.connection.hasChannel(pk)) {
            ModMessages.sendToPlayer(pk, p);
        }
    }

    /** Relógio da sessão: Util.getMillis. */
    static long agoraMs() {
        return net.minecraft.Util.getMillis();
    }

    // ------- recarga por jogador -------

    /** Chave, nos dados persistentes do jogador, do tick da última travessia. */
    static final String CHAVE_ULTIMA = "selrivio_tapete_ultima";

    /** Ticks de recarga que ainda faltam pro jogador (0 = livre). */
    public static int recargaRestante(ServerPlayer p) {
        return TapeteViagemLogica.recargaRestante(
                p.server.overworld().getGameTime(),
                p.getPersistentData().getLong(CHAVE_ULTIMA));
    }

    // ------- a sessão: abrir, lista, partida -------

    /**
     * Jogador parado em cima do tapete de origem: registra a sessão e manda a
     * lista de destinos, já com a recarga restante do jogador.
     */
    public static void abrir(ServerPlayer p, BlockPos origem) {
        // Dead, spectating or sleeping players never get a session, matching the refusal in
        // viajar.
        if (!p.isAlive() || p.isSpectator() || p.isSleeping()) return;
        if (!p.blockPosition().equals(origem)) {
            p.displayClientMessage(net.minecraft.network.chat.Component
                    .translatable("selrivio.tapete.suba")
                    .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
            return;
        }
        // destinos: todos os tapetes do dono, menos o de origem
        java.util.List<TapeteAbrirPacket.Destino> destinos = new java.util.ArrayList<>();
        for (RedeTapetes.Entrada e : RedeTapetes.de(p.server).doDono(p.getUUID())) {
            // Skips only the entry that is the origin itself; a carpet at the same position in
            // another dimension is still a destination.
            if (e.dim().equals(p.level().dimension()) && e.pos().equals(origem)) continue;
            destinos.add(new TapeteAbrirPacket.Destino(e.dim().location(), e.pos(), e.nome()));
        }
        // With no destinations no session is stored, so viajar will answer SEM_SESSAO.
        if (destinos.isEmpty()) {
            p.displayClientMessage(net.minecraft.network.chat.Component
                    .translatable("selrivio.tapete.sem_destinos")
                    .withStyle(net.minecraft.ChatFormatting.GOLD), true);
            return;
        }
        // The session records dimension, origin and wall-clock time, which viajar checks against
        // the request.
        SESSOES.put(p.getUUID(), new Sessao(p.level().dimension(), origem.immutable(), agoraMs()));
        p.level().playSound(null, origem, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0f, 0.5f);
        enviar(p, new TapeteAbrirPacket(0, origem, "",
                destinos, recargaRestante(p)));
    }

    /** Corta a sessão aberta, se houver, e avisa o cliente. */
    public static void interromper(ServerPlayer p) {
        // Only tells the client when a session actually existed, so repeated calls send nothing.
        if (SESSOES.remove(p.getUUID()) != null) {
            enviar(p, new TapeteChegouPacket(TapeteViagemLogica.FERIDO, recargaRestante(p)));
        }
    }

    /** Descarta a sessão do jogador. */
    public static void esquecer(java.util.UUID jogador) {
        SESSOES.remove(jogador);
    }

    // ------- morreu / renasceu -------

    /** Copia a recarga do jogador antigo pro novo. */
    public static void copiarRecarga(Player velho, Player novo) {
        long ultima = velho.getPersistentData().getLong(CHAVE_ULTIMA);
        // A zero value means "never travelled" and is not copied, leaving the new player free.
        if (ultima > 0) novo.getPersistentData().putLong(CHAVE_ULTIMA, ultima);
    }

    // ------- teste -------

    /** Uma sessão na mão, com a idade que o teste quiser (a sessão usa tempo
     *  de parede, não dá pra esperar 1s de verdade num assert). */
    static void sessaoDeTeste(ServerPlayer p, BlockPos origem, long msAtras) {
        // Backdates the opening time so a test can pass the one-second minimum without waiting.
        SESSOES.put(p.getUUID(), new Sessao(p.level().dimension(), origem.immutable(), agoraMs() - msAtras));
    }

    /** Tem sessão aberta? (para testes) */
    static boolean temSessao(ServerPlayer p) {
        return SESSOES.containsKey(p.getUUID());
    }

    // ------- renomear -------

    /** Dono (ou OP); manda a tela de nome pro cliente preencher. */
    public static void pedirNome(ServerPlayer p, BlockPos pos) {
        if (!(p.level().getBlockEntity(pos) instanceof TapeteAstralBlockEntity be)) return;
        // Owner comparison goes through DonoMaquina; permission level 2 lets operators rename
        // carpets they do not own.
        if (!DonoMaquina.mesmoDono(be.dono, p.getUUID()) && !p.hasPermissions(2)) {
            p.displayClientMessage(net.minecraft.network.chat.Component
                    .translatable("selrivio.tapete.de_outro")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        enviar(p, new TapeteAbrirPacket(1, pos, be.nome,
                java.util.List.of(), 0));
    }

    /** Renomeia o tapete: só o dono (ou OP), perto e com o chunk carregado. */
    public static boolean renomear(ServerPlayer p, BlockPos pos, String nome) {
        // 64 is the squared distance, so the player must be within 8 blocks of the carpet centre.
        if (p.distanceToSqr(Vec3.atCenterOf(pos)) > 64.0 || !p.level().isLoaded(pos)) return false;
        if (!(p.level().getBlockEntity(pos) instanceof TapeteAstralBlockEntity be)) return false;
        if (!DonoMaquina.mesmoDono(be.dono, p.getUUID()) && !p.hasPermissions(2)) return false;
        // The current name is the fallback, so an unusable name leaves the carpet as it was.
        be.nome = TapeteCameraLogica.nomeLimpo(nome, be.nome);
        be.sincronizar();
        // Block and network are both renamed so the destination list shows the new name.
        RedeTapetes.de(p.server).renomear(p.level().dimension(), pos, be.nome);
        p.displayClientMessage(net.minecraft.network.chat.Component
                .translatable("selrivio.tapete.renomeado", nomeVisivel(be.nome))
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /**
     * Tenta a travessia, consumindo a sessão. Devolve o código do resultado
     * (ver TapeteViagemLogica; OK = feita).
     */
    public static int viajar(ServerPlayer p, BlockPos origem,
                             net.minecraft.resources.ResourceKey<Level> dim, BlockPos destino) {
        // The session is removed before any check, so every attempt, even a failed one, uses it up
        // and the list must be opened again.
        Sessao s = SESSOES.remove(p.getUUID());
        // This refusal is reported as SEM_SESSAO, the same code as a missing session.
        if (!p.isAlive() || p.isSpectator() || p.isSleeping()) return TapeteViagemLogica.SEM_SESSAO;
        int m = TapeteViagemLogica.conferirSessao(
                s != null,
                s != null && s.dim().equals(p.level().dimension()),
                s != null && s.origem().equals(origem),
                s == null ? 0 : agoraMs() - s.abertaMs());
        if (m != TapeteViagemLogica.OK) return m;
        // 9.0 is 3 blocks squared, the same limit as DISTANCIA_ORIGEM_MAX.
        if (p.distanceToSqr(Vec3.atCenterOf(origem)) > 9.0 || !p.level().isLoaded(origem)
                || !(p.level().getBlockState(origem).getBlock() instanceof TapeteAstralBlock)) {
            return TapeteViagemLogica.LONGE;
        }
        if (p.hurtTime > 0) return TapeteViagemLogica.FERIDO;     // tomou dano recente
        // Cooldown is checked after the session, so a refused attempt still costs the session.
        if (recargaRestante(p) > 0) return TapeteViagemLogica.RECARGA;
        if (dim.equals(p.level().dimension()) && destino.equals(origem)) return TapeteViagemLogica.MESMO;

        RedeTapetes rede = RedeTapetes.de(p.server);
        RedeTapetes.Entrada e = rede.achar(dim, destino);
        // Only the caller's own carpets are valid targets, even if the client names someone
        // else's.
        if (e == null || !e.dono().equals(p.getUUID())) return TapeteViagemLogica.SUMIU;

        ServerLevel alvo = p.server.getLevel(dim);
        if (alvo == null) return TapeteViagemLogica.DIMENSAO;
        // Loads the destination chunk so the block check below reads the real block and not an
        // unloaded default.
        alvo.getChunkAt(destino);                    // carrega o chunk do destino
        if (!(alvo.getBlockState(destino).getBlock() instanceof TapeteAstralBlock)) {
            // A network entry whose block is gone is removed here, so it stops showing in later
            // lists.
            rede.remover(dim, destino);
            return TapeteViagemLogica.SUMIU;
        }
        if (!livre(alvo, p, destino)) return TapeteViagemLogica.OBSTRUIDO;

        ServerLevel de = p.serverLevel();
        // The 0.5 offsets centre the player on the block, and 0.15 puts the feet just above the
        // carpet.
        p.teleportTo(alvo, destino.getX() + 0.5, destino.getY() + 0.15, destino.getZ() + 0.5,
                p.getYRot(), p.getXRot());
        // o teleporte pode não ter levado o jogador ao mundo de destino
        if (p.level() != alvo) return TapeteViagemLogica.BLOQUEADO;

        // 60 ticks (3 s) of Resistance at amplifier 4 (level V), with no particles; the last flag
        // keeps the icon shown.
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 4, false, false, true));
        p.resetFallDistance();
        // The cooldown is stamped with overworld game time, the same clock recargaRestante reads,
        // so it holds across dimensions.
        p.getPersistentData().putLong(CHAVE_ULTIMA, p.server.overworld().getGameTime());

        // Origin effects go to the level the player left, captured before the teleport.
        partida(de, origem);
        chegada(alvo, destino);
        return TapeteViagemLogica.OK;
    }

    /** O corpo do jogador cabe no destino, dentro da borda, sem lava nem fogo. */
    static boolean livre(ServerLevel alvo, ServerPlayer p, BlockPos destino) {
        if (!alvo.getWorldBorder().isWithinBounds(destino)) return false;
        // Uses the standing box at the exact arrival point so the check matches where teleportTo
        // places the player.
        net.minecraft.world.phys.AABB caixa = p.getDimensions(net.minecraft.world.entity.Pose.STANDING)
                .makeBoundingBox(destino.getX() + 0.5, destino.getY() + 0.15, destino.getZ() + 0.5);
        if (!alvo.noCollision(p, caixa)) return false;
        return alvo.getBlockStates(caixa).noneMatch(b -> b.getFluidState().is(net.minecraft.tags.FluidTags.LAVA)
                || b.is(net.minecraft.tags.BlockTags.FIRE));
    }

    private static void partida(ServerLevel l, BlockPos origem) {
        double x = origem.getX() + 0.5, y = origem.getY() + 0.2, z = origem.getZ() + 0.5;
        for (int k = 0; k < 28; k++) {
            // With a step of π/7 the 28 particles make two full turns while rising 0.09 per step.
            double a = k * Math.PI / 7.0;
            double r = 0.45 - k * 0.012;       // raio encolhe: espiral em funil
            l.sendParticles(ParticleTypes.END_ROD, x + Math.cos(a) * r,
                    y + k * 0.09, z + Math.sin(a) * r, 1, 0, 0.02, 0, 0.01);
        }
        l.sendParticles(ParticleTypes.REVERSE_PORTAL, x, y + 0.6, z, 30, 0.3, 0.6, 0.3, 0.05);
        l.playSound(null, origem, SonsTapete.PARTIDA.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
    }

    private static void chegada(ServerLevel alvo, BlockPos destino) {
        double x = destino.getX() + 0.5, y = destino.getY() + 0.2, z = destino.getZ() + 0.5;
        for (int k = 0; k < 24; k++) {
            // 24 steps of π/12 make exactly one circle of radius 1.2 around the arrival point.
            double a = k * Math.PI / 12.0;
            alvo.sendParticles(ParticleTypes.END_ROD, x + Math.cos(a) * 1.2,
                    y, z + Math.sin(a) * 1.2, 1, 0, 0.05, 0, 0.01);
        }
        alvo.playSound(null, destino, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6f, 1.3f);
        alvo.playSound(null, destino, SonsTapete.CHEGADA.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }
}
