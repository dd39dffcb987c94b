/*
 * Carries out one crafting order from a precomputed plan inside a storage network. Planned
 * materials are first pulled from the network into a private bag. Each executar call then crafts
 * table and single-input recipes straight from the bag, feeds furnace, pattern and altar steps
 * into machines it claims, collects their output and hands finished target items to the network.
 * Orders share machines through the Contexto of each pass, which carries a budget, machine
 * ownership and per-category demand for fair quotas. When all steps finish the bag is flushed to
 * the network, retrying while it is full; salvar and carregar persist everything.
 */
package com.selrivio;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The id field is assigned by the caller, not by a constructor; it tags claimed machines in
 * Contexto.donos, enters demand sets and staggers machine turns, so it must be set before the
 * first executar.
 */
public class TarefaCrafting {
    /**
     * Order-wide status codes kept in estado; terminou treats CONCLUIDA, FALHOU and CANCELADA as
     * final, and estadoGeral chooses among the rest while the order runs.
     */
    public static final int CRIANDO = 0;
    public static final int REDE_CHEIA = 1;
    public static final int CONCLUIDA = 2;
    public static final int FALHOU = 3;
    public static final int CANCELADA = 4;
    public static final int MAQUINAS = 5;
    public static final int SEM_MAQUINA = 6;
    public static final int RESERVANDO = 7;
    public static final int FALTANDO = 8;
    public static final int PAUSADA = 9;
    public static final int MAQUINA_OCUPADA = 10;

    /**
     * Per-step states kept in Etapa.estado; fecharEtapa, recolher and enviarMaquinas set them, and
     * juntarEstados ranks them when steps are merged for display.
     */
    public static final int ETAPA_ESPERA = 0;
    public static final int ETAPA_ANDANDO = 1;
    public static final int ETAPA_FEITA = 2;
    public static final int ETAPA_SEM_MAQUINA = 3;
    public static final int ETAPA_OCUPADA = 4;
    public static final int ETAPA_FALTA = 5;

    /**
     * Machine steps are collected and fed on only one game tick in five, chosen per order from its
     * id.
     */
    private static final int INTERVALO_MAQUINAS = 5;
    /**
     * Ticks the earliest unfinished step may go with no machine at all before the order fails;
     * 1200 ticks is one minute at the standard 20 ticks per second.
     */
    private static final int ESPERA_MAXIMA_SEM_MAQUINA = 1200;
    /**
     * Length in ticks of the per-machine throughput window used by MaqUso.contar.
     */
    private static final int JANELA_RITMO = 200;
    /**
     * Bounds on how many runs a held machine is kept queued with; see MaqUso.alvo.
     */
    private static final int BUFFER_MINIMO = 3;
    private static final int BUFFER_MAXIMO = 64;
    /**
     * Ticks a machine step must go without any send or output, after all runs are sent and its
     * machines released, before recolher adds extra runs or closes it.
     */
    private static final int GRACA_SAIDA = 100;

    public int id;
    /**
     * One-count copy of the requested item; target counting and delivery compare only its item,
     * not its components.
     */
    public final ItemStack alvo;
    public final int quantidadePedida;
    public final UUID dono;
    /**
     * Plan steps in execution order; index k matches etapas[k], and a step may only take bag items
     * that earlier unfinished steps do not still need (see Fonte.reservado).
     */
    private final List<PlanejadorCrafting.Passo> passos;
    private final Etapa[] etapas;
    /**
     * At least 1: the constructor clamps the plan total and carregar clamps the saved one.
     */
    public final long craftsTotais;
    /**
     * Counts instant runs as they happen and machine runs as recolher turns received units into
     * whole runs; sampled by anotarRitmo for the time estimate.
     */
    public long craftsFeitos = 0;
    /**
     * Stays RESERVANDO until the first executar has pulled the planned materials.
     */
    public int estado = RESERVANDO;
    public Component mensagem = Component.empty();
    /**
     * Raised by produziu for instant runs of the last step and by recolher for machine output of
     * the last step, in both cases only for items of the target's item.
     */
    public int produzidoDoAlvo = 0;
    /**
     * Units of the target already inserted into the network by entregarAlvo; it never exceeds
     * quantidadePedida.
     */
    private int entregue = 0;
    private boolean pausada = false;
    public boolean automatica = false;
    /**
     * Planned network materials still to pull into the bag; reservar drains them once and clears
     * the list.
     */
    private final List<ItemStack> aReservar = new ArrayList<>();
    private boolean reservado = false;
    /**
     * Second copy of the same planned materials that is never consumed, read by
     * somarMateriaisDaRede.
     */
    private final List<ItemStack> materiaisDaRede = new ArrayList<>();
    /**
     * Set only when loading data saved with V below 2; makes recolher claim any unowned machine
     * that still holds this recipe's items.
     */
    private boolean adotarMaquinas = false;
    /**
     * Items owned by the order: reserved materials, intermediates, machine outputs and container
     * remainders. adicionarNaBolsa merges equal stacks, and the stack objects themselves key
     * Fonte's reservation cache.
     */
    private final List<ItemStack> bolsa = new ArrayList<>();
    /**
     * Items waiting to enter the network after the order finishes or is abandoned; what the
     * network refuses stays here for the next try.
     */
    private final List<ItemStack> saidaPendente = new ArrayList<>();
    /**
     * True once every step is done; from then on executar only flushes saidaPendente and the order
     * reports holding no machines.
     */
    private boolean entregando = false;
    /**
     * Remembers, per ingredient, which item IndiceRede settled on, so later pulls keep using the
     * same variant; it lives across ticks, unlike Fonte.
     */
    private final Map<Ingredient, Item> preferencias = new HashMap<>();
    /**
     * Level from the latest executar, needed by categoria to resolve machine families.
     */
    @Nullable private Level nivel;

    /**
     * Pairs of {game tick, craftsFeitos}, at most nine, spaced at least 100 ticks apart, used by
     * segundosRestantes.
     */
    private final ArrayDeque<long[]> amostras = new ArrayDeque<>();

    /**
     * Progress of one plan step. Instant steps count runs in feitos; machine steps count runs sent
     * in enviados and output units in recebidos, with feitos derived from recebidos. extra holds
     * runs added when output fell short, and maquinas maps each claimed machine to its usage in
     * insertion order.
     */
    private static final class Etapa {
        int feitos;
        int enviados;
        int extra;
        long recebidos;
        long ultimaSaida;
        /**
         * Grows by INTERVALO_MAQUINAS per machine turn while no machine exists, only for the
         * earliest unfinished step, and resets to 0 as soon as one appears.
         */
        int ticksSemMaquina;
        int estado = ETAPA_ESPERA;
        /**
         * Item and count reported as missing for this step; empty when nothing is missing.
         */
        ItemStack falta = ItemStack.EMPTY;
        final Map<BlockPos, MaqUso> maquinas = new LinkedHashMap<>();
        @Nullable String categoria;
        /**
         * Machine warning shown only while the step sent nothing and holds no machine.
         */
        @Nullable Component aviso;
    }

    /**
     * Usage of one claimed machine: runs queued but not yet returned (pendentes), output units
     * short of a full run (restoUnidades), altar refusals (falhas) and a rolling count of finished
     * runs that decides how many runs stay queued.
     */
    private static final class MaqUso {
        int pendentes;
        long restoUnidades;
        int falhas;
        int feitosJanela;
        int janelaAnterior;
        long inicioJanela;
        long fluxoIdaEm = Long.MIN_VALUE;
        long fluxoVoltaEm = Long.MIN_VALUE;

        MaqUso(long agora) { inicioJanela = agora; }

        /**
         * Adds finished runs to the current window; once JANELA_RITMO ticks have passed since it
         * began, its count moves to janelaAnterior and a new window starts at agora. Only one past
         * window is kept, so after a long gap janelaAnterior still holds the last window that saw
         * work.
         */
        void contar(int ops, long agora) {
            if (agora - inicioJanela >= JANELA_RITMO) {
                janelaAnterior = feitosJanela;
                feitosJanela = 0;
                inicioJanela = agora;
            }
            feitosJanela += ops;
        }

        /**
         * Target queue depth: the better of the past and current window plus 2, clamped to 3..64.
         * Example: 10 runs last window and 4 so far gives 12; an idle machine gets 3.
         */
        int alvo() {
            return Math.min(BUFFER_MAXIMO,
                    Math.max(BUFFER_MINIMO, Math.max(janelaAnterior, feitosJanela) + 2));
        }
    }

    /**
     * Shared by all orders handled in one pass: a wall-clock deadline, a craft budget spent by
     * instant runs, the machine ownership map from position to order id, per-category sets of
     * order ids wanting machines, and the categories wanted by non-automatic orders.
     */
    public static final class Contexto {
        final long fimOrcamento;
        int craftsRestantes;
        final Map<BlockPos, Integer> donos;
        final Map<String, Set<Integer>> demanda;
        final Set<String> deJogadores;

        public Contexto(long nanos, int crafts, Map<BlockPos, Integer> donos,
                        Map<String, Set<Integer>> demanda, Set<String> deJogadores) {
            // The deadline runs from construction, so it counts all time spent until the orders
            // using this context finish.
            this.fimOrcamento = System.nanoTime() + nanos;
            this.craftsRestantes = crafts;
            this.donos = donos;
            this.demanda = demanda;
            this.deJogadores = deJogadores;
        }

        /**
         * Either limit stops instant crafting; machine collection and sending do not consult it.
         */
        boolean semOrcamento() {
            return craftsRestantes <= 0 || System.nanoTime() > fimOrcamento;
        }
    }

    /**
     * Copies the target with count 1 and the plan's step list, and keeps two copies of the planned
     * network materials: one for reservar to consume, one kept for reporting.
     */
    public TarefaCrafting(ItemStack alvo, int quantidade, UUID dono, PlanejadorCrafting.Resultado plano) {
        this.alvo = alvo.copy();
        this.alvo.setCount(1);
        this.quantidadePedida = quantidade;
        this.dono = dono;
        this.passos = new ArrayList<>(plano.passos);
        this.etapas = novasEtapas(passos.size());
        this.craftsTotais = Math.max(1, plano.craftsTotais);
        for (ItemStack s : plano.usaDaRede) if (!s.isEmpty()) aReservar.add(s.copy());
        for (ItemStack s : plano.usaDaRede) if (!s.isEmpty()) materiaisDaRede.add(s.copy());
    }

    /**
     * Merges the planned network materials into destino, growing a stack with the same item and
     * components or appending a copy; the sum is done in long and capped at Integer.MAX_VALUE.
     */
    public void somarMateriaisDaRede(List<ItemStack> destino) {
        for (ItemStack s : materiaisDaRede) {
            boolean junto = false;
            for (ItemStack d : destino) {
                if (ItemStack.isSameItemSameComponents(d, s)) {
                    d.setCount((int) Math.min(Integer.MAX_VALUE, (long) d.getCount() + s.getCount()));
                    junto = true;
                    break;
                }
            }
            if (!junto) destino.add(s.copy());
        }
    }

    /**
     * Used only by carregar: takes target and step list as given, without copying, and leaves all
     * item lists empty for the caller to fill.
     */
    private TarefaCrafting(ItemStack alvo, int quantidade, UUID dono,
                           List<PlanejadorCrafting.Passo> passos, long total) {
        this.alvo = alvo;
        this.quantidadePedida = quantidade;
        this.dono = dono;
        this.passos = passos;
        this.etapas = novasEtapas(passos.size());
        this.craftsTotais = total;
    }

    private static Etapa[] novasEtapas(int n) {
        Etapa[] e = new Etapa[n];
        for (int i = 0; i < n; i++) e[i] = new Etapa();
        return e;
    }

    public boolean terminou() {
        return estado == CONCLUIDA || estado == FALHOU || estado == CANCELADA;
    }

    public boolean pausada() { return pausada; }

    /**
     * Pausing stops new crafting and sends, but executar keeps collecting machine output. The
     * shown status is not touched once the order is finished or delivering.
     */
    public void alternarPausa() {
        pausada = !pausada;
        if (!terminou() && !entregando) estado = pausada ? PAUSADA : estadoGeral();
    }

    /**
     * One entry per step: feitos/vezes, runs sent, step state and machines held, then the bag
     * contents.
     */
    public String depurar() {
        StringBuilder sb = new StringBuilder("etapas:");
        for (int i = 0; i < etapas.length; i++) {
            Etapa e = etapas[i];
            sb.append(' ').append(i).append('=').append(e.feitos).append('/').append(passos.get(i).vezes)
                    .append("(env ").append(e.enviados).append(", est ").append(e.estado).append(", maq ")
                    .append(e.maquinas.size()).append(')');
        }
        return sb.append(" bolsa=").append(bolsa).toString();
    }

    /**
     * Returns an empty set while delivering, whatever the steps still record.
     */
    public Set<BlockPos> maquinasEmUso() {
        if (entregando) return Set.of();
        Set<BlockPos> s = new HashSet<>();
        for (Etapa e : etapas) s.addAll(e.maquinas.keySet());
        return s;
    }

    public boolean usaMaquina(BlockPos pos) {
        if (entregando) return false;
        for (Etapa e : etapas) if (e.maquinas.containsKey(pos)) return true;
        return false;
    }

    /**
     * Machine icon of the first machine step currently running, or an empty stack when none runs
     * or the order is delivering.
     */
    public ItemStack maquinaAtual() {
        if (entregando) return ItemStack.EMPTY;
        for (int k = 0; k < etapas.length; k++) {
            ReceitaRede r = passos.get(k).receita;
            if (!r.instantanea() && etapas[k].estado == ETAPA_ANDANDO) return r.iconeMaquina();
        }
        return ItemStack.EMPTY;
    }

    /**
     * One tick of work, returning whether anything visible changed. In delivery mode it only
     * flushes pending output. Otherwise it reserves materials once, samples progress, collects
     * from machine steps on machine turns and, unless paused, crafts instant steps within the
     * budget and feeds machine steps on machine turns. It then hands finished targets to the
     * network and, when every step is done, switches to delivery and runs it at once. A failing
     * step returns everything and ends the order.
     */
    public boolean executar(ObservadorAstraBlockEntity obs, Contexto ctx) {
        Level level = obs.getLevel();
        if (level == null || terminou()) return false;
        nivel = level;

        if (entregando) {
            if (despejarPendentes(obs)) {
                estado = CONCLUIDA;
                mensagem = Component.translatable("selrivio.tarefa.concluido",
                        produzidoDoAlvo, alvo.getHoverName());
                return true;
            }
            // While the network refuses leftovers, the switch to REDE_CHEIA is reported once and
            // later ticks return false.
            if (estado != REDE_CHEIA) { estado = REDE_CHEIA; return true; }
            return false;
        }

        boolean mudou = false;
        // Reservation happens on the first call even while paused.
        if (!reservado) { reservar(obs); mudou = true; }

        long agora = level.getGameTime();
        anotarRitmo(agora);
        // Spreads orders across the five-tick cycle: with id 3, tick 102 gives (102 + 3) mod 5 =
        // 0, so this order handles machines on ticks 102, 107 and so on; floorMod keeps the result
        // non-negative.
        boolean vezDasMaquinas = Math.floorMod(agora + id, INTERVALO_MAQUINAS) == 0;
        // One Fonte per call, so its network index and caches never outlive this tick.
        Fonte fonte = new Fonte(obs);

        // Collection runs even while paused, so machines already loaded keep being emptied.
        if (vezDasMaquinas) {
            for (int k = 0; k < etapas.length; k++) {
                if (passos.get(k).receita.instantanea() || etapas[k].estado == ETAPA_FEITA) continue;
                mudou |= recolher(obs, k, ctx, agora);
            }
        }

        if (!pausada) {
            // Instant steps run in plan order, so output an earlier step just made is already in
            // the bag when a later step looks for it in the same tick.
            for (int k = 0; k < etapas.length && !ctx.semOrcamento(); k++) {
                if (!passos.get(k).receita.instantanea() || etapas[k].estado == ETAPA_FEITA) continue;
                int r = fazerInstantaneas(level, k, fonte, ctx);
                // A negative result is RECUSOU when the recipe rejected the items taken, or -1
                // when the step's recipe is of a kind this loop cannot craft; both abort the whole
                // order.
                if (r < 0) {
                    estado = FALHOU;
                    mensagem = r == RECUSOU
                            ? Component.translatable("selrivio.tarefa.receita_recusou",
                            passos.get(k).receita.saida().getHoverName())
                            : Component.translatable("selrivio.tarefa.receita_sumiu");
                    devolverTudo(obs, ctx);
                    return true;
                }
                mudou |= r > 0;
            }
            if (vezDasMaquinas) {
                // Only the earliest unfinished step counts time without machines, so later steps
                // waiting behind it cannot time the order out.
                int primeira = primeiraPorFazer();
                for (int k = 0; k < etapas.length; k++) {
                    if (passos.get(k).receita.instantanea() || etapas[k].estado == ETAPA_FEITA) continue;
                    mudou |= enviarMaquinas(obs, k, k == primeira, fonte, ctx, agora);
                    Etapa e = etapas[k];
                    if (e.ticksSemMaquina >= ESPERA_MAXIMA_SEM_MAQUINA && e.maquinas.isEmpty()) {
                        estado = FALHOU;
                        mensagem = Component.translatable("selrivio.tarefa.sem_maquina_desistiu",
                                passos.get(k).receita.saida().getHoverName());
                        devolverTudo(obs, ctx);
                        return true;
                    }
                }
            }
        }

        // Target items go to the network as soon as they exist, before the order ends, up to the
        // requested amount.
        mudou |= entregarAlvo(obs);

        // On completion machines are released, the bag becomes pending output and the nested call
        // runs the delivery branch at once.
        if (todasFeitas()) {
            libertarMaquinas(ctx);
            saidaPendente.addAll(bolsa);
            bolsa.clear();
            entregando = true;
            executar(obs, ctx);
            return true;
        }

        int novo = estadoGeral();
        if (novo != estado) { estado = novo; mudou = true; }
        return mudou;
    }

    private boolean todasFeitas() {
        for (Etapa e : etapas) if (e.estado != ETAPA_FEITA) return false;
        return true;
    }

    /**
     * -1 when every step is done.
     */
    private int primeiraPorFazer() {
        for (int k = 0; k < etapas.length; k++) if (etapas[k].estado != ETAPA_FEITA) return k;
        return -1;
    }

    /**
     * Summarises the unfinished steps by a fixed priority: any missing item gives FALTANDO, then a
     * running machine step MAQUINAS, a running instant step CRIANDO, then SEM_MAQUINA and
     * MAQUINA_OCUPADA; steps that only wait fall through to MAQUINAS.
     */
    private int estadoGeral() {
        if (!reservado) return RESERVANDO;
        if (pausada) return PAUSADA;
        boolean falta = false, maquinaAndando = false, mesa = false, ocupada = false, semMaquina = false;
        for (int k = 0; k < etapas.length; k++) {
            Etapa e = etapas[k];
            if (e.estado == ETAPA_FEITA) continue;
            if (!e.falta.isEmpty()) falta = true;
            switch (e.estado) {
                case ETAPA_ANDANDO -> {
                    if (passos.get(k).receita.instantanea()) mesa = true;
                    else maquinaAndando = true;
                }
                case ETAPA_SEM_MAQUINA -> semMaquina = true;
                case ETAPA_OCUPADA -> ocupada = true;
                default -> {
                }
            }
        }
        if (falta) return FALTANDO;
        if (maquinaAndando) return MAQUINAS;
        if (mesa) return CRIANDO;
        if (semMaquina) return SEM_MAQUINA;
        if (ocupada) return MAQUINA_OCUPADA;
        return MAQUINAS;
    }

    /**
     * Pulls each planned material from the network into the bag. Network slots are indexed by
     * item, then each wanted stack drains slots holding the same item and components until its
     * count is met. Whatever the network lacks is not reserved here and is taken later on demand;
     * aReservar is cleared either way.
     */
    private void reservar(ObservadorAstraBlockEntity obs) {
        // Set first, so an empty plan or a short network still never triggers a second pass.
        reservado = true;
        if (aReservar.isEmpty()) return;
        InventarioRede rede = obs.getInventarioDaRede();
        Map<Item, List<Integer>> porItem = new HashMap<>();
        for (int i = 0; i < rede.getSlots(); i++) {
            ItemStack s = rede.getStackInSlot(i);
            if (!s.isEmpty()) porItem.computeIfAbsent(s.getItem(), x -> new ArrayList<>()).add(i);
        }
        for (ItemStack quer : aReservar) {
            List<Integer> slots = porItem.get(quer.getItem());
            if (slots == null) continue;
            int falta = quer.getCount();
            for (int slot : slots) {
                while (falta > 0) {
                    ItemStack noSlot = rede.getStackInSlot(slot);
                    if (noSlot.isEmpty() || !ItemStack.isSameItemSameComponents(noSlot, quer)) break;
                    // Asks for the lesser of what is still wanted and what the slot shows, and
                    // re-reads the slot on the next pass in case one extract returned less than
                    // the slot holds.
                    ItemStack t = rede.extractItem(slot, Math.min(falta,
                            Math.max(1, noSlot.getCount())), false);
                    if (t.isEmpty()) break;
                    falta -= t.getCount();
                    adicionarNaBolsa(t);
                }
                if (falta <= 0) break;
            }
        }
        aReservar.clear();
    }

    /**
     * Per-tick helper deciding where an ingredient may come from: a lazily built network index, a
     * cache of how much of each bag stack earlier steps still need, and a cache of whether another
     * unfinished step produces an ingredient.
     */
    private final class Fonte {
        final ObservadorAstraBlockEntity obs;
        @Nullable IndiceRede idx;
        final Map<Ingredient, Boolean> ninguemFaz = new IdentityHashMap<>();
        int etapaDaReserva = -1;
        final Map<ItemStack, Long> reserva = new IdentityHashMap<>();

        Fonte(ObservadorAstraBlockEntity obs) { this.obs = obs; }

        IndiceRede rede() {
            if (idx == null) idx = new IndiceRede(obs.getInventarioDaRede(), preferencias);
            return idx;
        }

        /**
         * How much of bag stack s the unfinished steps before k still need: remaining runs times
         * the per-run amount for each matching consumed entry, or the amount once for a
         * non-consumed entry. Remaining runs are vezes minus feitos for instant steps and minus
         * enviados for machine steps. Example: step 0 has 4 runs left consuming 2 planks each, so
         * 8 are held back and a stack of 10 leaves 2 for step 1. The cache is keyed by stack
         * identity and reset when k changes.
         */
        long reservado(int k, ItemStack s) {
            if (etapaDaReserva != k) {
                reserva.clear();
                etapaDaReserva = k;
            }
            Long r = reserva.get(s);
            if (r != null) return r;
            long total = 0;
            for (int j = 0; j < k; j++) {
                Etapa e = etapas[j];
                if (e.estado == ETAPA_FEITA) continue;
                PlanejadorCrafting.Passo p = passos.get(j);
                long restantes = p.vezes - (p.receita.instantanea() ? e.feitos : e.enviados);
                if (restantes <= 0) continue;
                for (ReceitaRede.Entrada en : p.receita.entradas()) {
                    if (en.ingrediente().isEmpty() || !en.ingrediente().test(s)) continue;
                    total += en.uso() == ReceitaRede.Uso.CONSOME
                            ? restantes * Math.max(1, en.quantidade())
                            : Math.max(1, en.quantidade());
                }
            }
            reserva.put(s, total);
            return total;
        }

        /**
         * Forces the next reservado call to recompute.
         */
        void esquecerReserva() { etapaDaReserva = -1; }

        /**
         * True when no other unfinished step lists an item matching ing as its output or an extra
         * output, leaving the network as the only source. Cached per ingredient instance, and
         * cleared after an instant step makes something.
         */
        boolean ninguemFaz(int k, Ingredient ing) {
            Boolean m = ninguemFaz.get(ing);
            if (m != null) return m;
            boolean r = true;
            for (int j = 0; j < etapas.length && r; j++) {
                if (j == k || etapas[j].estado == ETAPA_FEITA) continue;
                ReceitaRede rec = passos.get(j).receita;
                if (ing.test(rec.saida())) { r = false; break; }
                for (ItemStack ex : rec.extras()) if (!ex.isEmpty() && ing.test(ex)) { r = false; break; }
            }
            ninguemFaz.put(ing, r);
            return r;
        }
    }

    /**
     * Why the latest attempt to take an item failed, read by fecharEtapa: ESPERA means another
     * step will make it, FALTA means the network has none. ESPERA never overwrites FALTA.
     */
    private static final int BLOQ_NADA = 0;
    private static final int BLOQ_ESPERA = 1;
    private static final int BLOQ_FALTA = 2;
    private int bloqueio = BLOQ_NADA;
    private ItemStack bloqueioItem = ItemStack.EMPTY;
    /**
     * Warning left by the latest send attempt; enviarMaquinas copies it to the step and then
     * clears it.
     */
    @Nullable private Component avisoMaquina;
    static final int RECUSOU = -2;

    /**
     * Takes one item for step k: first from the bag within what earlier steps leave free, then, if
     * no other unfinished step makes it, from the network. When another step makes it the attempt
     * just waits instead of draining network stock; when the network has none, the first listed
     * variant is recorded as missing.
     */
    private ItemStack tirarPara(int k, Ingredient ing, Fonte f) {
        ItemStack s = tirarDaBolsaPara(k, ing, f);
        if (!s.isEmpty()) return s;
        if (!f.ninguemFaz(k, ing)) {
            if (bloqueio == BLOQ_NADA) bloqueio = BLOQ_ESPERA;
            return ItemStack.EMPTY;
        }
        s = f.rede().extrairUm(ing);
        if (s.isEmpty()) {
            bloqueio = BLOQ_FALTA;
            ItemStack[] ex = ing.getItems();
            bloqueioItem = ex.length > 0 ? ex[0].copyWithCount(1) : ItemStack.EMPTY;
        }
        return s;
    }

    /**
     * Like tirarPara, but the item must have the same item and components as modelo so it stacks
     * with a furnace's input. A network miss here records no missing item.
     */
    private ItemStack tirarIgualPara(int k, ItemStack modelo, Ingredient ing, Fonte f) {
        for (int i = 0; i < bolsa.size(); i++) {
            ItemStack s = bolsa.get(i);
            if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, modelo)) continue;
            if (s.getCount() - f.reservado(k, s) <= 0) continue;
            ItemStack um = s.copyWithCount(1);
            s.shrink(1);
            if (s.isEmpty()) bolsa.remove(i);
            return um;
        }
        if (!f.ninguemFaz(k, ing)) {
            if (bloqueio == BLOQ_NADA) bloqueio = BLOQ_ESPERA;
            return ItemStack.EMPTY;
        }
        return f.rede().extrairIgual(modelo);
    }

    /**
     * Picks a free bag stack matching ing; while matches are damageable it keeps scanning and
     * prefers the most worn one, and it stops at the first non-damageable match. One item is split
     * off and an emptied stack leaves the bag.
     */
    private ItemStack tirarDaBolsaPara(int k, Ingredient ing, Fonte f) {
        int escolhido = -1;
        for (int i = 0; i < bolsa.size(); i++) {
            ItemStack s = bolsa.get(i);
            if (s.isEmpty() || !ing.test(s)) continue;
            if (s.getCount() - f.reservado(k, s) <= 0) continue;
            if (escolhido < 0) escolhido = i;
            if (!s.isDamageableItem()) break;
            if (s.getDamageValue() > bolsa.get(escolhido).getDamageValue()) escolhido = i;
        }
        if (escolhido < 0) return ItemStack.EMPTY;
        ItemStack s = bolsa.get(escolhido);
        ItemStack um = s.copyWithCount(1);
        s.shrink(1);
        if (s.isEmpty()) bolsa.remove(escolhido);
        return um;
    }

    /**
     * Turns this attempt's outcome into the step's missing item and state, then clears the block
     * reason. A step still holding machines stays ANDANDO even when blocked; with no progress and
     * no block the state is left unchanged.
     */
    private void fecharEtapa(int k, boolean andou) {
        Etapa e = etapas[k];
        if (bloqueio == BLOQ_FALTA) {
            ItemStack falta = bloqueioItem.copy();
            // Missing count is the remaining runs times the per-run amount of the first entry
            // accepting the item. Example: 5 runs left and an entry consuming 3 reports 15; a
            // non-consumed entry reports 5. The count is clamped to 1..Integer.MAX_VALUE.
            long precisa = passos.get(k).vezes - (passos.get(k).receita.instantanea() ? e.feitos : e.enviados);
            for (ReceitaRede.Entrada en : passos.get(k).receita.entradas()) {
                if (!falta.isEmpty() && en.ingrediente().test(falta)) {
                    precisa *= en.uso() == ReceitaRede.Uso.CONSOME ? Math.max(1, en.quantidade()) : 1L;
                    break;
                }
            }
            if (!falta.isEmpty())
                falta.setCount((int) Math.max(1, Math.min(Integer.MAX_VALUE, precisa)));
            e.falta = falta;
        } else if (andou || bloqueio == BLOQ_ESPERA) {
            e.falta = ItemStack.EMPTY;
        }
        if (andou) e.estado = ETAPA_ANDANDO;
        else if (bloqueio == BLOQ_FALTA) e.estado = e.maquinas.isEmpty() ? ETAPA_FALTA : ETAPA_ANDANDO;
        else if (bloqueio == BLOQ_ESPERA) e.estado = e.maquinas.isEmpty() ? ETAPA_ESPERA : ETAPA_ANDANDO;
        bloqueio = BLOQ_NADA;
        bloqueioItem = ItemStack.EMPTY;
    }

    /**
     * Runs an instant step one craft at a time while runs remain and the budget lasts. Each
     * success counts toward the step, the order and the shared budget; a missing input stops the
     * loop with the bag restored. Returns 1 if anything was made, 0 if not, RECUSOU if the recipe
     * rejected its inputs and -1 for a recipe kind it cannot run.
     */
    private int fazerInstantaneas(Level level, int k, Fonte f, Contexto ctx) {
        Etapa e = etapas[k];
        PlanejadorCrafting.Passo p = passos.get(k);
        boolean fez = false;
        bloqueio = BLOQ_NADA;
        while (e.feitos < p.vezes && !ctx.semOrcamento()) {
            int r;
            if (p.receita instanceof ReceitaRede.Crafting c) {
                r = craftarUmaVez(level, k, c.holder.value(), f);
            } else if (p.receita instanceof ReceitaRede.Corte corte) {
                r = cortarUmaVez(level, k, corte, f);
            } else {
                return -1;
            }
            if (r == RECUSOU) return RECUSOU;
            if (r == 0) break;
            e.feitos++;
            craftsFeitos++;
            ctx.craftsRestantes--;
            fez = true;
        }
        if (e.feitos >= p.vezes) {
            e.estado = ETAPA_FEITA;
            e.falta = ItemStack.EMPTY;
            bloqueio = BLOQ_NADA;
        } else {
            fecharEtapa(k, fez);
        }
        // New output may now serve ingredients thought to have no other source, so that cache is
        // dropped.
        if (fez) f.ninguemFaz.clear();
        return fez ? 1 : 0;
    }

    /**
     * Single-input recipe: takes one item for its first entry, assembles the result into the bag,
     * and returns 0 if the input could not be taken.
     */
    private int cortarUmaVez(Level level, int k, ReceitaRede.Corte corte, Fonte f) {
        Ingredient ing = corte.entradas().get(0).ingrediente();
        ItemStack tirado = tirarPara(k, ing, f);
        if (tirado.isEmpty()) return 0;
        ItemStack resultado = corte.holder.value().assemble(new SingleRecipeInput(tirado), level.registryAccess());
        produziu(k, resultado);
        adicionarNaBolsa(resultado);
        return 1;
    }

    /**
     * Takes one item for each non-empty ingredient, stored at its ingredient index for arrumar. If
     * any is missing, everything taken returns to the bag and 0 is returned; if no grid layout
     * matches or the result is empty, the items also return and RECUSOU is returned. On success
     * the result and any container remainders enter the bag.
     */
    private int craftarUmaVez(Level level, int k, CraftingRecipe receita, Fonte f) {
        NonNullList<Ingredient> ingredientes = receita.getIngredients();
        ItemStack[] porIndice = new ItemStack[ingredientes.size()];
        List<ItemStack> tirados = new ArrayList<>();
        for (int i = 0; i < ingredientes.size(); i++) {
            Ingredient ing = ingredientes.get(i);
            if (ing.isEmpty()) continue;
            ItemStack tirado = tirarPara(k, ing, f);
            if (tirado.isEmpty()) {
                for (ItemStack t : tirados) adicionarNaBolsa(t);
                return 0;
            }
            tirados.add(tirado);
            porIndice[i] = tirado;
        }
        CraftingInput entrada = arrumar(receita, porIndice, level);
        ItemStack resultado = entrada == null ? ItemStack.EMPTY : receita.assemble(entrada, level.registryAccess());
        if (resultado.isEmpty()) {
            for (ItemStack t : tirados) adicionarNaBolsa(t);
            return RECUSOU;
        }
        NonNullList<ItemStack> restos = receita.getRemainingItems(entrada);
        produziu(k, resultado);
        adicionarNaBolsa(resultado);
        for (ItemStack resto : restos) if (!resto.isEmpty()) adicionarNaBolsa(resto.copy());
        if (!restos.isEmpty()) f.esquecerReserva();
        return 1;
    }

    /**
     * Places the items on a 3x3 grid and returns the first layout the recipe accepts, or null. It
     * tries the shaped width clamped to 1..3 first, then widths 3, 1 and 2. Index i goes to row
     * i/width, column i%width: with width 2, index 3 lands at row 1, column 1, grid slot 4. A
     * layout past slot 8 is skipped, and an exception from matches counts as a mismatch.
     */
    static CraftingInput arrumar(CraftingRecipe receita, ItemStack[] porIndice, Level level) {
        List<Integer> larguras = new ArrayList<>();
        if (receita instanceof ShapedRecipe forma)
            larguras.add(Math.max(1, Math.min(3, forma.getWidth())));
        for (int l : new int[]{3, 1, 2}) if (!larguras.contains(l)) larguras.add(l);

        for (int largura : larguras) {
            List<ItemStack> grelha = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
            boolean cabe = true;
            for (int i = 0; i < porIndice.length && cabe; i++) {
                if (porIndice[i] == null) continue;
                int pos = (i / largura) * 3 + i % largura;
                if (pos >= 9) cabe = false;
                else grelha.set(pos, porIndice[i]);
            }
            if (!cabe) continue;
            // ofPositioned also yields the grid offset; only the trimmed input is kept.
            CraftingInput entrada = CraftingInput.ofPositioned(3, 3, grelha).input();
            try {
                if (receita.matches(entrada, level)) return entrada;
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    /**
     * Only the last step can produce the target, and only stacks of the target's item count.
     */
    private void produziu(int k, ItemStack resultado) {
        if (k == passos.size() - 1 && resultado.getItem() == alvo.getItem()) {
            produzidoDoAlvo += resultado.getCount();
        }
    }

    /**
     * Key grouping steps that compete for the same kind of machine across orders: furnace steps by
     * recipe type, learned steps by machine family, pattern steps by interface position plus
     * family, any other by the recipe key. Cached on the step, and it uses the level from the
     * latest executar.
     */
    private String categoria(int k) {
        Etapa e = etapas[k];
        if (e.categoria == null) {
            ReceitaRede r = passos.get(k).receita;
            if (r instanceof ReceitaRede.Cozimento coz)
                e.categoria = "forno:" + BuiltInRegistries.RECIPE_TYPE.getKey(coz.tipoReceita());
            else if (r instanceof ReceitaRede.Aprendida apr)
                e.categoria = "jei:" + FamiliaMaquina.de(nivel, apr.padrao.maquina);
            else if (r instanceof ReceitaRede.Padrao pad)
                e.categoria = "padrao:" + pad.interfacePos.asLong() + ":"
                        + FamiliaMaquina.de(nivel, pad.padrao.maquina);
            else e.categoria = r.chave();
        }
        return e.categoria;
    }

    /**
     * Adds this order's id to the demand set of each machine step's category while that step has
     * runs left to send and is running or waiting on busy machines; non-automatic orders also flag
     * the category, which makes automatic orders yield it in enviarMaquinas. Nothing is registered
     * while paused, delivering, unreserved or finished.
     */
    public void registarDemanda(Map<String, Set<Integer>> demanda, Set<String> deJogadores) {
        if (pausada || entregando || !reservado || terminou()) return;
        for (int k = 0; k < etapas.length; k++) {
            Etapa e = etapas[k];
            if (passos.get(k).receita.instantanea() || e.estado == ETAPA_FEITA) continue;
            if (e.enviados >= passos.get(k).vezes + e.extra) continue;
            if (e.estado != ETAPA_ANDANDO && e.estado != ETAPA_OCUPADA) continue;
            demanda.computeIfAbsent(categoria(k), x -> new HashSet<>()).add(id);
            if (!automatica) deJogadores.add(categoria(k));
        }
    }

    /**
     * Machines this order holds across all of its steps sharing the category, compared with the
     * fair quota.
     */
    private int minhasNaCategoria(String cat) {
        int n = 0;
        for (int k = 0; k < etapas.length; k++)
            if (!etapas[k].maquinas.isEmpty() && cat.equals(categoria(k))) n += etapas[k].maquinas.size();
        return n;
    }

    /**
     * Collects output from every claimed machine of step k, turns units into finished runs,
     * releases machines no longer holding anything of the recipe and decides when the step is
     * done. Returns whether anything moved.
     */
    private boolean recolher(ObservadorAstraBlockEntity obs, int k, Contexto ctx, long agora) {
        Level level = obs.getLevel();
        Etapa e = etapas[k];
        PlanejadorCrafting.Passo p = passos.get(k);
        ReceitaRede receita = p.receita;
        int rendimento = Math.max(1, receita.saida().getCount());
        long precisa = (long) p.vezes * rendimento;
        boolean mexeu = false;

        // Only for data with V below 2: claims unowned machines still holding this recipe's items
        // so the work left in them is picked up.
        if (adotarMaquinas) {
            for (ObservadorAstraBlockEntity.MaquinaRede m : obs.todasAsMaquinasPara(receita)) {
                BlockPos pos = m.maquina().pos();
                if (ctx.donos.containsKey(pos)) continue;
                if (!temCoisasDaReceita(obs, pos, receita)) continue;
                e.maquinas.put(pos, new MaqUso(agora));
                ctx.donos.put(pos, id);
            }
        }

        Iterator<Map.Entry<BlockPos, MaqUso>> it = e.maquinas.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, MaqUso> en = it.next();
            BlockPos pos = en.getKey();
            MaqUso u = en.getValue();
            // An unloaded machine stays claimed but is not touched.
            if (!level.isLoaded(pos)) continue;
            long unidades = receita instanceof ReceitaRede.Cozimento
                    ? recolherForno(level, pos, receita)
                    : recolherMaquina(obs, pos, receita);
            if (!(receita instanceof ReceitaRede.Cozimento))
                verificarAltar(level, pos, receita, e, u, unidades);
            if (unidades > 0) {
                mexeu = true;
                e.recebidos += unidades;
                e.ultimaSaida = agora;
                u.restoUnidades += unidades;
                // Units become runs per machine, carrying the remainder: yield 4 and 10 units
                // gives 2 runs and keeps 2 units, and pendentes drops by 2.
                int ops = (int) (u.restoUnidades / rendimento);
                u.restoUnidades -= (long) ops * rendimento;
                u.pendentes = Math.max(0, u.pendentes - ops);
                u.contar(ops, agora);
                if (k == passos.size() - 1 && receita.saida().getItem() == alvo.getItem())
                    produzidoDoAlvo += (int) unidades;
                // The flow effect from machine back to interface goes out at most once per 30
                // ticks per machine.
                if (agora - u.fluxoVoltaEm >= 30L) {
                    u.fluxoVoltaEm = agora;
                    ObservadorAstraBlockEntity.MaquinaRede mr = obs.maquinasUnicas().get(pos);
                    if (mr != null) FluxoArcanoPacket.enviar(level, pos, origemDoFluxo(mr), 1);
                }
            }
            // A machine holding nothing of the recipe has emptied its queue and is released;
            // ownership is removed only if this order holds it.
            if (!temCoisasDaReceita(obs, pos, receita)) {
                it.remove();
                if (Objects.equals(ctx.donos.get(pos), id)) ctx.donos.remove(pos);
            }
        }

        int antes = e.feitos;
        // feitos follows recebidos but never passes vezes, and craftsFeitos receives only the
        // difference.
        e.feitos = (int) Math.min(p.vezes, e.recebidos / rendimento);
        craftsFeitos += e.feitos - antes;

        // Everything sent, no machine held and no send or output for GRACA_SAIDA ticks.
        boolean tudoSaiu = e.enviados >= p.vezes + e.extra
                && e.maquinas.isEmpty() && agora - e.ultimaSaida >= GRACA_SAIDA;
        // A step still short gets extra runs covering the gap, rounded up to whole runs: vezes 8,
        // yield 1 and 6 received adds 2. Once the extras would exceed vezes none are added and the
        // step closes as it is.
        if (tudoSaiu && e.recebidos < precisa) {
            int mais = (int) ((precisa - e.recebidos + rendimento - 1) / rendimento);
            if (mais > 0 && e.extra + mais <= p.vezes) {
                e.extra += mais;
                e.ultimaSaida = agora;
                tudoSaiu = false;
            }
        }

        // The step ends when every expected unit arrived or nothing more can come; remaining runs
        // are credited and its machines released.
        if (e.recebidos >= precisa || tudoSaiu) {
            craftsFeitos += p.vezes - e.feitos;
            e.feitos = p.vezes;
            e.estado = ETAPA_FEITA;
            e.falta = ItemStack.EMPTY;
            for (BlockPos pos : e.maquinas.keySet())
                if (Objects.equals(ctx.donos.get(pos), id)) ctx.donos.remove(pos);
            e.maquinas.clear();
            mexeu = true;
        }
        return mexeu;
    }

    /**
     * Whether a machine still holds something of the recipe. A furnace counts if its input matches
     * the ingredient or an output slot has the result item. Other machines without an access
     * object count as busy while loaded with a block entity; one without item access counts as
     * empty; otherwise any input or expected output inside counts.
     */
    private static boolean temCoisasDaReceita(ObservadorAstraBlockEntity obs, BlockPos pos, ReceitaRede receita) {
        Level level = obs.getLevel();
        if (level == null) return false;
        if (receita instanceof ReceitaRede.Cozimento coz) {
            Fornalha f = Fornalha.em(level, pos);
            if (f == null) return false;
            ItemStack ent = f.entrada();
            if (!ent.isEmpty() && coz.ingrediente().test(ent)) return true;
            for (int i = 0; i < f.quantasSaidas(); i++)
                if (ItemStack.isSameItem(f.saida(i), receita.saida())) return true;
            return false;
        }
        AcessoMaquina a = acessoDe(obs, pos);
        if (a == null) return level.isLoaded(pos) && level.getBlockEntity(pos) != null;
        if (!a.temItens()) return false;
        List<ItemStack> saidas = receita.saidasParaRecolher();
        for (ItemStack s : a.conteudo()) {
            if (eEntrada(s, receita) || eSaida(s, saidas)) return true;
        }
        return false;
    }

    /**
     * Item access for a machine: through its interface when the observer knows it, otherwise
     * looked up directly at a loaded position with a block entity; null when neither applies.
     */
    @Nullable
    private static AcessoMaquina acessoDe(ObservadorAstraBlockEntity obs, BlockPos pos) {
        ObservadorAstraBlockEntity.MaquinaRede mr = obs.maquinasUnicas().get(pos);
        if (mr != null) return mr.iface().acesso(mr.maquina());
        Level level = obs.getLevel();
        if (level == null || !level.isLoaded(pos) || level.getBlockEntity(pos) == null) return null;
        return AcessoMaquina.de(level, pos, null);
    }

    /**
     * Feeds machine step k. It keeps the machines free to use, computes this order's fair share of
     * the category, may pull back queued work from machines over that share and sizes each queue,
     * then sends furnace items in bulk or pattern runs one at a time in round robin. Finally it
     * sets the step's missing item, warning and state, returning whether anything was sent.
     */
    private boolean enviarMaquinas(ObservadorAstraBlockEntity obs, int k, boolean primeira,
                                   Fonte f, Contexto ctx, long agora) {
        Level level = obs.getLevel();
        Etapa e = etapas[k];
        PlanejadorCrafting.Passo p = passos.get(k);
        ReceitaRede receita = p.receita;
        bloqueio = BLOQ_NADA;

        List<ObservadorAstraBlockEntity.MaquinaRede> todas = obs.todasAsMaquinasPara(receita);
        // With no machine at all the step waits; only the earliest unfinished step adds the five
        // ticks since the last machine turn to its give-up counter.
        if (todas.isEmpty() && e.maquinas.isEmpty()) {
            e.estado = ETAPA_SEM_MAQUINA;
            if (primeira) e.ticksSemMaquina += INTERVALO_MAQUINAS;
            return false;
        }
        e.ticksSemMaquina = 0;

        List<ObservadorAstraBlockEntity.MaquinaRede> usaveis = new ArrayList<>();
        for (ObservadorAstraBlockEntity.MaquinaRede m : todas) {
            BlockPos pos = m.maquina().pos();
            Integer dono = ctx.donos.get(pos);
            // Skips machines owned by another order and machines this order holds for a different
            // step.
            if (dono != null && (dono != id || !e.maquinas.containsKey(pos))) continue;
            usaveis.add(m);
        }

        String cat = categoria(k);
        Set<Integer> querem = ctx.demanda.getOrDefault(cat, Set.of());
        // This order counts as interested even before it registered demand, and the quota is
        // ceil(machines / interested): 5 furnaces and 2 orders give 3. An automatic order yields
        // the whole category, quota 0, while players want it.
        int interessados = Math.max(1, querem.size() + (querem.contains(id) ? 0 : 1));
        boolean cede = automatica && ctx.deJogadores.contains(cat);
        int quota = cede ? 0 : Math.max(1, (todas.size() + interessados - 1) / interessados);
        int minhas = minhasNaCategoria(cat);
        int podeTomar = Math.max(0, quota - minhas);
        Set<BlockPos> parar = new HashSet<>();
        // Over the quota, the machines of this step with the fewest queued runs are chosen to stop
        // receiving, as many as the excess.
        if (minhas > quota) {
            List<Map.Entry<BlockPos, MaqUso>> minhasAqui = new ArrayList<>(e.maquinas.entrySet());
            minhasAqui.sort(Comparator.comparingInt(x -> x.getValue().pendentes));
            for (int i = 0; i < minhasAqui.size() && parar.size() < minhas - quota; i++)
                parar.add(minhasAqui.get(i).getKey());
            if (receita instanceof ReceitaRede.Cozimento coz) {
                for (BlockPos pos : parar) {
                    MaqUso u = e.maquinas.get(pos);
                    Fornalha forno = Fornalha.em(level, pos);
                    if (u == null || forno == null) continue;
                    ItemStack ent = forno.entrada();
                    if (ent.isEmpty() || !coz.ingrediente().test(ent)) continue;
                    // A stopped furnace gives back queued input, leaving at least one item and one
                    // pending run: 10 items with 8 pending returns 7.
                    int devolver = Math.min(ent.getCount() - 1, u.pendentes - 1);
                    if (devolver <= 0) continue;
                    ItemStack t = forno.tirarEntrada(devolver);
                    if (t.isEmpty()) continue;
                    adicionarNaBolsa(t);
                    u.pendentes -= t.getCount();
                    e.enviados -= t.getCount();
                    forno.mudou();
                }
                f.esquecerReserva();
            }
        }
        int faltam = p.vezes + e.extra - e.enviados;
        if (faltam <= 0) { e.estado = ETAPA_ANDANDO; return false; }

        int n = usaveis.size();
        int[] limite = new int[n];
        boolean[] nova = new boolean[n];
        for (int i = 0; i < n; i++) {
            BlockPos pos = usaveis.get(i).maquina().pos();
            MaqUso u = e.maquinas.get(pos);
            // A new machine may get BUFFER_MINIMO runs; a held one gets its target depth minus
            // what is queued, or 0 when it is being stopped.
            if (u == null) {
                nova[i] = true;
                limite[i] = BUFFER_MINIMO;
            } else {
                limite[i] = parar.contains(pos) ? 0 : Math.max(0, u.alvo() - u.pendentes);
            }
        }

        int enviadosAgora = 0;

        if (receita instanceof ReceitaRede.Cozimento coz) {
            // Furnace shares are worked out first, then sent; a blocked item stops the remaining
            // furnaces for this turn.
            int[] parte = repartirPorFornos(level, usaveis, coz, faltam, limite, nova, podeTomar);
            for (int i = 0; i < n; i++) {
                if (parte[i] <= 0) continue;
                int r = enviarForno(level, usaveis.get(i), coz, parte[i], k, f);
                if (r > 0) {
                    marcarEnvio(e, usaveis.get(i), r, ctx, agora);
                    enviadosAgora += r;
                }
                if (bloqueio != BLOQ_NADA) break;
            }
        } else {
            PadraoProcessamento padrao = padraoDe(receita);
            if (padrao != null) {
                avisoMaquina = null;
                for (int i = 0; i < n; i++) {
                    MaqUso u = e.maquinas.get(usaveis.get(i).maquina().pos());
                    if (u == null) continue;
                    // After three altar refusals the machine gets no more runs and the step shows
                    // a warning.
                    if (u.falhas >= 3) {
                        limite[i] = 0;
                        avisoMaquina = Component.translatable("selrivio.tarefa.aviso.altar_recusou");
                        continue;
                    }
                    // Chemical tanks of machines with queued runs are topped up before any new run
                    // is sent.
                    reabastecer(usaveis.get(i), padrao, k, f, u);
                }
                Integer[] ordem = new Integer[n];
                int[] itens = new int[n];
                for (int i = 0; i < n; i++) {
                    ordem[i] = i;
                    itens[i] = itensNaMaquina(usaveis.get(i));
                }
                // Emptier machines are served first; machines without item access sort last.
                Arrays.sort(ordem, Comparator.comparingInt(i -> itens[i]));
                boolean andou = true;
                int total = p.vezes + e.extra;
                // Round robin: each pass sends one run to every machine with limit left, so work
                // spreads evenly; passes repeat until nothing moves, all runs are sent or an item
                // is blocked. Machines not yet held are only taken while the quota allows.
                while (andou && e.enviados < total && bloqueio == BLOQ_NADA) {
                    andou = false;
                    for (int i : ordem) {
                        if (e.enviados >= total || bloqueio != BLOQ_NADA) break;
                        if (limite[i] <= 0) continue;
                        if (nova[i] && !e.maquinas.containsKey(usaveis.get(i).maquina().pos())
                                && podeTomar <= 0) continue;
                        int r = enviarPadrao(usaveis.get(i), receita, padrao, k, f,
                                e.maquinas.get(usaveis.get(i).maquina().pos()));
                        // A failed send closes that machine for the rest of this turn.
                        if (r <= 0) { limite[i] = 0; continue; }
                        BlockPos pos = usaveis.get(i).maquina().pos();
                        if (nova[i] && !e.maquinas.containsKey(pos)) podeTomar--;
                        marcarEnvio(e, usaveis.get(i), 1, ctx, agora);
                        limite[i]--;
                        enviadosAgora++;
                        andou = true;
                    }
                }
            }
        }

        e.aviso = enviadosAgora == 0 && e.maquinas.isEmpty() ? avisoMaquina : null;
        avisoMaquina = null;
        // Holding machines counts as progress even when nothing was sent; with nothing sent,
        // nothing held and no block, the machines are just busy.
        if (enviadosAgora > 0 || !e.maquinas.isEmpty()) {
            fecharEtapa(k, true);
        } else if (bloqueio != BLOQ_NADA) {
            fecharEtapa(k, false);
        } else {
            e.estado = ETAPA_OCUPADA;
            e.falta = ItemStack.EMPTY;
        }
        return enviadosAgora > 0;
    }

    /**
     * Records ops runs sent to a machine: creates its usage entry if new, raises pendentes and
     * enviados, restarts the grace timer and claims the machine in the shared ownership map.
     */
    private void marcarEnvio(Etapa e, ObservadorAstraBlockEntity.MaquinaRede m,
                             int ops, Contexto ctx, long agora) {
        BlockPos pos = m.maquina().pos();
        MaqUso u = e.maquinas.computeIfAbsent(pos, x -> new MaqUso(agora));
        u.pendentes += ops;
        e.enviados += ops;
        e.ultimaSaida = agora;
        ctx.donos.put(pos, id);
        if (agora - u.fluxoIdaEm >= 30L) {
            u.fluxoIdaEm = agora;
            FluxoArcanoPacket.enviar(m.iface().getLevel(), origemDoFluxo(m), pos, 0);
        }
    }

    /**
     * The machine's entry position when it has one, otherwise the interface position.
     */
    static BlockPos origemDoFluxo(ObservadorAstraBlockEntity.MaquinaRede m) {
        return m.maquina().entrada() != null ? m.maquina().entrada() : m.iface().getBlockPos();
    }

    /**
     * Clears every step's machines; ownership entries are removed only where this order is still
     * the owner.
     */
    private void libertarMaquinas(Contexto ctx) {
        for (Etapa e : etapas) {
            for (BlockPos pos : e.maquinas.keySet())
                if (Objects.equals(ctx.donos.get(pos), id)) ctx.donos.remove(pos);
            e.maquinas.clear();
        }
    }

    /**
     * Item count inside a machine, or Integer.MAX_VALUE when it has no item access, so such
     * machines sort last.
     */
    private static int itensNaMaquina(ObservadorAstraBlockEntity.MaquinaRede m) {
        AcessoMaquina a = m.iface().acesso(m.maquina());
        return a.temItens() ? a.contarItens() : Integer.MAX_VALUE;
    }

    /**
     * Splits quantas items so each goes where it would finish soonest. Per furnace it finds free
     * space capped by limite, load (input count plus one if cooking) and speed (2 for blasting and
     * smoking, else 1); a missing furnace, a foreign input or a clogged output leaves no space.
     * Each item goes to the smallest (load + assigned + 1) / speed, ties to the earlier furnace.
     * Example: 4 queued scores 5, a blast furnace with 6 scores 3.5 and wins.
     */
    private static int[] repartirPorFornos(Level level, List<ObservadorAstraBlockEntity.MaquinaRede> maquinas,
                                           ReceitaRede.Cozimento coz, int quantas,
                                           int[] limite, boolean[] nova, int podeTomar) {
        int n = maquinas.size();
        int[] parte = new int[n];
        int[] carga = new int[n];
        int[] espaco = new int[n];
        int[] velocidade = new int[n];
        Ingredient ing = coz.ingrediente();
        ItemStack[] exemplos = ing.getItems();
        for (int i = 0; i < n; i++) {
            espaco[i] = 0;
            velocidade[i] = 1;
            Fornalha f = Fornalha.em(level, maquinas.get(i).maquina().pos());
            if (f == null) continue;
            ItemStack entrada = f.entrada();
            if (!entrada.isEmpty() && !ing.test(entrada)) continue;
            if (f.saidaEntupida(coz.saida())) continue;
            ItemStack exemplo = !entrada.isEmpty() ? entrada
                    : exemplos.length > 0 ? exemplos[0] : ItemStack.EMPTY;
            if (exemplo.isEmpty()) continue;
            espaco[i] = Math.min(f.espaco(exemplo), limite[i]);
            carga[i] = entrada.getCount() + (f.cozinhando() ? 1 : 0);
            RecipeType<?> tipo = f.tipo();
            velocidade[i] = tipo == RecipeType.BLASTING || tipo == RecipeType.SMOKING ? 2 : 1;
        }
        for (int k = 0; k < quantas; k++) {
            int melhor = -1;
            double melhorTempo = Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                if (espaco[i] <= parte[i]) continue;
                // A furnace not yet held may only start receiving while podeTomar allows, and uses
                // one of it on its first item.
                if (nova[i] && parte[i] == 0 && podeTomar <= 0) continue;
                double tempo = (carga[i] + parte[i] + 1) / (double) velocidade[i];
                if (tempo < melhorTempo) { melhorTempo = tempo; melhor = i; }
            }
            // Stops when no furnace has room, so the shares can add up to less than quantas.
            if (melhor < 0) break;
            if (nova[melhor] && parte[melhor] == 0) podeTomar--;
            parte[melhor]++;
        }
        return parte;
    }

    /**
     * Empties a furnace's outputs into the bag and returns how many result items came out. A
     * modded furnace uses its own collection call. Otherwise a slot is taken when it holds the
     * result item, or holding anything when saidaSoTemResultados is true; only result items count
     * toward the return value.
     */
    private long recolherForno(Level level, BlockPos pos, ReceitaRede receita) {
        Fornalha f = Fornalha.em(level, pos);
        if (f == null) return 0L;
        long recebidos = 0;
        if (f instanceof Fornalha.DeMod dm && receita instanceof ReceitaRede.Cozimento coz) {
            for (ItemStack tirado : dm.recolherResultado(receita.saida(), coz.ingrediente())) {
                recebidos += tirado.getCount();
                adicionarNaBolsa(tirado);
            }
            dm.mudou();
            return recebidos;
        }
        boolean mexeu = false;
        for (int k = 0; k < f.quantasSaidas(); k++) {
            ItemStack saida = f.saida(k);
            if (saida.isEmpty()) continue;
            boolean esperado = ItemStack.isSameItem(saida, receita.saida());
            if (!esperado && !f.saidaSoTemResultados()) continue;
            ItemStack tirado = f.tirarSaida(k, saida.getCount());
            if (tirado.isEmpty()) continue;
            if (esperado) recebidos += tirado.getCount();
            adicionarNaBolsa(tirado);
            mexeu = true;
        }
        if (mexeu) f.mudou();
        return recebidos;
    }

    /**
     * Puts up to quantas items into a furnace input one at a time. An empty input takes any
     * matching item; after that each item must match the input exactly so it stacks. When the
     * furnace has no space or refuses, the item returns to the bag. Nothing goes into an input
     * holding something else. Returns the number placed.
     */
    private int enviarForno(Level level, ObservadorAstraBlockEntity.MaquinaRede m,
                            ReceitaRede.Cozimento coz, int quantas, int k, Fonte f) {
        if (quantas <= 0) return 0;
        Fornalha forno = Fornalha.em(level, m.maquina().pos());
        if (forno == null) return 0;
        Ingredient ing = coz.ingrediente();
        ItemStack naEntrada = forno.entrada();
        if (!naEntrada.isEmpty() && !ing.test(naEntrada)) return 0;
        int postos = 0;
        for (; postos < quantas; postos++) {
            ItemStack modelo = forno.entrada().copy();
            ItemStack um = modelo.isEmpty() ? tirarPara(k, ing, f) : tirarIgualPara(k, modelo, ing, f);
            if (um.isEmpty()) break;
            if (forno.espaco(um) <= 0 || !forno.por(um)) {
                adicionarNaBolsa(um);
                break;
            }
        }
        if (postos > 0) forno.mudou();
        return postos;
    }

    /**
     * Collects a machine's output into the bag and returns how many main result items came out. An
     * altar gives up its result stack; other machines give up every item that is an expected
     * output and not also an input. Output fluids of the pattern are drained too.
     */
    private long recolherMaquina(ObservadorAstraBlockEntity obs, BlockPos pos, ReceitaRede receita) {
        Level level = obs.getLevel();

        AltarMistico altar = level == null ? null : AltarMistico.em(level, pos);
        if (altar != null) {
            ItemStack s = altar.tirarResultado();
            if (s.isEmpty()) return 0L;
            long n = ItemStack.isSameItem(s, receita.saida()) ? s.getCount() : 0L;
            adicionarNaBolsa(s);
            return n;
        }

        AcessoMaquina a = acessoDe(obs, pos);
        if (a == null || !a.temItens()) return 0;
        long recebidos = 0;
        List<ItemStack> saidasEsperadas = receita.saidasParaRecolher();
        for (ItemStack tirado : a.tirar(s -> eSaida(s, saidasEsperadas) && !eEntrada(s, receita))) {
            if (ItemStack.isSameItem(tirado, receita.saida())) recebidos += tirado.getCount();
            adicionarNaBolsa(tirado);
        }
        PadraoProcessamento pad = padraoDe(receita);
        if (pad != null && !pad.fluidosSaida.isEmpty()) a.drenarFluidos(pad.fluidosSaida, obs);
        return recebidos;
    }

    /**
     * Cleans up an altar with no result. Loose pedestal items around an empty centre are taken
     * back. If the altar flags its recipe as refused everything is taken back, and when it was
     * this pattern's recipe with no output, one queued run is undone and a failure counted, so
     * enviarMaquinas drops the altar after three.
     */
    private void verificarAltar(Level level, BlockPos pos, ReceitaRede receita,
                                Etapa e, MaqUso u, long unidades) {
        AltarMistico altar = AltarMistico.em(level, pos);
        if (altar == null || !altar.resultado().isEmpty()) return;

        ItemStack centro = altar.centro();
        if (centro.isEmpty()) {
            if (altar.temNosPedestais())
                for (ItemStack s : altar.desmontar()) adicionarNaBolsa(s);
            return;
        }
        if (!altar.receitaRecusada()) return;

        PadraoProcessamento pad = padraoDe(receita);
        AltarMistico.Receita r = pad == null ? null : altar.receita(pad);
        boolean montada = r != null && r.centro().test(centro);
        for (ItemStack s : altar.desmontar()) adicionarNaBolsa(s);
        if (montada && unidades == 0 && u.pendentes > 0) {
            u.pendentes--;
            e.enviados = Math.max(0, e.enviados - 1);
            u.falhas++;
        }
    }

    /**
     * Item match only; components are ignored.
     */
    private static boolean eSaida(ItemStack s, List<ItemStack> saidas) {
        for (ItemStack e : saidas) if (ItemStack.isSameItem(s, e)) return true;
        return false;
    }

    private static boolean eEntrada(ItemStack s, ReceitaRede r) {
        for (ReceitaRede.Entrada e : r.entradas()) if (e.ingrediente().test(s)) return true;
        return false;
    }

    /**
     * Sends one run of a processing pattern and returns 1 on success, 0 otherwise. Altars go to
     * enviarAltar. Machines that take one run at a time are skipped while they hold anything of
     * the recipe. Per-entry amounts are computed, each insertion is simulated, and every item is
     * taken from the bag or network before anything is inserted, so a shortage leaves the machine
     * untouched.
     */
    private int enviarPadrao(ObservadorAstraBlockEntity.MaquinaRede m, ReceitaRede receita,
                             PadraoProcessamento padrao, int k, Fonte f, @Nullable MaqUso uso) {
        Level level = m.iface().getLevel();
        if (level == null) return 0;
        BlockPos pos = m.maquina().pos();
        AltarMistico altar = AltarMistico.em(level, pos);
        if (altar != null) return enviarAltar(altar, padrao, k, f, uso);
        AcessoMaquina h = m.iface().acesso(m.maquina());
        if (!h.temItens()) return 0;
        if (m.iface().umaDeCadaVez(level.getBlockState(pos).getBlock())) {
            List<ItemStack> saidasEsperadas = receita.saidasParaRecolher();
            for (ItemStack s : h.conteudo())
                if (eEntrada(s, receita) || eSaida(s, saidasEsperadas)) return 0;
        }

        List<PadraoProcessamento.Entrada> ents = padrao.entradas;
        int[] quantos = new int[ents.size()];
        List<QuimicosMaquina.Tanque> tanques = padrao.temRecursos()
                ? QuimicosMaquina.tanques(level, pos) : List.of();
        List<ItemStack> conteudo = null;
        for (int i = 0; i < ents.size(); i++) {
            PadraoProcessamento.Entrada e = ents.get(i);
            quantos[i] = e.exemplo().getCount();
            // A catalyst is sent only when none is already inside.
            if (e.catalisador()) {
                if (conteudo == null) conteudo = h.conteudo();
                quantos[i] = contar(conteudo, e.ingrediente()) > 0 ? 0 : 1;
                continue;
            }
            PadraoProcessamento.Recurso r = e.recurso();
            if (r == null || tanques.isEmpty()) continue;
            QuimicosMaquina.Tanque outro = QuimicosMaquina.outroNoCaminho(tanques, r.id());
            // Another resource in the tank on this path would block this one, so the run is
            // refused with a warning.
            if (outro != null) {
                avisoMaquina = Component.translatable("selrivio.tarefa.aviso.quimico_outro",
                        level.getBlockState(pos).getBlock().getName(), outro.nome(),
                        e.exemplo().getHoverName());
                return 0;
            }
            if (conteudo == null) conteudo = h.conteudo();
            // Covers this run plus those queued: with 2 pending and 100 per run the machine needs
            // 300; 150 in the tank plus one item worth 100 leaves 50 to turn into items.
            long naMaquina = QuimicosMaquina.quanto(tanques, r.id())
                    + contar(conteudo, e.ingrediente()) * r.porItem();
            long precisa = ((uso == null ? 0 : uso.pendentes) + 1) * r.porOperacao();
            quantos[i] = r.itensPara(precisa - naMaquina);
        }
        // Each entry's full amount is simulated on its own; any leftover refuses the run before
        // anything is taken.
        for (int i = 0; i < ents.size(); i++) {
            if (quantos[i] <= 0) continue;
            if (!h.inserir(ents.get(i).exemplo().copyWithCount(quantos[i]), true).isEmpty()) return 0;
        }
        // Resources and catalysts are taken and inserted first, plain entries after them.
        List<Integer> ordem = new ArrayList<>();
        for (int i = 0; i < ents.size(); i++)
            if (ents.get(i).recurso() != null || ents.get(i).catalisador()) ordem.add(i);
        int prioritarios = ordem.size();
        for (int i = 0; i < ents.size(); i++)
            if (ents.get(i).recurso() == null && !ents.get(i).catalisador()) ordem.add(i);

        List<List<ItemStack>> juntos = new ArrayList<>();
        for (int i : ordem) {
            List<ItemStack> desta = new ArrayList<>();
            juntos.add(desta);
            Ingredient ing = ents.get(i).ingrediente();
            for (int q = 0; q < quantos[i]; q++) {
                ItemStack um = tirarPara(k, ing, f);
                // A missing item sends everything taken so far back to the bag.
                if (um.isEmpty()) {
                    for (List<ItemStack> l : juntos) for (ItemStack j : l) adicionarNaBolsa(j);
                    return 0;
                }
                desta.add(um);
            }
        }
        for (int o = 0; o < juntos.size(); o++) {
            for (int q = 0; q < juntos.get(o).size(); q++) {
                ItemStack sobra = h.inserir(juntos.get(o).get(q), false);
                if (sobra.isEmpty()) continue;
                adicionarNaBolsa(sobra);
                // A resource or catalyst that did not fit aborts the run and returns the items not
                // yet inserted; a leftover of a plain entry goes to the bag but the run still
                // counts.
                if (o < prioritarios) {
                    for (int o2 = o; o2 < juntos.size(); o2++)
                        for (int q2 = o2 == o ? q + 1 : 0; q2 < juntos.get(o2).size(); q2++)
                            adicionarNaBolsa(juntos.get(o2).get(q2));
                    return 0;
                }
            }
        }
        return 1;
    }

    private static long contar(List<ItemStack> conteudo, Ingredient ing) {
        long n = 0;
        for (ItemStack s : conteudo) if (!s.isEmpty() && ing.test(s)) n += s.getCount();
        return n;
    }

    /**
     * Tops up chemical tanks for runs already queued. For each resource entry not blocked by
     * another resource, the deficit is queued runs times the per-run amount minus what is present;
     * a tank holding some and short by less than two runs is left alone. Otherwise items go in one
     * at a time, each simulated first. Example: 3 queued, 100 per run and 50 present give a
     * deficit of 250, so it refills.
     */
    private void reabastecer(ObservadorAstraBlockEntity.MaquinaRede m, PadraoProcessamento padrao,
                             int k, Fonte f, MaqUso uso) {
        Level level = m.iface().getLevel();
        if (level == null || uso.pendentes <= 0 || !padrao.temRecursos()) return;
        BlockPos pos = m.maquina().pos();
        List<QuimicosMaquina.Tanque> tanques = QuimicosMaquina.tanques(level, pos);
        if (tanques.isEmpty()) return;
        AcessoMaquina h = m.iface().acesso(m.maquina());
        List<ItemStack> conteudo = null;
        for (PadraoProcessamento.Entrada e : padrao.entradas) {
            PadraoProcessamento.Recurso r = e.recurso();
            if (r == null || QuimicosMaquina.outroNoCaminho(tanques, r.id()) != null) continue;
            if (conteudo == null) conteudo = h.conteudo();
            long naMaquina = QuimicosMaquina.quanto(tanques, r.id())
                    + contar(conteudo, e.ingrediente()) * r.porItem();
            long deficit = uso.pendentes * r.porOperacao() - naMaquina;
            if (naMaquina > 0 && deficit < 2L * r.porOperacao()) continue;
            int n = Math.max(1, r.itensPara(deficit));
            Ingredient ing = e.ingrediente();
            for (int q = 0; q < n; q++) {
                ItemStack teste = e.exemplo().copyWithCount(1);
                if (!h.inserir(teste, true).isEmpty()) break;
                ItemStack um = tirarPara(k, ing, f);
                if (um.isEmpty()) break;
                ItemStack sobra = h.inserir(um, false);
                if (!sobra.isEmpty()) { adicionarNaBolsa(sobra); break; }
            }
        }
    }

    /**
     * Assembles one altar run: checks the altar is free, knows a recipe for the pattern, has
     * enough pedestals and room for the essences, then takes the centre item, one item per
     * pedestal and each essence in its full count. Any missing item returns everything taken to
     * the bag, as do items the altar refuses. Returns 1 once assembled.
     */
    private int enviarAltar(AltarMistico altar, PadraoProcessamento padrao, int k,
                            Fonte f, @Nullable MaqUso uso) {
        if (!altar.livre()) {
            // The busy warning is raised only when this order has nothing queued there.
            if (uso == null || uso.pendentes <= 0)
                avisoMaquina = Component.translatable("selrivio.tarefa.aviso.altar_ocupado");
            return 0;
        }
        AltarMistico.Receita r = altar.receita(padrao);
        if (r == null) {
            avisoMaquina = Component.translatable("selrivio.tarefa.aviso.altar_receita");
            return 0;
        }
        if (r.pedestais().size() > altar.quantosPedestais()) {
            avisoMaquina = Component.translatable("selrivio.tarefa.aviso.altar_pedestais",
                    r.pedestais().size(), altar.quantosPedestais());
            return 0;
        }
        if (!altar.cabemEssencias(r.essencias())) {
            avisoMaquina = Component.translatable("selrivio.tarefa.aviso.altar_vasos");
            return 0;
        }
        List<ItemStack> tirados = new ArrayList<>();
        ItemStack centro = tirarPara(k, r.centro(), f);
        if (centro.isEmpty()) return 0;
        tirados.add(centro);
        List<ItemStack> nosPedestais = new ArrayList<>();
        for (Ingredient ing : r.pedestais()) {
            ItemStack um = tirarPara(k, ing, f);
            if (um.isEmpty()) {
                for (ItemStack t : tirados) adicionarNaBolsa(t);
                return 0;
            }
            tirados.add(um);
            nosPedestais.add(um);
        }
        List<ItemStack> essencias = new ArrayList<>();
        for (ItemStack es : r.essencias()) {
            Ingredient ing = Ingredient.of(es.getItem());
            ItemStack junto = ItemStack.EMPTY;
            for (int q = 0; q < es.getCount(); q++) {
                ItemStack um = tirarPara(k, ing, f);
                if (um.isEmpty()) {
                    for (ItemStack t : tirados) adicionarNaBolsa(t);
                    adicionarNaBolsa(junto);
                    for (ItemStack t : essencias) adicionarNaBolsa(t);
                    return 0;
                }
                if (junto.isEmpty()) junto = um;
                else junto.grow(um.getCount());
            }
            essencias.add(junto);
        }
        List<ItemStack> sobra = altar.montar(centro, nosPedestais, essencias);
        if (!sobra.isEmpty()) {
            for (ItemStack s : sobra) adicionarNaBolsa(s);
            return 0;
        }
        return 1;
    }

    /**
     * Processing pattern behind a pattern or learned step; null for any other recipe kind.
     */
    @Nullable
    private static PadraoProcessamento padraoDe(ReceitaRede r) {
        return r instanceof ReceitaRede.Padrao pad ? pad.padrao
                : r instanceof ReceitaRede.Aprendida apr ? apr.padrao : null;
    }

    /**
     * Inserts finished target items from the bag into the network, up to min(produced, requested)
     * minus what was already delivered, skipping units an unfinished step still needs; passing k
     * past the last step makes reservado count every step. Example: 10 produced, 8 requested and 5
     * delivered leave 3. Stops as soon as the network takes nothing.
     */
    private boolean entregarAlvo(ObservadorAstraBlockEntity obs) {
        int falta = Math.min(produzidoDoAlvo, quantidadePedida) - entregue;
        if (falta <= 0) return false;
        boolean mexeu = false;
        Fonte f = new Fonte(obs);
        for (int i = 0; i < bolsa.size() && falta > 0; i++) {
            ItemStack s = bolsa.get(i);
            if (s.isEmpty() || s.getItem() != alvo.getItem()) continue;
            int livre = (int) Math.min(s.getCount(), Math.max(0, s.getCount() - f.reservado(etapas.length, s)));
            int n = Math.min(livre, falta);
            if (n <= 0) continue;
            ItemStack vai = s.copyWithCount(n);
            ItemStack sobra = obs.inserirNaRede(vai, false);
            int foi = n - sobra.getCount();
            if (foi <= 0) return mexeu;
            s.shrink(foi);
            entregue += foi;
            falta -= foi;
            mexeu = true;
            // Steps the index back so the stack shifted into this position is not skipped.
            if (s.isEmpty()) {
                bolsa.remove(i);
                i--;
            }
        }
        return mexeu;
    }

    /**
     * Tries to insert every pending stack, keeps only what the network refused, and returns true
     * when nothing remains.
     */
    private boolean despejarPendentes(ObservadorAstraBlockEntity obs) {
        List<ItemStack> ainda = new ArrayList<>();
        for (ItemStack s : saidaPendente) {
            ItemStack sobra = obs.inserirNaRede(s, false);
            if (!sobra.isEmpty()) ainda.add(sobra);
        }
        saidaPendente.clear();
        saidaPendente.addAll(ainda);
        return saidaPendente.isEmpty();
    }

    /**
     * Gives up all the order's items: the bag joins pending output, machines are released
     * (ownership touched only when a context is given), pending output goes to the network and
     * what it refuses is dropped at the observer, leaving pending output empty.
     */
    private void devolverTudo(ObservadorAstraBlockEntity obs, @Nullable Contexto ctx) {
        saidaPendente.addAll(bolsa);
        bolsa.clear();
        for (Etapa e : etapas) {
            if (ctx != null)
                for (BlockPos pos : e.maquinas.keySet())
                    if (Objects.equals(ctx.donos.get(pos), id)) ctx.donos.remove(pos);
            e.maquinas.clear();
        }
        despejarPendentes(obs);
        if (obs.getLevel() != null)
            for (ItemStack s : saidaPendente) largarNoChao(obs, s);
        saidaPendente.clear();
    }

    /**
     * Drops the stack in pieces no larger than its max stack size, centred one block above the
     * observer: 100 of a 64-stack item drops as 64 and 36.
     */
    private static void largarNoChao(ObservadorAstraBlockEntity obs, ItemStack s) {
        int restante = s.getCount();
        while (restante > 0) {
            ItemStack parte = s.copy();
            int n = Math.min(restante, Math.max(1, s.getMaxStackSize()));
            parte.setCount(n);
            restante -= n;
            Containers.dropItemStack(obs.getLevel(),
                    obs.getBlockPos().getX() + 0.5,
                    obs.getBlockPos().getY() + 1.0,
                    obs.getBlockPos().getZ() + 0.5, parte);
        }
    }

    /**
     * Items still inside machines are pulled back first so they return along with the bag.
     */
    public void cancelar(ObservadorAstraBlockEntity obs) {
        recolherDasMaquinas(obs);
        devolverTudo(obs, null);
        estado = CANCELADA;
        mensagem = Component.translatable("selrivio.tarefa.cancelado", alvo.getHoverName());
    }

    /**
     * For each held, loaded machine, takes back queued input and any output: furnace input
     * matching the ingredient plus outputs, an altar's pedestals and result, or anything in other
     * machines that is an input or expected output.
     */
    private void recolherDasMaquinas(ObservadorAstraBlockEntity obs) {
        Level level = obs.getLevel();
        if (level == null) return;
        for (int k = 0; k < etapas.length; k++) {
            ReceitaRede r = passos.get(k).receita;
            for (BlockPos pos : etapas[k].maquinas.keySet()) {
                if (!level.isLoaded(pos)) continue;
                if (r instanceof ReceitaRede.Cozimento coz) {
                    Fornalha f = Fornalha.em(level, pos);
                    if (f == null) continue;
                    ItemStack ent = f.entrada();
                    if (!ent.isEmpty() && coz.ingrediente().test(ent))
                        adicionarNaBolsa(f.tirarEntrada(ent.getCount()));
                    recolherForno(level, pos, r);
                    f.mudou();
                } else {
                    AltarMistico altar = AltarMistico.em(level, pos);
                    if (altar != null) {
                        for (ItemStack s : altar.desmontar()) adicionarNaBolsa(s);
                        adicionarNaBolsa(altar.tirarResultado());
                        continue;
                    }
                    AcessoMaquina a = acessoDe(obs, pos);
                    if (a == null || !a.temItens()) continue;
                    List<ItemStack> saidas = r.saidasParaRecolher();
                    for (ItemStack t : a.tirar(s -> eEntrada(s, r) || eSaida(s, saidas)))
                        adicionarNaBolsa(t);
                }
            }
        }
    }

    /**
     * Notifies the owner when online. Successful automatic orders stay silent, and failures also
     * get a chat message. On success the packet carries the larger of produced and requested,
     * otherwise the requested amount.
     */
    public void avisarDono(ObservadorAstraBlockEntity obs) {
        if (obs.getLevel() == null || obs.getLevel().getServer() == null) return;
        ServerPlayer p = obs.getLevel().getServer().getPlayerList().getPlayer(dono);
        if (p == null) return;
        boolean ok = estado == CONCLUIDA;
        if (ok && automatica) return;
        if (!ok) p.sendSystemMessage(Component.translatable("selrivio.tarefa_crafting.s_terminal_astra_s", "\u00a7c", mensagem));
        ModMessages.sendToPlayer(new AvisoEncomendaPacket(
                alvo, ok ? Math.max(produzidoDoAlvo, quantidadePedida) : quantidadePedida, ok, mensagem), p);
    }

    /**
     * Merges into a stack with the same item and components or stores a copy, so callers may keep
     * using the stack they pass.
     */
    private void adicionarNaBolsa(ItemStack stack) {
        if (stack.isEmpty()) return;
        for (ItemStack s : bolsa)
            if (ItemStack.isSameItemSameComponents(s, stack)) {
                s.setCount(s.getCount() + stack.getCount());
                return;
            }
        bolsa.add(stack.copy());
    }

    /**
     * Keeps samples at least 100 ticks apart and at most nine, so the estimate spans up to 800
     * ticks.
     */
    private void anotarRitmo(long agora) {
        if (!amostras.isEmpty() && agora - amostras.peekLast()[0] < 100) return;
        amostras.addLast(new long[]{agora, craftsFeitos});
        while (amostras.size() > 9) amostras.removeFirst();
    }

    /**
     * Extrapolates from first to last sample: remaining crafts times ticks per craft, over 20
     * ticks per second. Example: 40 crafts in 400 ticks with 100 left gives 50 seconds. -1 with
     * fewer than two samples or no progress.
     */
    public int segundosRestantes() {
        if (amostras.size() < 2) return -1;
        long[] a = amostras.peekFirst();
        long[] b = amostras.peekLast();
        long feitos = b[1] - a[1];
        long ticks = b[0] - a[0];
        if (feitos <= 0 || ticks <= 0) return -1;
        long faltam = Math.max(0, craftsTotais - craftsFeitos);
        return (int) Math.min(Integer.MAX_VALUE, faltam * ticks / feitos / 20);
    }

    /**
     * One display row per distinct recipe key, merging steps that share it: counts and machine
     * numbers are summed, states combined by juntarEstados, and the first row's machine icon, the
     * first non-empty warning and the first missing item are kept. Output count is runs times
     * yield, capped at Integer.MAX_VALUE.
     */
    public List<ProgressoCraftingPacket.InfoEtapa> etapasParaTela() {
        List<ProgressoCraftingPacket.InfoEtapa> l = new ArrayList<>();
        Map<String, Integer> indice = new HashMap<>();
        for (int k = 0; k < etapas.length; k++) {
            Etapa e = etapas[k];
            PlanejadorCrafting.Passo p = passos.get(k);
            ReceitaRede r = p.receita;
            int naMaquina = 0;
            for (MaqUso u : e.maquinas.values()) naMaquina += u.pendentes;
            ItemStack saida = r.saida().copyWithCount((int) Math.min(Integer.MAX_VALUE,
                    (long) p.vezes * Math.max(1, r.saida().getCount())));
            String chave = r.chave();
            Integer i = indice.get(chave);
            if (i == null) {
                indice.put(chave, l.size());
                l.add(new ProgressoCraftingPacket.InfoEtapa(
                        saida,
                        r.instantanea() ? ItemStack.EMPTY : r.iconeMaquina().copyWithCount(1),
                        p.vezes, e.feitos, naMaquina, e.maquinas.size(), e.estado, e.falta.copy(),
                        e.aviso == null ? Component.empty() : e.aviso));
            } else {
                ProgressoCraftingPacket.InfoEtapa a = l.get(i);
                int estado = juntarEstados(a.estado(), e.estado);
                ItemStack s = a.saida().copyWithCount((int) Math.min(Integer.MAX_VALUE,
                        (long) a.saida().getCount() + saida.getCount()));
                Component aviso = a.aviso().getString().isEmpty() && e.aviso != null
                        ? e.aviso : a.aviso();
                l.set(i, new ProgressoCraftingPacket.InfoEtapa(s,
                        a.maquina(),
                        a.vezes() + p.vezes, a.feitos() + e.feitos, a.naMaquina() + naMaquina,
                        a.maquinas() + e.maquinas.size(), estado,
                        a.falta().isEmpty() ? e.falta.copy() : a.falta(), aviso));
            }
        }
        return l;
    }

    /**
     * Combines two step states for display: a finished step yields to the other, otherwise the
     * first of FALTA, ANDANDO, SEM_MAQUINA, OCUPADA and ESPERA present wins; ESPERA with ANDANDO
     * shows ANDANDO.
     */
    private static int juntarEstados(int a, int b) {
        if (a == b) return a;
        if (a == ETAPA_FEITA) return b;
        if (b == ETAPA_FEITA) return a;
        int[] ordem = {ETAPA_FALTA, ETAPA_ANDANDO, ETAPA_SEM_MAQUINA, ETAPA_OCUPADA, ETAPA_ESPERA};
        for (int s : ordem) if (a == s || b == s) return s;
        return a;
    }

    /**
     * Missing items of unfinished steps, summed per item.
     */
    public List<ItemStack> faltandoParaTela() {
        List<ItemStack> l = new ArrayList<>();
        for (Etapa e : etapas) {
            if (e.estado == ETAPA_FEITA || e.falta.isEmpty()) continue;
            boolean junto = false;
            for (ItemStack s : l) {
                if (ItemStack.isSameItem(s, e.falta)) { s.grow(e.falta.getCount()); junto = true; break; }
            }
            if (!junto) l.add(e.falta.copy());
        }
        return l;
    }

    /**
     * Copies of bag and pending output, largest stacks first, cut to max entries.
     */
    public List<ItemStack> guardadoParaTela(int max) {
        List<ItemStack> l = new ArrayList<>();
        for (ItemStack s : bolsa) if (!s.isEmpty()) l.add(s.copy());
        for (ItemStack s : saidaPendente) if (!s.isEmpty()) l.add(s.copy());
        l.sort((a, b) -> Integer.compare(b.getCount(), a.getCount()));
        return l.size() > max ? new ArrayList<>(l.subList(0, max)) : l;
    }

    public int entregue() { return entregue; }

    /**
     * Merges the bag into destino; existing entries always grow, but new ones are added only while
     * destino has fewer than max entries.
     */
    public void somarBolsa(List<ItemStack> destino, int max) {
        for (ItemStack s : bolsa) {
            if (s.isEmpty()) continue;
            boolean junto = false;
            for (ItemStack d : destino) {
                if (ItemStack.isSameItemSameComponents(d, s)) {
                    d.setCount((int) Math.min(Integer.MAX_VALUE, (long) d.getCount() + s.getCount()));
                    junto = true;
                    break;
                }
            }
            if (!junto && destino.size() < max) destino.add(s.copy());
        }
    }

    /**
     * Writes format 2: per step the recipe and every counter, per machine only position, queued
     * runs and the larger window count; empty stacks are left out of item lists.
     */
    public CompoundTag salvar(HolderLookup.Provider registos) {
        CompoundTag t = new CompoundTag();
        t.putInt("V", 2);
        t.putInt("Id", id);
        t.put("Alvo", StackNbt.salvar(alvo, registos));
        t.putInt("Qtd", quantidadePedida);
        t.putUUID("Dono", dono);
        t.putLong("Total", craftsTotais);
        ListTag lp = new ListTag();
        for (int k = 0; k < passos.size(); k++) {
            PlanejadorCrafting.Passo p = passos.get(k);
            Etapa e = etapas[k];
            CompoundTag tp = new CompoundTag();
            tp.put("Receita", p.receita.salvar(registos));
            tp.putInt("Vezes", p.vezes);
            tp.putInt("Feitos", e.feitos);
            tp.putInt("Enviados", e.enviados);
            tp.putInt("Extra", e.extra);
            tp.putLong("Recebidos", e.recebidos);
            tp.putInt("Estado", e.estado);
            tp.putLong("UltimaSaida", e.ultimaSaida);
            ListTag lm = new ListTag();
            for (Map.Entry<BlockPos, MaqUso> en : e.maquinas.entrySet()) {
                CompoundTag tm = NbtPos.escrever(en.getKey());
                tm.putInt("Pend", en.getValue().pendentes);
                // Stored as one number and restored into janelaAnterior, so queue depth carries
                // over a reload.
                tm.putInt("Ritmo", Math.max(en.getValue().janelaAnterior, en.getValue().feitosJanela));
                lm.add(tm);
            }
            tp.put("Maquinas", lm);
            lp.add(tp);
        }
        t.put("Passos", lp);
        t.putLong("Feitos", craftsFeitos);
        t.putInt("Produzido", produzidoDoAlvo);
        t.putInt("Entregue", entregue);
        t.putBoolean("Pausada", pausada);
        t.putBoolean("Auto", automatica);
        t.putBoolean("Reservado", reservado);
        t.putBoolean("Entregando", entregando);
        t.putBoolean("Adotar", adotarMaquinas);
        t.put("AReservar", salvarLista(aReservar, registos));
        t.put("MateriaisRede", salvarLista(materiaisDaRede, registos));
        t.put("Bolsa", salvarLista(bolsa, registos));
        t.put("Pendente", salvarLista(saidaPendente, registos));
        return t;
    }

    private static ListTag salvarLista(List<ItemStack> l, HolderLookup.Provider registos) {
        ListTag lt = new ListTag();
        for (ItemStack s : l) if (!s.isEmpty()) lt.add(StackNbt.salvar(s, registos));
        return lt;
    }

    private static void carregarLista(ListTag lt, List<ItemStack> destino, HolderLookup.Provider registos) {
        for (int i = 0; i < lt.size(); i++) {
            ItemStack s = StackNbt.ler(lt.getCompound(i), registos);
            if (!s.isEmpty()) destino.add(s);
        }
    }

    /**
     * Rebuilds an order from saved data. Steps are read until the first recipe that no longer
     * loads, which marks the order broken. With V of 2 or more all state is restored; below 2 only
     * the current step was stored, so earlier steps are marked done, the current one gets its
     * counters and machines are adopted by recolher. A broken order fails unless it was already
     * delivering.
     */
    public static TarefaCrafting carregar(CompoundTag t, Level level) {
        HolderLookup.Provider registos = level.registryAccess();
        List<PlanejadorCrafting.Passo> passos = new ArrayList<>();
        boolean quebrada = false;
        ListTag lp = t.getList("Passos", Tag.TAG_COMPOUND);
        for (int i = 0; i < lp.size(); i++) {
            CompoundTag tp = lp.getCompound(i);
            ReceitaRede r = ReceitaRede.carregar(tp.getCompound("Receita"), level);
            if (r == null) { quebrada = true; break; }
            passos.add(new PlanejadorCrafting.Passo(r, tp.getInt("Vezes")));
        }
        UUID dono = t.hasUUID("Dono") ? t.getUUID("Dono") : new UUID(0, 0);
        TarefaCrafting tarefa = new TarefaCrafting(
                StackNbt.ler(t.getCompound("Alvo"), registos).copyWithCount(1),
                t.getInt("Qtd"), dono, passos, Math.max(1, t.getLong("Total")));
        tarefa.id = t.getInt("Id");
        tarefa.craftsFeitos = t.getLong("Feitos");
        tarefa.produzidoDoAlvo = t.getInt("Produzido");
        tarefa.entregando = t.getBoolean("Entregando");
        carregarLista(t.getList("Bolsa", Tag.TAG_COMPOUND), tarefa.bolsa, registos);
        carregarLista(t.getList("Pendente", Tag.TAG_COMPOUND), tarefa.saidaPendente, registos);

        if (t.getInt("V") >= 2) {
            tarefa.entregue = t.getInt("Entregue");
            tarefa.pausada = t.getBoolean("Pausada");
            tarefa.automatica = t.getBoolean("Auto");
            tarefa.reservado = t.getBoolean("Reservado");
            tarefa.adotarMaquinas = t.getBoolean("Adotar");
            carregarLista(t.getList("AReservar", Tag.TAG_COMPOUND), tarefa.aReservar, registos);
            carregarLista(t.getList("MateriaisRede", Tag.TAG_COMPOUND), tarefa.materiaisDaRede, registos);
            // Only steps that loaded are restored.
            for (int k = 0; k < passos.size(); k++) {
                CompoundTag tp = lp.getCompound(k);
                Etapa e = tarefa.etapas[k];
                e.feitos = tp.getInt("Feitos");
                e.enviados = tp.getInt("Enviados");
                e.extra = tp.getInt("Extra");
                e.recebidos = tp.getLong("Recebidos");
                e.estado = tp.getInt("Estado");
                e.ultimaSaida = tp.getLong("UltimaSaida");
                ListTag lm = tp.getList("Maquinas", Tag.TAG_COMPOUND);
                for (int i = 0; i < lm.size(); i++) {
                    CompoundTag tm = lm.getCompound(i);
                    // Machine windows start at the saved last-output tick.
                    MaqUso u = new MaqUso(e.ultimaSaida);
                    u.pendentes = tm.getInt("Pend");
                    u.janelaAnterior = tm.getInt("Ritmo");
                    e.maquinas.put(NbtPos.ler(tm), u);
                }
            }
        } else if (!quebrada) {
            int atual = t.getInt("PassoAtual");
            for (int k = 0; k < passos.size(); k++) {
                Etapa e = tarefa.etapas[k];
                if (k < atual) {
                    e.feitos = passos.get(k).vezes;
                    e.enviados = e.feitos;
                    e.estado = ETAPA_FEITA;
                } else if (k == atual) {
                    e.feitos = t.getInt("FeitosNoPasso");
                    e.enviados = t.getInt("Enviados");
                    e.recebidos = t.getLong("Recebidos");
                    // Sets the last output 600 ticks ahead, so the GRACA_SAIDA check cannot pass
                    // until 700 ticks after loading.
                    e.ultimaSaida = level.getGameTime() + 600;
                }
            }
            if (tarefa.entregando) for (Etapa e : tarefa.etapas) e.estado = ETAPA_FEITA;
            // Marked reserved so reservar never runs for this order.
            tarefa.reservado = true;
            tarefa.adotarMaquinas = true;
        }

        if (quebrada && !tarefa.entregando) {
            tarefa.estado = FALHOU;
            tarefa.mensagem = Component.translatable("selrivio.tarefa.receita_sumiu");
        } else {
            tarefa.estado = tarefa.entregando ? REDE_CHEIA : tarefa.estadoGeral();
        }
        return tarefa;
    }

    /**
     * Passes no context, so any ownership map is left alone while everything held is returned.
     */
    public void devolverAoCarregar(ObservadorAstraBlockEntity obs) {
        devolverTudo(obs, null);
    }

    /**
     * Lazily built map from item to the network slots holding it. Slots can change after it is
     * built, so every lookup re-reads and checks the slot before extracting.
     */
    private static final class IndiceRede {
        private final InventarioRede rede;
        private final Map<Ingredient, Item> preferencias;
        private Map<Item, List<Integer>> porItem;

        IndiceRede(InventarioRede rede, Map<Ingredient, Item> preferencias) {
            this.rede = rede;
            this.preferencias = preferencias;
        }

        private void montar() {
            if (porItem != null) return;
            porItem = new HashMap<>();
            for (int i = 0; i < rede.getSlots(); i++) {
                ItemStack s = rede.getStackInSlot(i);
                if (!s.isEmpty()) porItem.computeIfAbsent(s.getItem(), k -> new ArrayList<>()).add(i);
            }
        }

        /**
         * Extracts one item for ing. A damageable ingredient takes the most worn tool. Otherwise
         * the remembered variant is tried first; failing that, the candidate item with the most
         * units in the network is chosen, remembered and used. Returns empty when none is present.
         */
        ItemStack extrairUm(Ingredient ing) {
            montar();
            // For a damageable ingredient the result is never null, so a miss ends here with an
            // empty stack.
            ItemStack ferramenta = extrairFerramentaMaisGasta(ing);
            if (ferramenta != null) return ferramenta;
            Item preferido = preferencias.get(ing);
            if (preferido != null) {
                ItemStack t = extrairDoItem(ing, preferido);
                if (!t.isEmpty()) return t;
            }
            Item melhor = null;
            long melhorQtd = 0;
            Set<Item> vistos = new HashSet<>();
            for (ItemStack cand : ing.getItems()) {
                Item item = cand.getItem();
                if (!vistos.add(item)) continue;
                List<Integer> slots = porItem.get(item);
                if (slots == null) continue;
                long qtd = 0;
                for (int slot : slots) {
                    ItemStack noSlot = rede.getStackInSlot(slot);
                    if (!noSlot.isEmpty() && noSlot.getItem() == item && ing.test(noSlot))
                        qtd += noSlot.getCount();
                }
                if (qtd > melhorQtd) { melhor = item; melhorQtd = qtd; }
            }
            if (melhor == null) return ItemStack.EMPTY;
            preferencias.put(ing, melhor);
            return extrairDoItem(ing, melhor);
        }

        /**
         * Finds the matching slot with the highest damage across all candidate items and extracts
         * one from it; null when the first candidate is not damageable.
         */
        @Nullable
        private ItemStack extrairFerramentaMaisGasta(Ingredient ing) {
            ItemStack[] cands = ing.getItems();
            if (cands.length == 0 || !cands[0].isDamageableItem()) return null;
            int melhorSlot = -1;
            int melhorDano = -1;
            Set<Item> vistos = new HashSet<>();
            for (ItemStack cand : cands) {
                if (!vistos.add(cand.getItem())) continue;
                List<Integer> slots = porItem.get(cand.getItem());
                if (slots == null) continue;
                for (int slot : slots) {
                    ItemStack noSlot = rede.getStackInSlot(slot);
                    if (noSlot.isEmpty() || !ing.test(noSlot)) continue;
                    if (noSlot.getDamageValue() > melhorDano) {
                        melhorDano = noSlot.getDamageValue();
                        melhorSlot = slot;
                    }
                }
            }
            if (melhorSlot < 0) return ItemStack.EMPTY;
            return rede.extractItem(melhorSlot, 1, false);
        }

        /**
         * Extracts one from the first slot still holding the item and passing ing.
         */
        private ItemStack extrairDoItem(Ingredient ing, Item item) {
            List<Integer> slots = porItem.get(item);
            if (slots == null) return ItemStack.EMPTY;
            for (int slot : slots) {
                ItemStack noSlot = rede.getStackInSlot(slot);
                if (noSlot.isEmpty() || noSlot.getItem() != item || !ing.test(noSlot)) continue;
                ItemStack t = rede.extractItem(slot, 1, false);
                if (!t.isEmpty()) return t;
            }
            return ItemStack.EMPTY;
        }

        /**
         * Extracts one with the same item and components as modelo.
         */
        ItemStack extrairIgual(ItemStack modelo) {
            montar();
            List<Integer> slots = porItem.get(modelo.getItem());
            if (slots == null) return ItemStack.EMPTY;
            for (int slot : slots) {
                ItemStack noSlot = rede.getStackInSlot(slot);
                if (noSlot.isEmpty() || !ItemStack.isSameItemSameComponents(noSlot, modelo)) continue;
                ItemStack t = rede.extractItem(slot, 1, false);
                if (!t.isEmpty()) return t;
            }
            return ItemStack.EMPTY;
        }
    }
}
