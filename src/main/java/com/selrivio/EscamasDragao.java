package com.selrivio;

import com.mojang.serialization.Codec;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** Escamas de dragão: muda, escovada e entrega das escamas ao dono. */
@EventBusSubscriber(modid = "selrivio")
public final class EscamasDragao {

    private EscamasDragao() {}

    /** Cor base do dragão de origem, em RGB, guardada na escama. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> COR_ESCAMA =
            ModDataComponents.COMPONENTES.registerComponentType("cor_escama", builder ->
                    builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.INT));

    public static final DeferredHolder<Item, Item> ESCAMA_DRAGAO = ModItems.ITEMS.register(
            "escama_dragao", () -> new EscamaDragaoItem(new Item.Properties()
                    .rarity(Rarity.UNCOMMON)));

    public static final DeferredHolder<Item, Item> ESCOVA_ESCAMAS = ModItems.ITEMS.register(
            "escova_escamas", () -> new EscovaEscamasItem(new Item.Properties().durability(
                    EscovaEscamasItem.DURABILIDADE)));

    /** Intervalo, em ticks, entre as contagens de muda. */
    public static final int PASSO = 20;
    /** Cooldown da escova, em ticks. */
    public static final int RECARGA_ESCOVA = 16;

    public static void registrar(IEventBus bus) {
        // Itens e o componente já estão nos DeferredRegister; os listeners ficam no @SubscribeEvent.
    }

    // --- auxiliares -------------------------------------------------------------------------------

    /** Cria um stack de escamas com a cor base ({@code cores[0]}) do dragão de origem. */
    public static ItemStack escamas(DadosDragao d, int quantidade) {
        ItemStack s = new ItemStack(ESCAMA_DRAGAO.get(), quantidade);
        // Stores only RGB; alpha and high bits of cores[0] are discarded.
        s.set(COR_ESCAMA.get(), d.cores[0] & 0xFFFFFF);
        return s;
    }

    /** Cor desta escama; sem componente, a cor padrão. */
    public static int cor(ItemStack s) {
        Integer c = s.get(COR_ESCAMA.get());
        // Scales with no component use the default palette color, so stacks from other sources
        // still render.
        return c == null ? DadosDragao.CORES_PADRAO[0] : c & 0xFFFFFF;
    }

    public static int ticksPorMuda() {
        try {
            return Config.TICKS_POR_MUDA.get();
        } catch (IllegalStateException | NullPointerException ex) {
            // This fallback is also used while the config is not loaded yet, for example before
            // the server config is read.
            return 12_000; // config indisponível: valor padrão
        }
    }

    // --- regeneração ------------------------------------------------------------------------------

    /**
     * A cada {@link #PASSO} ticks, conta a muda dos dragões nas mochilas do jogador e dos dragões
     * dele no mundo, cada dragão uma única vez.
     */
    @SubscribeEvent
    public static void tickJogador(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || p.isSpectator()) return;
        // Staggers players by entity id so their muda checks fall on different ticks; each player
        // still runs exactly once every PASSO ticks.
        if (((p.tickCount + p.getId()) % PASSO) != 0) return;
        // Holds the ids already counted this pass, so a dragon reached through both a mochila and
        // the world advances only one PASSO.
        Set<UUID> vistos = new HashSet<>();
        for (Dragoes.Mochila m : Dragoes.mochilas(p)) {
            DadosDragao d = MochilaDragaoItem.dados(m.stack(), p.server);
            // Forma 2 is counted in the loop over dragões no mundo, where the entity is passed in
            // for health and position.
            if (d == null || d.forma == DadosDragao.FORMA_DRAGAO) continue;
            if (!vistos.add(d.id)) continue; // o mesmo dragão em mais de uma mochila
            if (contar(p, d, null)) MochilaDragaoItem.atualizarVisual(m.stack(), d);
        }
        for (DadosDragao d : Dragoes.dragoesNoMundo(p)) {
            // Dragons already counted through a mochila are skipped here, so the mochila visual
            // update always wins for them.
            if (vistos.add(d.id)) contar(p, d, Dragoes.entidade(p.server, d));
        }
    }

    /** Contabiliza um passo de muda. true = trocou de estágio. */
    private static boolean contar(ServerPlayer p, DadosDragao d, @Nullable DragaoCompanheiroEntity e) {
        // A live entity's current health takes precedence over the stored vida, which may be stale
        // while the dragon is out in the world.
        float vida = e != null ? e.getHealth() : d.vida;
        boolean noMundo = d.forma == DadosDragao.FORMA_DRAGAO && e != null && !e.fantasma();
        boolean obelisco = noMundo && ObeliscoNucleoBlockEntity.escamasRapidas(
                e.level(), e.getX(), e.getY(), e.getZ());
        // Near an obelisco the step is worth Math.round(20 * 1.5) = 30 ticks, so muda advances 50%
        // faster.
        int passo = obelisco ? Math.round(PASSO * ObeliscoLogica.MULT_ESCAMAS) : PASSO;
        int r = d.contarMuda(passo, ticksPorMuda(), d.bemAlimentado(vida), noMundo);
        // r == 1 means a stage change; it returns early so no particles are shown on that pass and
        // the caller refreshes the mochila visual.
        if (r == 1) {
            p.displayClientMessage(Component.translatable("selrivio.escamas.muda",
                    d.muda, 3).withStyle(ChatFormatting.LIGHT_PURPLE), true);
            return true;
        }
        // Only a dragon in the world drops a scale by itself; for the others r == 2 has no effect
        // here.
        if (r == 2 && noMundo) soltarSozinho(e, d);
        // Quanto maior a muda, mais partículas.
        if (noMundo && d.muda > 0 && p.getRandom().nextInt(4) == 0) {
            ServerLevel l = (ServerLevel) e.level();
            l.sendParticles(po(d), e.getX(), e.getY() + 0.6, e.getZ(),
                    1 + d.muda / 2, 0.2, 0.05, 0.2, 0.0);
        }
        return false;
    }

    /** Queda sozinha de uma escama (dragão no mundo): sacode e a escama cai no chão se não couber. */
    static void soltarSozinho(DragaoCompanheiroEntity e, DadosDragao d) {
        // The scale first goes into the dragon's own storage; only the leftover that does not fit
        // is thrown on the ground.
        ItemStack resto = d.inserir(escamas(d, 1), false);
        if (!resto.isEmpty()) {
            ItemEntity it = new ItemEntity(e.level(), e.getX(), e.getY() + 0.5, e.getZ(), resto);
            // Picks a random horizontal angle so the scale is flung 0.12 blocks per tick outward
            // in any direction, plus 0.22 upward.
            float a = e.getRandom().nextFloat() * (float) (Math.PI * 2);
            it.setDeltaMovement(Mth.cos(a) * 0.12, 0.22, Mth.sin(a) * 0.12);
            it.setDefaultPickUpDelay();
            it.setUnlimitedLifetime(); // não some do chão
            e.level().addFreshEntity(it);
        }
        e.iniciarGesto(GestoDragao.SACUDIR);
        ((ServerLevel) e.level()).sendParticles(po(d), e.getX(), e.getY() + 0.5, e.getZ(),
                6, 0.3, 0.15, 0.3, 0.0);
    }

    /** Partícula de pó na cor base do dragão. */
    static DustParticleOptions po(DadosDragao d) {
        // Only the low 24 bits are used, so any alpha or high bits in cores[0] are ignored.
        int c = d.cores[0];
        return new DustParticleOptions(new Vector3f(
                ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 0.9f);
    }

    // --- escovar ----------------------------------------------------------------------------------

    /** Escova com a escova na mão sobre o próprio companheiro no mundo. */
    @SubscribeEvent
    public static void interagir(PlayerInteractEvent.EntityInteract ev) {
        ItemStack s = ev.getItemStack();
        if (!(s.getItem() instanceof EscovaEscamasItem) || !(ev.getTarget() instanceof DragaoCompanheiroEntity e)) return;
        if (e.fantasma() || !e.isOwnedBy(ev.getEntity())) return;
        // The event is cancelled on both sides, so the dragon's normal interaction never runs
        // while a brush is in hand.
        ev.setCanceled(true);
        ev.setCancellationResult(InteractionResult.sidedSuccess(ev.getLevel().isClientSide));
        // The client only gets the success result; harvesting happens solely on the server.
        if (ev.getLevel().isClientSide || !(ev.getEntity() instanceof ServerPlayer sp)) return;
        DadosDragao d = e.dados();
        // Brushes only when the entity still matches its stored data; otherwise the click is
        // consumed without effect.
        if (e.ehODragao(d)) escovar(sp, d, s, ev.getHand(), e);
    }

    /**
     * Escova o dragão da mochila ativa vestida no ombro; sem ele, avisa o jogador para chamá-lo.
     */
    static void escovarOmbro(ServerPlayer p, ItemStack escova, InteractionHand mao) {
        Dragoes.Mochila m = Dragoes.mochilaAtiva(p);
        DadosDragao d = m == null ? null : MochilaDragaoItem.dados(m.stack(), p.server);
        // Shoulder brushing requires an active mochila whose dragon is in forma 1 and is being
        // worn; otherwise the player is told to call it.
        if (d == null || d.forma != DadosDragao.FORMA_OMBRO || !m.vestida()) {
            p.displayClientMessage(Component.translatable("selrivio.escamas.chame")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        escovar(p, d, escova, mao, null);
        // Refreshes the mochila item after brushing, since the harvest changes the dragon's muda
        // state.
        MochilaDragaoItem.atualizarVisual(m.stack(), d);
    }

    /**
     * Colhe as escamas maduras de um dragão.
     *
     * @param e o companheiro no mundo, ou {@code null} se o dragão estiver no ombro
     * @return quantas escamas foram colhidas
     */
    public static int escovar(ServerPlayer p, DadosDragao d, ItemStack escova, InteractionHand mao,
                              @Nullable DragaoCompanheiroEntity e) {
        // The cooldown is tied to the item type, so every brush in the inventory shares it; it is
        // set before harvesting, so even empty brushings start it.
        if (p.getCooldowns().isOnCooldown(escova.getItem())) return 0;
        p.getCooldowns().addCooldown(escova.getItem(), RECARGA_ESCOVA);

        int n = d.escovar();
        // The effects are shown before the empty check, so an empty brushing still gives feedback.
        efeitos(p, d, e, n > 0); // os efeitos tocam mesmo sem escamas
        if (n <= 0) {
            avisarSemEscamas(p, d, e != null ? e.getHealth() : d.vida);
            return 0;
        }

        if (e != null) rastro(p, d, e);

        entregar(p, escamas(d, n));
        Conquistas.conceder(p, "escovar_dragao", "escovou");

        // Only a successful harvest costs durability, and never in creative mode.
        if (!p.getAbilities().instabuild) {
            escova.hurtAndBreak(1, p, LivingEntity.getSlotForHand(mao));
        }
        p.displayClientMessage(Component.translatable("selrivio.escamas.escovou",
                        n, d.muda, 3)
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return n;
    }

    /** Vai para o inventário; o que transbordar cai no pé do jogador (nunca some). */
    static void entregar(Player p, ItemStack sol) {
        // If the inventory takes only part of the stack, the rest stays in sol and is dropped, so
        // nothing is lost.
        if (!p.getInventory().add(sol) && !sol.isEmpty()) p.drop(sol, false);
    }

    /** Arco de partículas do dorso do dragão até o dono. */
    private static void rastro(ServerPlayer p, DadosDragao d, DragaoCompanheiroEntity e) {
        Vec3 dorso = e.position().add(0, 0.6, 0);
        Vec3 dono = p.position().add(0, 0.9, 0);
        ServerLevel l = (ServerLevel) e.level();
        for (int i = 0; i <= 6; i++) {
            // Seven points from i = 0 to 6; the sine raises the middle point by 0.4, which forms
            // the arc.
            Vec3 q = dorso.lerp(dono, i / 6.0).add(0, Math.sin(Math.PI * i / 6.0) * 0.4, 0);
            l.sendParticles(po(d), q.x, q.y, q.z, 1, 0.04, 0.04, 0.04, 0.0);
        }
    }

    /** Efeitos da escovada: gesto do companheiro no mundo, ou sons, partículas e pacote no ombro. */
    private static void efeitos(ServerPlayer p, DadosDragao d, @Nullable DragaoCompanheiroEntity e,
                                boolean soltou) {
        ServerLevel l = p.serverLevel();
        if (e != null) {
            // Dragão no mundo: o próprio companheiro faz o gesto.
            e.iniciarGesto(GestoDragao.ESCOVADO);
            return;
        }
        Vec3 o = EventosDragao.posicaoOmbro(p);
        SonsDragao.tocar(l, o, SonsDragao.ESCOVA, SonsDragao.ESCOVA.volume,
                SonsDragao.ESCOVA.pitch(), SoundSource.PLAYERS);
        SonsDragao.tocar(l, o, SonsDragao.RONRONAR, 0.25f,
                SonsDragao.RONRONAR.pitch(), SoundSource.PLAYERS);
        if (soltou) l.sendParticles(po(d), o.x, o.y, o.z, 5, 0.12, 0.08, 0.12, 0.0);
        DragaoEfeitoPacket.enviar(p, (byte) 4, (byte) 0);
    }

    /** Mensagem de ação explicando por que não caiu escama. */
    private static void avisarSemEscamas(ServerPlayer p, DadosDragao d, float vida) {
        Component c;
        // Checks in order: stored muda (waiting for energy), then hunger, then time left until the
        // next muda.
        if (d.muda > 0) {
            c = Component.translatable("selrivio.escamas.sem_energia",
                    DadosDragao.CUSTO_ESCOVAR, DadosDragao.CUSTO_ESCOVAR);
        } else if (!d.bemAlimentado(vida)) {
            c = Component.translatable("selrivio.escamas.fome", TemaAstra.numero(DadosDragao.BEM_ALIMENTADO));
        } else {
            // Converts ticks left to minutes at 1200 ticks each, rounding up with a minimum of 1.
            // For example, 12000 - 10900 = 1100 ticks gives 1.
            int faltam = Math.max(1, Mth.ceil(
                    (ticksPorMuda() - d.ultimaMuda) / 1200f));
            c = Component.translatable("selrivio.escamas.nenhuma", faltam);
        }
        p.displayClientMessage(c.copy().withStyle(ChatFormatting.GRAY), true);
    }

    /**
     * Escovada sem jogador escovando: colhe e entrega ao {@code dono}, sem cooldown da escova.
     */
    static int escovarSemDono(Player dono, DadosDragao d, DragaoCompanheiroEntity e) {
        // There is no cooldown, durability or message here; the gesture and delivery happen only
        // when something was harvested.
        int n = d.escovar();
        if (n > 0) {
            e.iniciarGesto(GestoDragao.ESCOVADO);
            entregar(dono, escamas(d, n));
        }
        return n;
    }
}
