package com.selrivio;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObservadorAstraBlockEntity extends BlockEntity implements MenuProvider {

    public final List<BlockPos> cofresConectados = new ArrayList<>();

    //Inventários vistos através de Visualizadores, acessados só para leitura/extração.
    public final List<BlockPos> cofresRemotos = new ArrayList<>();
    public final List<BlockPos> interfacesConectadas = new ArrayList<>();
    public final List<BlockPos> interfacesLigadas = new ArrayList<>();

    public static final int ALCANCE_INTERFACE = 64;

    //Chunks que guardam blocos desta rede, lembrados entre os scans
    private final Set<Long> chunksDaRede = new HashSet<>();

    //Interfaces já vistas nesta rede, usadas quando um scan sai incompleto
    private final Set<BlockPos> interfacesConhecidas = new HashSet<>();
    //Teto dos chunks conhecidos re-ancorados por ciclo
    private static final int MAX_CHUNKS_DA_REDE = 512;

    private int tickCounter = 0;

    @Nullable
    public UUID dono;

    // Handler público que roteia itens para a rede.
    public final IItemHandler handlerRede = new RoteadorInteligente();

    private List<ItemStack> receitasCache = null;

    //Três slots de melhorias
    public final ItemStackHandler inventarioMelhorias = new ItemStackHandler(3) {
        @Override protected void onContentsChanged(int slot) { ObservadorAstraBlockEntity.this.setChanged(); }
    };

    public ObservadorAstraBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OBSERVADOR_ASTRA_BE.get(), pos, state);
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        return new TerminalVisaoMenu(id, playerInv, this, false);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ObservadorAstraBlockEntity entity) {
        if (level.isClientSide) return;

        entity.tickCounter++;
        //ritmo do scan: 40 ticks com terminal aberto, 200 sem
        boolean terminalAberto = !entity.obterJogadoresComTerminalAberto().isEmpty();
        // Scans every 40 ticks with a terminal open, otherwise every 200.
        int intervalo = terminalAberto ? 40 : 200;
        // mantém os chunks conhecidos carregados entre os scans enquanto há terminal aberto ou encomendas na fila
        if ((terminalAberto || !entity.filaCrafting.isEmpty())
                && (level.getGameTime() + pos.asLong()) % 40L == 0L) {
            entity.segurarRedeConhecida();
        }
        //Varre a rede quando o intervalo passa
        if (entity.tickCounter >= intervalo) {
            entity.tickCounter = 0;
            entity.escanearRede();
        }
        //A cada 10 ticks verificamos se o inventário mudou para atualizar quem tem o terminal aberto
        entity.tickSync++;
        if (entity.tickSync >= 10) {
            entity.tickSync = 0;
            entity.sincronizarSeMudou();
        }

        //Progresso da fila de autocrafting
        entity.tickCrafting();

        //A cada 5 segundos, o Vigia confere as regras de estoque
        if ((level.getGameTime() + pos.asLong()) % 100L == 0L) entity.tickEstoque();

        //A cada segundo, reenvia o estado das máquinas se mudou
        if ((level.getGameTime() + pos.asLong()) % 20L == 0L) entity.sincronizarMaquinasSeMudou();

        //A cada meio segundo, sincroniza a lista de fluidos da rede se houver mudança
        if ((level.getGameTime() + pos.asLong()) % 10L == 0L) RedeFluidos.sincronizarSeMudou(entity);
    }

    // ==================== FLUIDOS ====================

    public final List<BlockPos> reservatoriosConectados = new ArrayList<>();
    int hashFluidosEnviado = 0;

    public List<RedeFluidos.FluidoRede> fluidosDaRede() { return RedeFluidos.fluidosDaRede(this); }

    public int inserirFluido(FluidStack resto, boolean simulate) {
        return RedeFluidos.inserirFluido(this, resto, simulate);
    }

    public FluidStack extrairFluido(FluidStack alvo, int maxMb, boolean simulate) {
        return RedeFluidos.extrairFluido(this, alvo, maxMb, simulate);
    }

    /** Handler de fluido da rede. */
    public IFluidHandler handlerFluidos() {
        return RedeFluidos.handler(this);
    }

    // ==================== AUTOCRAFTING ====================

    public static final int MAX_TAREFAS_NA_FILA = 32;
    private static final long NANOS_CRAFTING_POR_TICK = 3000000L;
    private static final int MAX_CRAFTS_POR_TICK = 512;
    public static final int TODAS_AS_ENCOMENDAS = -1;

    /** Tarefas esperando vez, na ordem em que entraram. */
    private final List<TarefaCrafting> filaCrafting = new ArrayList<>();
    private int proximoIdTarefa = 1;

    /** Qual encomenda cada jogador abriu para ver o progresso. */
    private final Map<UUID, Integer> encomendaVista = new HashMap<>();

    /** Onde o rodízio parou; a cada tick a fila começa de uma tarefa diferente. */
    private int inicioRodizio = 0;

    /** Tarefas lidas do NBT, esperando o nível para voltarem ao ar */
    @Nullable
    private ListTag filaGravada = null;

    /** Itens terminados há pouco tempo, para a tela dizer que ficaram prontos. Não persiste. */
    public static final int MAX_RECEM_CRIADOS = 9;
    private final LinkedList<ItemStack> recemCriados = new LinkedList<>();

    /** Cadência do aviso de progresso para a tela aberta (a cada 10 ticks). */
    private int tickProgresso = 0;
    private boolean progressoMudou = false;

    //Receita lembrada por item
    private final Map<Item, String> receitasLembradas = new HashMap<>();

    @Nullable
    public String receitaLembrada(Item item) { return receitasLembradas.get(item); }

    /** Guarda a receita escolhida para este item, ou esquece (null). Só marca mudança de verdade. */
    public void lembrarReceita(Item item, @Nullable String receitaId) {
        // Map.put returns the previous value, so storing the same recipe again reports no change
        // and does not mark the chunk dirty.
        boolean mudou = receitaId == null
                ? receitasLembradas.remove(item) != null
                : !receitaId.equals(receitasLembradas.put(item, receitaId));
        if (mudou) setChanged();
    }

    /** Receita preferida por item: padrões que fixam receita nas interfaces, sobrescritos pelas receitas lembradas. */
    public Map<Item, String> preferenciasDeReceita() {
        Map<Item, String> m = new HashMap<>();
        for (InterfaceArcanaBlockEntity ia : interfaces()) {
            // Pattern slots 0..119 are scanned, and fixed-recipe patterns give the item's
            // preferred recipe.
            for (int i = 0; i < 120; i++) {
                PadraoProcessamento p = ia.padrao(i);
                if (p == null || !p.fixaReceita() || p.receita == null) continue;
                String s;
                // Type 1 is prefixed "mesa:", type 2 "forno:", and every other type "corte:".
                switch (p.tipo) {
                    case 1: s = "mesa:"; break;
                    case 2: s = "forno:"; break;
                    default: s = "corte:"; break;
                }
                // putIfAbsent keeps the first pattern found per item, in interface order.
                // Remembered recipes still override below.
                m.putIfAbsent(p.saidaPrincipal().getItem(), s + p.receita);
            }
        }
        // as receitas lembradas sobrescrevem as dos padrões
        m.putAll(receitasLembradas);
        return m;
    }

    // ==================== VIGIA ====================
    // Mantém N cópias de um item na rede. A cada 5 s (tickEstoque) lê a contagem da rede e enfileira reposições.

    public static final int MAX_REGRAS = 32;
    private static final int LOTE_MAXIMO = 1024;
    public static final int ESTOQUE_OK = 0;
    public static final int ESTOQUE_ENCOMENDANDO = 1;
    public static final int ESTOQUE_FALTA = 2;
    public static final int ESTOQUE_DESLIGADA = 3;
    public static final int ESTOQUE_SEM_RECEITA = 4;
    public static final int ESTOQUE_ESPERA = 5;
    public static final int ESTOQUE_REDE_CHEIA = 6;
    private static final long REPOSICAO_PARADA_MAXIMA = 2400L;
    private static final int MAX_PLANOS_POR_VOLTA = 3;

    private int inicioEstoque = 0;

    /** Uma regra do Vigia por item: a rede deve guardar no mínimo {@code alvo} cópias. */
    public static final class RegraEstoque {
        public final ItemStack modelo;
        public long alvo;
        public boolean ligada = true;

        /** Dono usado nas encomendas abertas pela regra. */
        @Nullable public UUID dono;

        int idTarefa = 0;            //reposição aberta, 0 quando não tem
        long proximaTentativa = 0;   //game time da próxima tentativa
        int falhas = 0;
        /** Game time em que a reposição ficou parada. Não persiste. */
        long paradaDesde = 0;

        //resultado da última conferência
        public long naRede = 0;
        public int estado = ESTOQUE_OK;
        public ItemStack falta = ItemStack.EMPTY;

        RegraEstoque(ItemStack modelo, long alvo, @Nullable UUID dono) {
            // The model is stored with count 1. Only item and components matter when matching
            // rules.
            this.modelo = modelo.copyWithCount(1);
            this.alvo = alvo;
            this.dono = dono;
        }

        public int segundosParaTentar(long agora) {
            if (estado != ESTOQUE_FALTA
                    && estado != ESTOQUE_SEM_RECEITA
                    && estado != ESTOQUE_ESPERA) return 0;
            // The countdown is reported only for waiting states. The division by 20 converts ticks
            // to seconds, and negative values become 0.
            return (int) Math.max(0, (proximaTentativa - agora) / 20);
        }

        // espera exponencial: 600 ticks dobrando a cada falha, até 12000
        void adiar(long agora) {
            falhas++;
            // Backoff doubles from 600 ticks: failure 1 waits 600, 2 waits 1200, 3 waits 2400, 4
            // waits 4800, 5 waits 9600, and 6 or more wait 12000. The shift is capped at 5 so it
            // can never overflow.
            proximaTentativa = agora + Math.min(12000L, 600L << Math.min(5, falhas - 1));
        }
    }

    private final List<RegraEstoque> regrasEstoque = new ArrayList<>();
    private int hashEstoqueEnviado = 0;
    public static final String RECEITA_AUTOMATICA = "auto";

    public List<RegraEstoque> regrasEstoque() { return regrasEstoque; }

    /** Guarda a quantidade desejada. Um item, uma regra; repetir o pedido atualiza a mesma. */
    public boolean adicionarRegra(UUID dono, ItemStack item, long alvo) {
        if (item.isEmpty() || alvo <= 0) return false;
        for (RegraEstoque r : regrasEstoque) {
            if (ItemStack.isSameItemSameComponents(r.modelo, item)) {
                r.alvo = alvo;
                r.ligada = true;
                r.proximaTentativa = 0;
                setChanged();
                // Updating an existing rule re-enables it, resets its backoff and checks it
                // immediately. The owner is not changed.
                tickEstoque();
                return true;
            }
        }
        // New rules beyond MAX_REGRAS are refused. Updating an existing rule is still possible
        // when the list is full.
        if (regrasEstoque.size() >= MAX_REGRAS) return false;
        regrasEstoque.add(new RegraEstoque(item, alvo, dono));
        setChanged();
        tickEstoque();
        return true;
    }

    /** A regra na posição do cliente, só vale se o item ainda é o mesmo. */
    @Nullable
    private RegraEstoque regra(int pos, ItemStack item) {
        if (pos < 0 || pos >= regrasEstoque.size()) return null;
        RegraEstoque r = regrasEstoque.get(pos);
        // The client sends both index and item. The item check rejects a request made against an
        // outdated list in which the index now points to another rule.
        return ItemStack.isSameItemSameComponents(r.modelo, item) ? r : null;
    }

    public void mudarAlvoDaRegra(int pos, ItemStack item, long alvo) {
        RegraEstoque r = regra(pos, item);
        if (r == null) return;
        // The target is clamped to 1..Integer.MAX_VALUE even though the field is a long.
        r.alvo = Math.max(1, Math.min(Integer.MAX_VALUE, alvo));
        // Changing the target retries immediately unless the rule is in a failure backoff. A
        // different target does not make a missing ingredient appear.
        if (r.estado != ESTOQUE_FALTA
                && r.estado != ESTOQUE_SEM_RECEITA) {
            r.proximaTentativa = 0;
        }
        setChanged();
        progressoMudou = true;
        tickEstoque();
    }

    public void alternarRegra(int pos, ItemStack item) {
        RegraEstoque r = regra(pos, item);
        if (r == null) return;
        r.ligada = !r.ligada;
        r.proximaTentativa = 0;
        setChanged();
        tickEstoque();
    }

    public void removerRegra(int pos, ItemStack item) {
        RegraEstoque r = regra(pos, item);
        if (r == null) return;
        regrasEstoque.remove(r);
        setChanged();
        progressoMudou = true;
        enviarProgressoATodos();
    }

    /** Maior alvo das regras ligadas para este item, 0 se não tem regra. */
    public long alvoDeEstoque(ItemStack item) {
        long alvo = 0;
        for (RegraEstoque r : regrasEstoque) {
            if (r.ligada && ItemStack.isSameItemSameComponents(r.modelo, item)) {
                alvo = Math.max(alvo, r.alvo);
            }
        }
        return alvo;
    }

    /**
     * Confere cada regra contra a contagem da rede e abre reposições quando falta.
     * Planeja no máximo algumas regras por volta; a próxima volta começa pela primeira adiada.
     */
    private void tickEstoque() {
        if (regrasEstoque.isEmpty() || level == null) return;
        long agora = level.getGameTime();
        Agrupamento ag = obterAgrupamentoTerminal();
        int total = regrasEstoque.size();
        int planeadas = 0;
        int adiada = -1;
        for (int k = 0; k < total; k++) {
            int i = (inicioEstoque + k) % total;
            RegraEstoque r = regrasEstoque.get(i);
            long n = 0;
            for (ItemStack s : ag.itens()) {
                if (ItemStack.isSameItemSameComponents(s, r.modelo)) n += s.getCount();
            }
            r.naRede = n;

            if (!r.ligada) {
                r.estado = ESTOQUE_DESLIGADA;
                r.paradaDesde = 0;
                continue;
            }

            //encomenda que o Vigia já abriu e ainda não terminou
            if (r.idTarefa == 0) {
                //após carregar, a tarefa automática já está na fila; acha pelo item
                for (TarefaCrafting t : filaCrafting) {
                    if (t.automatica && ItemStack.isSameItemSameComponents(t.alvo, r.modelo)) {
                        r.idTarefa = t.id;
                        break;
                    }
                }
            }
            TarefaCrafting emCurso = r.idTarefa == 0 ? null : encomenda(r.idTarefa);
            if (emCurso != null) {
                // Task state 1 is treated as "network full" and is never cancelled by timeout.
                // Automatic tasks in that state are also never taken by cederReposicoes or
                // reposicoesQueCedem.
                if (emCurso.estado == 1) {
                    r.estado = ESTOQUE_REDE_CHEIA;
                    r.paradaDesde = 0;
                } else {
                    if (emCurso.estado == 8) {
                        //tarefa parada: passado o teto, cancela e adia a regra
                        if (r.paradaDesde == 0) {
                            r.paradaDesde = agora;
                        } else if (agora - r.paradaDesde >= REPOSICAO_PARADA_MAXIMA) {
                            List<ItemStack> faltas = emCurso.faltandoParaTela();
                            filaCrafting.remove(emCurso);
                            emCurso.cancelar(this);
                            r.idTarefa = 0;
                            r.paradaDesde = 0;
                            r.estado = ESTOQUE_FALTA;
                            r.falta = faltas.isEmpty() ? ItemStack.EMPTY : faltas.get(0).copy();
                            r.adiar(agora);
                            setChanged();
                            sincronizarTodos();
                            continue;
                        }
                    } else {
                        r.paradaDesde = 0;
                    }
                    r.estado = ESTOQUE_ENCOMENDANDO;
                }
                continue;
            }
            // Reached only when the task no longer exists (finished or cancelled elsewhere). The
            // stale id is cleared so the rule can plan again.
            r.idTarefa = 0;
            r.paradaDesde = 0;

            //alvo atingido
            if (n >= r.alvo) {
                r.estado = ESTOQUE_OK;
                r.falhas = 0;
                r.proximaTentativa = 0;
                r.falta = ItemStack.EMPTY;
                continue;
            }
            // While backing off, FALTA and SEM_RECEITA are kept so the screen still explains why
            // the rule is waiting.
            if (agora < r.proximaTentativa) {
                //mantém o estado de falta/sem receita enquanto espera
                if (r.estado != ESTOQUE_FALTA
                        && r.estado != ESTOQUE_SEM_RECEITA) {
                    r.estado = ESTOQUE_ESPERA;
                }
                continue;
            }

            // Four queue slots are kept free of automatic restocks so player orders always have
            // room. This only delays the rule for 100 ticks and does not count as a failure.
            if (filaCrafting.size() >= MAX_TAREFAS_NA_FILA - 4) {
                //sem margem na fila não planeja
                r.estado = ESTOQUE_ESPERA;
                r.proximaTentativa = agora + 100;
                continue;
            }
            if (planeadas >= MAX_PLANOS_POR_VOLTA) {
                // Only MAX_PLANOS_POR_VOLTA (3) rules plan per call. The first rule skipped for
                // this reason becomes the start of the next round, so no rule is starved.
                if (adiada < 0) adiada = i;
                continue;
            }
            planeadas++;

            // The batch is the shortfall capped at LOTE_MAXIMO. For example, a target of 5000 with
            // 1200 in the network yields 1024 per round, and the remaining 2776 come in later
            // rounds.
            int lote = (int) Math.min(LOTE_MAXIMO, r.alvo - n);
            Agrupamento paraRepor = agrupamentoParaRepor(r);
            PlanejadorCrafting.Resultado plano = planejarReposicao(r.modelo, lote, paraRepor, false);
            // The missing item shown to the player comes from the first full-batch plan, not from
            // the halved attempts.
            ItemStack faltou = plano.faltando.isEmpty() ? ItemStack.EMPTY : plano.faltando.get(0).copy();
            // "No recipe" means the plan failed without any missing ingredient and not for the
            // nao_rende reason. In that case halving the batch cannot help, so the loop below is
            // skipped.
            boolean semReceita = !plano.ok && plano.faltando.isEmpty()
                    && !"selrivio.plano.nao_rende".equals(plano.erro);

            //não cabe o lote inteiro: tenta metades
            int tentativa = 0;
            // Halves the batch up to 6 times. For example, 1024 tries 512, 256, 128, 64, 32 and
            // 16, stopping early once the batch reaches 1. Halved plans are made with soEstrito
            // set to true.
            while (!plano.ok && !semReceita && tentativa < 6 && lote > 1) {
                lote = Math.max(1, lote / 2);
                plano = planejarReposicao(r.modelo, lote, paraRepor, true);
                tentativa++;
            }

            if (!plano.ok) {
                r.estado = semReceita
                        ? ESTOQUE_SEM_RECEITA
                        : ESTOQUE_FALTA;
                r.falta = faltou;
                r.adiar(agora);
                continue;
            }
            TarefaCrafting t = new TarefaCrafting(r.modelo, lote,
                    r.dono == null ? new UUID(0, 0) : r.dono, plano);
            t.automatica = true;
            adicionarTarefa(t);
            r.idTarefa = t.id;
            r.estado = ESTOQUE_ENCOMENDANDO;
            r.falhas = 0;
            r.falta = ItemStack.EMPTY;
        }
        // With no deferral, the next round starts at index 0. inicioEstoque is always reduced
        // modulo the current size, so removing rules cannot make it point out of range.
        inicioEstoque = adiada >= 0 ? adiada : 0;

        // The hash includes the countdown in 5-second buckets, so the screen is refreshed at most
        // every 5 s for timer changes rather than every check.
        int hash = 1;
        for (RegraEstoque r : regrasEstoque) {
            hash = hash * 31 + Objects.hash(r.naRede, r.alvo, r.ligada, r.estado, r.idTarefa,
                    r.falta.getItem(), r.segundosParaTentar(agora) / 5);
        }
        if (hash != hashEstoqueEnviado) {
            hashEstoqueEnviado = hash;
            progressoMudou = true;
        }
    }

    /** Plano de reposição; falha com "nao_rende" se o plano não aumenta a quantidade do item na rede. */
    private PlanejadorCrafting.Resultado planejarReposicao(ItemStack modelo, int lote, Agrupamento ag, boolean soEstrito) {
        PlanejadorCrafting.Resultado p = planejar(modelo, lote, null, ag, soEstrito);
        if (!p.ok) return p;
        long feito = 0, gasto = 0;
        for (ItemStack s : p.aFabricar) if (ItemStack.isSameItemSameComponents(s, modelo)) feito += s.getCount();
        for (ItemStack s : p.usaDaRede) if (ItemStack.isSameItemSameComponents(s, modelo)) gasto += s.getCount();
        // A plan that consumes as many model items from the network as it makes yields nothing. It
        // is marked as a failure with "nao_rende" so the rule does not loop forever crafting the
        // item out of itself.
        if (feito - gasto <= 0) {
            p.ok = false;
            p.erro = "selrivio.plano.nao_rende";
        }
        return p;
    }

    /** Agrupamento sem o que outras regras guardam e sem os itens comprimidos que se desmancham no próprio modelo. */
    private Agrupamento agrupamentoParaRepor(RegraEstoque regra) {
        ItemStack modelo = regra.modelo;
        Agrupamento ag = obterAgrupamento();
        for (ItemStack s : ag.itens()) {
            long guardar = 0;
            for (RegraEstoque outra : regrasEstoque) {
                if (outra != regra && outra.ligada && ItemStack.isSameItemSameComponents(outra.modelo, s)) {
                    guardar = Math.max(guardar, outra.alvo);
                }
            }
            // Items that other enabled rules want to keep are subtracted, up to their highest
            // target, so one rule's restock cannot consume another rule's stock. The count is
            // clamped at 0.
            if (guardar > 0) s.setCount((int) Math.max(0, s.getCount() - guardar));
        }
        // Decompression is only considered for a model without components, matching
        // obterAgrupamentoTerminal, which only decompresses plain items.
        if (level == null || !modelo.getComponentsPatch().isEmpty()) return ag;
        List<CofreAstraBlockEntity> cofres = cofresComCompressao();
        if (cofres.isEmpty()) return ag;

        RecipeManager gestor = level.getRecipeManager();
        RegistryAccess registos = level.registryAccess();
        Map<Item, Long> tirar = new HashMap<>();
        for (CofreAstraBlockEntity cofre : cofres) {
            for (int i = 0; i < cofre.getSlotsAtivos(); i++) {
                ItemStack s = cofre.inventarioPrincipal.getStackInSlot(i);
                // A compressed stack of the model's own item is skipped. Only items that break
                // down into the model are removed from the pool.
                if (s.isEmpty() || !s.getComponentsPatch().isEmpty() || s.getItem() == modelo.getItem()) continue;
                Item atual = s.getItem();
                for (int k = 0; k < 12; k++) {
                    ItemStack menor = DescompressaoRede.desmanchaEm(gestor, registos, atual);
                    if (menor.isEmpty() || menor.getItem() == s.getItem()) break;
                    // An item whose decompression chain reaches the model is withheld entirely
                    // from the pool. Otherwise the planner could plan to craft the model from a
                    // compressed form of itself, a plan that never increases the model count.
                    if (menor.getItem() == modelo.getItem()) {
                        tirar.merge(s.getItem(), (long) s.getCount(), Long::sum);
                        break;
                    }
                    atual = menor.getItem();
                }
            }
        }
        if (tirar.isEmpty()) return ag;
        for (ItemStack s : ag.itens()) {
            Long t = tirar.get(s.getItem());
            if (t == null || t <= 0 || !s.getComponentsPatch().isEmpty()) continue;
            long fica = s.getCount() - t;
            // The remaining amount to remove is carried over across rows of the same item, so two
            // rows totalling less than the withheld amount both end at 0.
            tirar.put(s.getItem(), Math.max(0, -fica));
            s.setCount((int) Math.max(0, fica));
        }
        return ag;
    }

    // ==================== ENCOMENDAS ====================

    /** Reposições automáticas que ainda podem ser canceladas para dar lugar a uma encomenda. */
    private List<TarefaCrafting> reposicoesQueCedem() {
        List<TarefaCrafting> l = new ArrayList<>();
        for (TarefaCrafting t : filaCrafting) {
            // Automatic tasks not in state 1 and not finished may yield to player orders.
            if (t.automatica && t.estado != 1 && !t.terminou()) l.add(t);
        }
        return l;
    }

    /** Plano que conta também com os materiais reservados pelas reposições que cedem. */
    public PlanejadorCrafting.Resultado planejarComCessao(ItemStack alvo, int quantidade, @Nullable String receitaId) {
        PlanejadorCrafting.Resultado plano = planejar(alvo, quantidade, receitaId);
        // Cession is only tried when the plan failed because something was missing. Failures
        // without a missing list (no recipe, no world) would not change.
        if (plano.ok || plano.faltando.isEmpty()) return plano;
        List<TarefaCrafting> cedem = reposicoesQueCedem();
        if (cedem.isEmpty()) return plano;
        Agrupamento ag = obterAgrupamento();
        List<ItemStack> bolsas = new ArrayList<>();
        // The materials reserved by yielding restocks are added to the pool as withdrawable. This
        // checks whether cancelling them would free enough.
        for (TarefaCrafting t : cedem) t.somarMateriaisDaRede(bolsas);
        for (ItemStack b : bolsas) {
            boolean junto = false;
            for (int i = 0; i < ag.itens().size(); i++) {
                ItemStack s = ag.itens().get(i);
                if (ItemStack.isSameItemSameComponents(s, b)) {
                    // The sum is clamped to Integer.MAX_VALUE before narrowing to the int count.
                    s.setCount((int) Math.min(Integer.MAX_VALUE, (long) s.getCount() + b.getCount()));
                    ag.retiravel().set(i, true);
                    junto = true;
                    break;
                }
            }
            if (!junto) {
                ag.itens().add(b.copy());
                ag.retiravel().add(true);
            }
        }
        PlanejadorCrafting.Resultado comCessao = planejar(alvo, quantidade, receitaId, ag, false);
        // On failure the original plan is returned, so the caller sees the missing items of the
        // real network.
        return comCessao.ok ? comCessao : plano;
    }

    /** Cancela as reposições que cedem.
     *  @return se alguma foi cancelada */
    private boolean cederReposicoes() {
        Set<Integer> canceladas = new HashSet<>();
        var it = filaCrafting.iterator();
        while (it.hasNext()) {
            TarefaCrafting t = it.next();
            if (!t.automatica || t.estado == 1 || t.terminou()) continue;
            it.remove();
            t.cancelar(this);
            canceladas.add(t.id);
        }
        if (canceladas.isEmpty()) return false;
        //as regras afetadas esperam 600 ticks, sem contar como falha
        long depois = level == null ? 0 : level.getGameTime() + 600;
        for (RegraEstoque r : regrasEstoque) {
            if (!canceladas.contains(r.idTarefa)) continue;
            r.idTarefa = 0;
            r.paradaDesde = 0;
            r.estado = ESTOQUE_ESPERA;
            r.proximaTentativa = Math.max(r.proximaTentativa, depois);
        }
        setChanged();
        return true;
    }

    /** Põe uma encomenda na fila, só se o plano fechar. */
    public PlanejadorCrafting.Resultado encomendar(ServerPlayer player, ItemStack alvo, int quantidade) {
        return encomendar(player.getUUID(), alvo, quantidade, null);
    }

    public PlanejadorCrafting.Resultado encomendar(UUID dono, ItemStack alvo, int quantidade) {
        return encomendar(dono, alvo, quantidade, null);
    }
    public PlanejadorCrafting.Resultado encomendar(UUID dono, ItemStack alvo, int quantidade, @Nullable String receitaId) {
        //se a rede atual não alcança, mas com cessão alcança, cancela as reposições e replaneja
        PlanejadorCrafting.Resultado plano = planejar(alvo, quantidade, receitaId);
        if (!plano.ok && !plano.faltando.isEmpty()
                && planejarComCessao(alvo, quantidade, receitaId).ok) {
            if (cederReposicoes()) plano = planejar(alvo, quantidade, receitaId);
        }
        if (!plano.ok) return plano;
        //Fila cheia: cancela a última reposição automática que puder ceder para abrir espaço
        if (filaCrafting.size() >= MAX_TAREFAS_NA_FILA) {
            for (int i = filaCrafting.size() - 1; i >= 0; i--) {
                TarefaCrafting t = filaCrafting.get(i);
                if (t.automatica && t.estado != 1) {
                    filaCrafting.remove(i);
                    t.cancelar(this);
                    break;
                }
            }
        }
        if (filaCrafting.size() >= MAX_TAREFAS_NA_FILA) {
            plano.ok = false;
            plano.erro = "selrivio.plano.fila_cheia";
            return plano;
        }
        adicionarTarefa(new TarefaCrafting(alvo, quantidade, dono, plano));
        enviarProgressoATodos();
        return plano;
    }

    public void adicionarTarefa(TarefaCrafting t) {
        // A task with an id above zero keeps it. Only ids of 0 or below draw from the counter.
        if (t.id <= 0) t.id = proximoIdTarefa++;
        filaCrafting.add(t);
        setChanged();
        progressoMudou = true;
    }

    public PlanejadorCrafting.Resultado planejar(ItemStack alvo, int quantidade) {
        return planejar(alvo, quantidade, null);
    }
    public PlanejadorCrafting.Resultado planejar(ItemStack alvo, int quantidade,
                                                  @Nullable String receitaId) {
        return planejar(alvo, quantidade, receitaId, null, false);
    }

    /** Planeja com um agrupamento opcional e uma receita opcionalmente forçada. */
    private PlanejadorCrafting.Resultado planejar(ItemStack alvo, int quantidade,
                                                   @Nullable String receitaId, @Nullable Agrupamento ag,
                                                   boolean soEstrito) {
        if (level == null) {
            PlanejadorCrafting.Resultado r = new PlanejadorCrafting.Resultado();
            r.erro = "selrivio.plano.sem_mundo";
            return r;
        }
        if (ag == null) ag = obterAgrupamento();
        Map<Item, String> prefs = preferenciasDeReceita();
        String forcada = receitaId;
        // "auto" removes the remembered preference for this item only and forces nothing, so the
        // planner chooses freely.
        if (ObservadorAstraBlockEntity.RECEITA_AUTOMATICA.equals(receitaId)) {
            //"auto": ignora a preferência guardada para este item
            prefs.remove(alvo.getItem());
            forcada = null;
        }
        // An empty recipe id is treated as "none forced".
        if (forcada != null && forcada.isEmpty()) forcada = null;
        return PlanejadorCrafting.planejar(level.getRecipeManager(), level.registryAccess(),
                ag.itens(), ag.retiravel(), alvo, quantidade, indiceMaquinas(), prefs, forcada, soEstrito);
    }

    /** Cancela e descarta todas as tarefas da fila. */
    public void cancelarTodasAsTarefas() {
        for (TarefaCrafting t : filaCrafting) t.cancelar(this);
        filaCrafting.clear();
    }

    /** Cancela uma encomenda, ou todas (TODAS_AS_ENCOMENDAS), e avisa os donos. */
    public void cancelarEncomenda(int id) {
        List<TarefaCrafting> canceladas = new ArrayList<>();
        Iterator<TarefaCrafting> it = filaCrafting.iterator();
        while (it.hasNext()) {
            TarefaCrafting t = it.next();
            if (id != TODAS_AS_ENCOMENDAS && t.id != id) continue;
            it.remove();
            canceladas.add(t);
        }
        if (canceladas.isEmpty()) return;
        for (TarefaCrafting t : canceladas) {
            t.cancelar(this);
            t.avisarDono(this);
        }
        setChanged();
        progressoMudou = true;
        enviarProgressoATodos();
        sincronizarTodos();
    }

    /** Pausa ou retoma uma encomenda. */
    public void alternarPausa(int id) {
        for (TarefaCrafting t : filaCrafting) {
            if (t.id != id) continue;
            t.alternarPausa();
            setChanged();
            progressoMudou = true;
            enviarProgressoATodos();
            return;
        }
    }

    /** Registra qual encomenda o jogador está vendo (id negativo: nenhuma) e envia o progresso. */
    public void verEncomenda(ServerPlayer p, int id) {
        if (id < 0) encomendaVista.remove(p.getUUID());
        else encomendaVista.put(p.getUUID(), id);
        enviarProgresso(p);
    }

    @Nullable
    public TarefaCrafting encomenda(int id) {
        for (TarefaCrafting t : filaCrafting) if (t.id == id) return t;
        return null;
    }

    public List<Integer> idsDasEncomendas() {
        List<Integer> l = new ArrayList<>();
        for (TarefaCrafting t : filaCrafting) l.add(t.id);
        return l;
    }

    // ==================== INTERFACES ARCANAS ====================

    /** Liga ou desliga uma interface à rede fora do alcance dos dutos. Devolve se ficou ligada. */
    public boolean alternarInterfaceLigada(BlockPos pos) {
        BlockPos p = pos.immutable();
        boolean ligada;
        if (interfacesLigadas.remove(p)) {
            interfacesConectadas.remove(p);
            ligada = false;
        } else {
            interfacesLigadas.add(p);
            ligada = true;
        }
        setChanged(); escanearRede(); return ligada;
    }

    public static final int ALCANCE_SEM_MELHORIA = 64;

    /** Uma máquina da rede e a interface que a enxergou. */
    public record MaquinaRede(InterfaceArcanaBlockEntity iface, InterfaceArcanaBlockEntity.Maquina maquina) {}

    /** As interfaces conectadas e carregadas. */
    public List<InterfaceArcanaBlockEntity> interfaces() {
        List<InterfaceArcanaBlockEntity> l = new ArrayList<>();
        if (level == null) return l;
        for (BlockPos p : interfacesConectadas) {
            if (level.isLoaded(p) && level.getBlockEntity(p) instanceof InterfaceArcanaBlockEntity ia) l.add(ia);
        }
        return l;
    }

    /** As máquinas, sem repetir: se a mesma máquina está em mais de uma interface, fica com a mais perto
     *  (encostadas e de entrada têm prioridade). Cache por tick. */
    private long maquinasUnicasEm = Long.MIN_VALUE;
    private Map<BlockPos, MaquinaRede> maquinasUnicas = Map.of();

    public Map<BlockPos, MaquinaRede> maquinasUnicas() {
        if (level == null) return Map.of();
        long agora = level.getGameTime();
        // Cached per game tick. Repeated calls in the same tick reuse the map even if interfaces
        // changed during the tick.
        if (agora == maquinasUnicasEm) return maquinasUnicas;
        Map<BlockPos, MaquinaRede> m = new LinkedHashMap<>();
        Map<BlockPos, Double> distancia = new HashMap<>();
        for (InterfaceArcanaBlockEntity ia : interfaces()) {
            for (InterfaceArcanaBlockEntity.Maquina maq : ia.maquinas()) {
                // Machines touching an interface or fed by one of its inputs get distance -1 and
                // always win. Otherwise the nearest interface by squared distance owns the
                // machine, and the first seen wins ties.
                double d = maq.encostada() || maq.daEntrada() ? -1 : maq.pos().distSqr(ia.getBlockPos());
                Double atual = distancia.get(maq.pos());
                if (atual != null && d >= atual) continue;
                distancia.put(maq.pos(), d);
                m.put(maq.pos(), new MaquinaRede(ia, maq));
            }
        }
        maquinasUnicas = m;
        maquinasUnicasEm = agora;
        return m;
    }

    /** A interface dona da máquina em `pos`, ou null. */
    @Nullable
    public InterfaceArcanaBlockEntity donaDaMaquina(BlockPos pos) {
        MaquinaRede r = maquinasUnicas().get(pos);
        return r == null ? null : r.iface();
    }

    // ==================== ÍNDICE DE RECEITAS DAS MÁQUINAS ====================

    private String assinaturaMaquinas = "";
    private Object indiceMaquinasDe = null;
    private Map<Item, List<ReceitaRede>> indiceMaquinas = Map.of();
    private List<ItemStack> saidasMaquinas = List.of();

    public Map<Item, List<ReceitaRede>> indiceMaquinas() {
        if (level == null) return Map.of();

        List<InterfaceArcanaBlockEntity> ifs = interfaces();

        //Monta a assinatura da rede; se não mudou, devolve o índice em cache
        StringBuilder sb = new StringBuilder();
        Set<RecipeType<?>> tiposForno = new LinkedHashSet<>();
        Set<Block> blocosDeMod = new LinkedHashSet<>();
        Set<ResourceLocation> familiasDeMod = new HashSet<>();
        boolean cortador = false;
        for (InterfaceArcanaBlockEntity ia : ifs) {
            // The signature combines interface positions, their pattern versions, per-pattern
            // machine availability, furnace recipe types, the stonecutter presence and the
            // learned-recipe version. Any change rebuilds the index.
            sb.append(ia.getBlockPos().asLong()).append(':').append(ia.versaoPadroes).append(';');
            for (InterfaceArcanaBlockEntity.Maquina m : ia.maquinas()) {
                if (m.tipo() == InterfaceArcanaBlockEntity.Tipo.FORNO && m.tipoReceita() != null) tiposForno.add(m.tipoReceita());
                if (m.tipo() == InterfaceArcanaBlockEntity.Tipo.CORTADOR) cortador = true;
                //máquina de mod só conta se a interface acessa os itens dela; um bloco por família
                if (m.tipo() == InterfaceArcanaBlockEntity.Tipo.MAQUINA && ia.itensDaMaquina(m) != null) {
                    Block b = level.getBlockState(m.pos()).getBlock();
                    ResourceLocation f = FamiliaMaquina.de(level, b);
                    if (familiasDeMod.add(f)) blocosDeMod.add(b);
                }
            }
            for (int i = 0; i < 120; i++) {
                PadraoProcessamento p = ia.padrao(i);
                // One character per existing pattern, so the index is rebuilt when a pattern gains
                // or loses a usable machine.
                if (p != null) sb.append(ia.temMaquinaPara(p) ? '1' : '0');
            }
        }
        for (RecipeType<?> t : tiposForno) {
            sb.append(BuiltInRegistries.RECIPE_TYPE.getKey(t)).append(',');
        }
        if (cortador) sb.append("corte");
        ReceitasAprendidas aprendidas = level.getServer() == null ? null
                : ReceitasAprendidas.de(level.getServer());
        if (aprendidas != null) {
            sb.append("|A").append(aprendidas.versao()).append(':');
            //as famílias das máquinas de mod também entram na assinatura
            for (Block b : blocosDeMod) sb.append(FamiliaMaquina.de(level, b)).append(',');
        }
        String assinatura = sb.toString();

        //o índice também é refeito quando o gestor de receitas muda
        RecipeManager gestor = level.getRecipeManager();
        // The index is also rebuilt when the RecipeManager instance changes, since the recipe
        // manager is replaced when recipes reload. It is compared by reference.
        if (assinatura.equals(assinaturaMaquinas) && gestor == indiceMaquinasDe) return indiceMaquinas;

        RegistryAccess registos = level.registryAccess();
        Map<Item, List<ReceitaRede>> novo = new HashMap<>();
        for (InterfaceArcanaBlockEntity ia : ifs) {
            for (int i = 0; i < 120; i++) {
                PadraoProcessamento p = ia.padrao(i);
                // Fixed-recipe patterns act only as preferences and are left out of the index.
                // Patterns without a usable machine are also left out.
                if (p == null || p.fixaReceita() || !ia.temMaquinaPara(p)) continue;
                ReceitaRede r = new ReceitaRede.Padrao(ia.getBlockPos(), p, ia.iconeDoPadrao(p));
                novo.computeIfAbsent(r.saida().getItem(), k -> new ArrayList<>()).add(r);
            }
        }
        //Receitas aprendidas das máquinas de mod presentes na rede
        if (aprendidas != null) {
            for (Block b : blocosDeMod) {
                for (PadraoProcessamento p : aprendidas.receitasDe(level, b)) {
                    //Os catalisadores de cada receita são marcados uma única vez
                    if (!p.catalisadoresConferidos) {
                        p.catalisadoresConferidos = true;
                        CatalisadoresReceita.marcar(level, p);
                    }
                    ReceitaRede r = new ReceitaRede.Aprendida(p);
                    if (r.saida().isEmpty()) continue;
                    novo.computeIfAbsent(r.saida().getItem(), k -> new ArrayList<>()).add(r);
                }
            }
        }
        for (RecipeType<?> tipo : tiposForno) {
            for (Object o : gestor.getAllRecipesFor((RecipeType) tipo)) {
                RecipeHolder<?> h = (RecipeHolder<?>) o;
                if (!(h.value() instanceof AbstractCookingRecipe)) continue;
                @SuppressWarnings("unchecked")
                RecipeHolder<AbstractCookingRecipe> ch = (RecipeHolder<AbstractCookingRecipe>) h;
                try {
                    ReceitaRede.Cozimento r = new ReceitaRede.Cozimento(ch, registos);
                    if (r.saida().isEmpty() || r.ingrediente().isEmpty()) continue;
                    novo.computeIfAbsent(r.saida().getItem(), k -> new ArrayList<>()).add(r);
                } catch (Exception ignored) {}
            }
        }
        if (cortador) {
            for (RecipeHolder<StonecutterRecipe> h : gestor.getAllRecipesFor(RecipeType.STONECUTTING)) {
                try {
                    ReceitaRede.Corte r = new ReceitaRede.Corte(h, registos);
                    if (r.saida().isEmpty()) continue;
                    novo.computeIfAbsent(r.saida().getItem(), k -> new ArrayList<>()).add(r);
                } catch (Exception ignored) {}
            }
        }

        //Uma entrada por item que alguma receita do índice produz
        List<ItemStack> saidas = new ArrayList<>();
        // saidasMaquinas is rebuilt together with the index, so both always describe the same
        // state.
        for (Map.Entry<Item, List<ReceitaRede>> e : novo.entrySet()) {
            saidas.add(new ItemStack(e.getKey()));
        }
        indiceMaquinas = novo;
        saidasMaquinas = saidas;
        assinaturaMaquinas = assinatura;
        indiceMaquinasDe = gestor;
        return novo;
    }

    /** Itens que as máquinas da rede sabem fazer. */
    public List<ItemStack> saidasMaquinas() {
        // The call refreshes saidasMaquinas as a side effect, and its return value is
        // intentionally ignored.
        indiceMaquinas(); //garante o índice (e a lista) atualizado
        return saidasMaquinas;
    }

    /** Máquinas que podem fazer a receita, sem as reservadas por tarefas. */
    public List<MaquinaRede> maquinasPara(ReceitaRede r) {
        List<MaquinaRede> l = new ArrayList<>(todasAsMaquinasPara(r));
        l.removeIf(m -> maquinaReservada(m.maquina().pos()));
        return l;
    }

    /** Cache por tick das máquinas de cada receita. */
    private long maquinasParaEm = Long.MIN_VALUE;
    private final Map<String, List<MaquinaRede>> maquinasParaCache = new HashMap<>();

    public List<MaquinaRede> todasAsMaquinasPara(ReceitaRede r) {
        if (level == null) return List.of();
        long agora = level.getGameTime();
        //trocou o tick, esquece o cache
        if (agora != maquinasParaEm) { maquinasParaCache.clear(); maquinasParaEm = agora; }
        String chave = r.chave();
        List<MaquinaRede> l = maquinasParaCache.get(chave);
        if (l == null) {
            l = Collections.unmodifiableList(procurarMaquinasPara(r));
            maquinasParaCache.put(chave, l);
        }
        return l;
    }

    /* Procura as máquinas da rede que servem para a receita. */
    private List<MaquinaRede> procurarMaquinasPara(ReceitaRede r) {
        List<MaquinaRede> l = new ArrayList<>();
        if (level == null) return l;

        if (r instanceof ReceitaRede.Cozimento coz) {
            ItemStack[] itens = coz.ingrediente().getItems();

            for (MaquinaRede mr : maquinasUnicas().values()) {
                InterfaceArcanaBlockEntity.Maquina m = mr.maquina();
                if (m.tipo() != InterfaceArcanaBlockEntity.Tipo.FORNO || m.tipoReceita() == null) continue;

                boolean serve = m.tipoReceita() == coz.tipoReceita();
                // Tipo diferente: confere se o forno faz o mesmo resultado com o primeiro ingrediente.
                if (!serve && itens.length > 0) {
                    Optional<?> encontrada = level.getRecipeManager().getRecipeFor(
                            (RecipeType) m.tipoReceita(), new SingleRecipeInput(itens[0]), level);
                    serve = encontrada.isPresent() && ItemStack.isSameItem(
                            ((AbstractCookingRecipe) ((RecipeHolder<?>) encontrada.get()).value())
                                    .getResultItem(level.registryAccess()), coz.saida());
                }
                if (serve) l.add(mr);
            }
        } else if (r instanceof ReceitaRede.Padrao pad) {
            if (level.isLoaded(pad.interfacePos)
                    && level.getBlockEntity(pad.interfacePos) instanceof InterfaceArcanaBlockEntity ia
                    && interfacesConectadas.contains(pad.interfacePos)) {
                for (InterfaceArcanaBlockEntity.Maquina m : ia.maquinas()) {
                    if (ia.serveParaPadrao(m, pad.padrao) && ia.acesso(m).temItens()) {
                        l.add(new MaquinaRede(ia, m));
                    }
                }
            }
        } else if (r instanceof ReceitaRede.Aprendida apr) {
            Block bloco = apr.padrao.blocoMaquina();
            if (bloco == null) return l;
            for (MaquinaRede mr : maquinasUnicas().values()) {
                InterfaceArcanaBlockEntity.Maquina m = mr.maquina();
                if (m.tipo() != InterfaceArcanaBlockEntity.Tipo.MAQUINA) continue;
                //mesma família da máquina que ensinou a receita
                if (!FamiliaMaquina.mesma(level, level.getBlockState(m.pos()).getBlock(), bloco)) continue;
                if (mr.iface().acesso(m).temItens()) l.add(mr);
            }
        }
        return l;
    }

    public int tarefasNaFila() { return filaCrafting.size(); }

    /** Texto de diagnóstico da fila. */
    public String descricaoFila() {
        StringBuilder sb = new StringBuilder();
        for (TarefaCrafting t : filaCrafting) {
            sb.append("[#").append(t.id).append(' ').append(t.alvo.getHoverName().getString())
                    .append(" estado=").append(t.estado)
                    .append(' ').append(t.mensagem.getString())
                    .append(' ').append(t.depurar()).append("] ");
        }
        return sb.toString();
    }

    /** Máquina já comprometida com uma tarefa. */
    public boolean maquinaReservada(BlockPos pos) {
        for (TarefaCrafting t : filaCrafting) if (t.usaMaquina(pos)) return true;
        return false;
    }

    // Extrai até `max` itens da rede: o primeiro item que passa no filtro define o modelo,
    // depois soma os iguais de outros slots.
    public ItemStack extrairDaRede(Predicate<ItemStack> filtro, int max) {
        if (max <= 0) return ItemStack.EMPTY;
        InventarioRede rede = getInventarioDaRede();
        ItemStack modelo = ItemStack.EMPTY, junto = ItemStack.EMPTY;
        // The loop stops once max items are gathered.
        for (int i = 0; i < rede.getSlots() && (junto.isEmpty() || junto.getCount() < max); i++) {
            ItemStack s = rede.getStackInSlot(i);
            if (s.isEmpty()) continue;
            // The first stack that passes the filter fixes the model. Later slots must match it
            // exactly, so the filter is not run again.
            if (modelo.isEmpty()) {
                if (!filtro.test(s)) continue;    //o filtro diz o que serve
                modelo = s.copyWithCount(1);
            } else if (!ItemStack.isSameItemSameComponents(s, modelo)) continue;
            // Each extraction asks only for what is still missing. For example, with max 100, a 64
            // slot followed by another gives 64 + 36.
            int falta = max - (junto.isEmpty() ? 0 : junto.getCount());
            ItemStack t = rede.extractItem(i, falta, false);
            if (!t.isEmpty()) {
                if (junto.isEmpty()) junto = t;
                else junto.grow(t.getCount());
            }
        }
        return junto;
    }

    // ==================== MÁQUINAS DA REDE ====================

    private int hashMaquinasEnviado = 0;

    /** Estado de cada máquina única da rede para a tela.
     *
     * <p>estado: 0 ocioso, 1 trabalhando, 2 cortador (sem leitura).
     * <p>marcas (bits): 1 reservada, 2 aquecida com fogux, 4 tem energia (progresso é a carga). */
    public List<MaquinasRedePacket.Info> infoMaquinas() {
        List<MaquinasRedePacket.Info> lista = new ArrayList<>();
        if (level == null) return lista;
        for (MaquinaRede mr : maquinasUnicas().values()) {
            InterfaceArcanaBlockEntity ia = mr.iface();
            InterfaceArcanaBlockEntity.Maquina m = mr.maquina();
            boolean comFogux = ia.aquecerComFogux && ia.foguxArmazenado > 0;
            ItemStack icone = new ItemStack(level.getBlockState(m.pos()).getBlock().asItem());
            ItemStack entrada = ItemStack.EMPTY;
            ItemStack saida = ItemStack.EMPTY;
            int progresso = 0;
            int marcas = maquinaReservada(m.pos()) ? 1 : 0;
            int estado;
            switch (m.tipo()) {
                case FORNO -> {
                    Fornalha f = Fornalha.em(level, m.pos());
                    if (f == null) continue;
                    entrada = f.entrada().copy();
                    //Mostra a primeira saída compatível com os resultados do tipo de forno.
                    var res = f.saidaSoTemResultados() ? null : Fornalha.resultados(level, f.tipo());
                    // With a limited result set, output slots holding items that are not results
                    // of this furnace type (e.g. byproducts) are not shown.
                    for (int k = 0, n = f.quantasSaidas(); k < n && saida.isEmpty(); k++) {
                        ItemStack s = f.saida(k);
                        if (!s.isEmpty() && (res == null || res.contains(s.getItem()))) saida = s.copy();
                    }
                    progresso = f.progresso();
                    estado = f.acesa() ? 1 : 0;
                    if (comFogux && f.chama() >= 0) marcas |= 2;
                }
                case CORTADOR -> estado = 2;
                default -> {
                    AcessoMaquina a = ia.acesso(m);
                    for (ItemStack s : a.conteudo()) {
                        if (entrada.isEmpty()) entrada = s.copy();
                        else if (saida.isEmpty() && !ItemStack.isSameItem(s, entrada)) saida = s.copy();
                    }
                    int[] e = a.energiaGuardada();
                    if (e[1] > 0) {
                        // Energy is stored as {stored, capacity}. For example, 2500 of 10000 shows
                        // 25. The long multiplication avoids overflow on large capacities.
                        progresso = (int) (e[0] * 100L / e[1]);
                        marcas |= 4;
                    }
                    // A generic machine is working if it holds any item.
                    estado = entrada.isEmpty() ? 0 : 1;
                }
            }
            lista.add(new MaquinasRedePacket.Info(icone, entrada, saida, progresso, estado, marcas));
        }
        return lista;
    }

    public void enviarMaquinas(ServerPlayer p) {
        // Sent regardless of hash, and hashMaquinasEnviado is not updated.
        ModMessages.sendToPlayer(new MaquinasRedePacket(saidasMaquinas(), infoMaquinas()), p);
    }

    /** Envia o estado das máquinas a quem tem o terminal aberto, só se mudou. */
    private void sincronizarMaquinasSeMudou() {
        List<ServerPlayer> jogadores = obterJogadoresComTerminalAberto();
        if (jogadores.isEmpty()) {
            hashMaquinasEnviado = 0;
            return;
        }
        List<ItemStack> saidas = saidasMaquinas();
        List<MaquinasRedePacket.Info> info = infoMaquinas();
        int hash = MaquinasRedePacket.hash(saidas, info);
        // The hash resets to 0 when no one is watching, so the first viewer always receives a
        // packet.
        if (hash == hashMaquinasEnviado) return;
        hashMaquinasEnviado = hash;
        MaquinasRedePacket pacote = new MaquinasRedePacket(saidas, info);
        for (ServerPlayer p : jogadores) ModMessages.sendToPlayer(pacote, p);
    }

    // Avança as tarefas da fila em rodízio e tira da fila as que terminaram.
    private void tickCrafting() {
        //Tarefas lidas do NBT voltam à fila quando o nível está disponível
        if (filaGravada != null && level != null) {
            for (int i = 0; i < filaGravada.size(); i++) {
                // Saved tasks are restored here rather than in loadAdditional, because loading
                // needs the level.
                TarefaCrafting t = TarefaCrafting.carregar(filaGravada.getCompound(i), level);
                // A task saved in state 3 is not requeued. Its items are returned and its owner is
                // notified.
                if (t.estado == 3) {
                    //Não volta à fila: devolve o que tinha e avisa o dono
                    t.devolverAoCarregar(this);
                    t.avisarDono(this);
                    continue;
                }
                // The id counter jumps past every loaded id so new tasks never collide with
                // restored ones.
                proximoIdTarefa = Math.max(proximoIdTarefa, t.id + 1);
                //id inválido ou repetido recebe um novo
                if (t.id <= 0 || encomenda(t.id) != null) t.id = 0;
                adicionarTarefa(t);
            }
            filaGravada = null;
            progressoMudou = true;
        }
        if (!filaCrafting.isEmpty()) {
            //A cada 40 ticks, mantém carregadas as áreas das máquinas
            if (level != null && level.getGameTime() % 40 == 0) segurarMaquinas();
            //Máquinas em uso por cada tarefa e a demanda registrada pelas tarefas
            Map<BlockPos, Integer> donos = new HashMap<>();
            Map<String, Set<Integer>> demanda = new HashMap<>();
            Set<String> deJogadores = new HashSet<>();
            for (TarefaCrafting t : filaCrafting) {
                // The map records which task uses each machine, and the demand of every task is
                // gathered before any task runs. This way each task sees the whole queue's use.
                for (BlockPos p : t.maquinasEmUso()) donos.put(p, t.id);
                t.registarDemanda(demanda, deJogadores);
            }
            TarefaCrafting.Contexto ctx = new TarefaCrafting.Contexto(
                    NANOS_CRAFTING_POR_TICK, Config.CRAFTS_POR_TICK.get(), donos, demanda, deJogadores);
            //Rodízio: cada tick começa de uma tarefa diferente
            int n = filaCrafting.size();
            // floorMod keeps the start in range when the queue size changes or the counter
            // overflows.
            int inicio = Math.floorMod(inicioRodizio++, n);
            for (int i = 0; i < n; i++) {
                TarefaCrafting t = filaCrafting.get((inicio + i) % n);
                if (t.executar(this, ctx)) {
                    progressoMudou = true;
                    setChanged();
                }
            }
            //O que acabou sai da fila e avisa o dono
            boolean algumaTerminou = false;
            Iterator<TarefaCrafting> it = filaCrafting.iterator();
            while (it.hasNext()) {
                TarefaCrafting t = it.next();
                if (!t.terminou()) continue;
                it.remove();
                // State 2 counts as finished successfully. Only player orders are added to the
                // recent list and trigger the effect.
                if (t.estado == 2) {
                    //Só encomendas de jogador entram nos recém-criados e geram o efeito
                    if (!t.automatica) marcarRecemCriado(t.alvo);
                    if (!t.automatica && level != null) FluxoArcanoPacket.enviar(level, worldPosition, worldPosition, 9);
                }
                t.avisarDono(this);
                algumaTerminou = true;
            }
            if (algumaTerminou) {
                setChanged();
                progressoMudou = true;
                enviarProgressoATodos();
                sincronizarTodos();
                // Returning skips the periodic progress send this tick, because one was just sent.
                return;
            }
        }

        //Progresso para quem tem o terminal aberto, a cada 10 ticks
        if (++tickProgresso >= 10) {
            tickProgresso = 0;
            //Com alguma encomenda aberta para ver, envia mesmo sem mudança marcada
            if (progressoMudou || (!encomendaVista.isEmpty() && !filaCrafting.isEmpty())) {
                progressoMudou = false;
                enviarProgressoATodos();
            }
        }
    }

    private void marcarRecemCriado(ItemStack modelo) {
        // A repeated item moves to the front instead of appearing twice. The list holds at most
        // MAX_RECEM_CRIADOS items, and the oldest are dropped.
        recemCriados.removeIf(s -> ItemStack.isSameItemSameComponents(s, modelo));
        ItemStack m = modelo.copy();
        m.setCount(1);
        recemCriados.addFirst(m);
        while (recemCriados.size() > 9) recemCriados.removeLast();
    }

    /** Tira um item da lista de recém-criados. */
    public void removerRecemCriado(ItemStack stack) {
        if (recemCriados.removeIf(s -> ItemStack.isSameItemSameComponents(s, stack))) {
            enviarProgressoATodos();
        }
    }

    /** Envia ao jogador a fila, os recém-criados, a encomenda que ele vê, as regras e os reservados. */
    public void enviarProgresso(ServerPlayer p) {
        Integer vista = encomendaVista.get(p.getUUID());
        TarefaCrafting t = vista == null ? null : encomenda(vista);
        ModMessages.sendToPlayer(new ProgressoCraftingPacket(filaCrafting, new ArrayList<>(recemCriados), t,
                infoRegras(), reservados()), p);
    }

    private List<ProgressoCraftingPacket.InfoRegra> infoRegras() {
        List<ProgressoCraftingPacket.InfoRegra> l =
                new ArrayList<>(regrasEstoque.size());
        long agora = level == null ? 0 : level.getGameTime();
        for (RegraEstoque r : regrasEstoque) {
            l.add(new ProgressoCraftingPacket.InfoRegra(
                    r.modelo, r.alvo, r.naRede, r.ligada, r.estado, r.idTarefa, r.falta,
                    r.segundosParaTentar(agora)));
        }
        return l;
    }

    private List<ItemStack> reservados() {
        List<ItemStack> l = new ArrayList<>();
        // Reserved items are summed across tasks, with 64 passed as the limit.
        for (TarefaCrafting t : filaCrafting) t.somarBolsa(l, 64);
        return l;
    }

    private void enviarProgressoATodos() {
        List<ServerPlayer> jogadores = obterJogadoresComTerminalAberto();
        //esquece as encomendas vistas por quem fechou o terminal
        if (!encomendaVista.isEmpty()) {
            Set<UUID> ids = new HashSet<>();
            for (ServerPlayer p : jogadores) ids.add(p.getUUID());
            // Players who closed the terminal lose their viewed order, so the map does not grow.
            encomendaVista.keySet().retainAll(ids);
        }
        for (ServerPlayer p : jogadores) {
            enviarProgresso(p);
        }
    }

    // SINCRONIZAÇÃO DO TERMINAL

    //Contador para a verificação de mudança no inventário (a cada 10 ticks).
    private int tickSync = 0;

    //Último agrupamento enviado, para detectar mudança
    private Agrupamento ultimoAgrupamentoEnviado = null;

    //Próximo id de lista a ser emitido, compartilhado entre jogadores
    private static int proximoIdLista = 1;

    //Última lista enviada a cada jogador com o terminal aberto, para resolver no servidor o item pedido pelo índice
    private final Map<UUID, ListaEnviada> listasPorJogador = new HashMap<>();
    private record ListaEnviada(int id, List<ItemStack> itens) {}

    /**
     * Resultado do agrupamento: a lista de itens e, em paralelo, se cada entrada pode ser retirada.
     */
    public record Agrupamento(List<ItemStack> itens, List<Boolean> retiravel) {}

    /**
     * O observador do terminal aberto pelo jogador, ou null se não houver um válido no servidor.
     */
    @Nullable
    public static ObservadorAstraBlockEntity doTerminalAberto(ServerPlayer player) {
        // The method returns null unless the player's open menu is a terminal backed by a live
        // server-side Observador.
        if (!(player.containerMenu instanceof TerminalVisaoMenu m)) return null;
        ObservadorAstraBlockEntity obs = m.blockEntity;
        if (obs == null || obs.isRemoved() || obs.getLevel() == null || obs.getLevel().isClientSide) return null;
        return obs;
    }

    /** Jogadores que estão com o menu do terminal aberto apontando para esta instância. */
    public List<ServerPlayer> obterJogadoresComTerminalAberto() {
        List<ServerPlayer> lista = new ArrayList<>();
        if (level == null || level.getServer() == null) return lista;
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            if (p.containerMenu instanceof TerminalVisaoMenu m && m.blockEntity == this) lista.add(p);
        }
        return lista;
    }

    // Envia a lista atual da rede a todos com o terminal aberto, mesmo sem mudança.
    public void sincronizarTodos() {
        if (level == null || level.isClientSide) return;
        List<ServerPlayer> jogadores = obterJogadoresComTerminalAberto();
        limparJogadoresQueSairam(jogadores);
        if (jogadores.isEmpty()) {
            ultimoAgrupamentoEnviado = null;
            return;
        }
        Agrupamento ag = obterAgrupamentoTerminal();
        ultimoAgrupamentoEnviado = ag;
        int[] slots = contarSlotsDaRede();
        for (ServerPlayer p : jogadores) enviarLista(p, ag, slots);
    }

    /**
     * Envia a lista atual da rede a um jogador.
     */
    public void sincronizarJogador(ServerPlayer player) {
        enviarLista(player, obterAgrupamentoTerminal(), contarSlotsDaRede());
    }

    private void sincronizarSeMudou() {
        List<ServerPlayer> jogadores = obterJogadoresComTerminalAberto();
        limparJogadoresQueSairam(jogadores);
        if (jogadores.isEmpty()) {
            ultimoAgrupamentoEnviado = null;
            return;
        }
        Agrupamento atual = obterAgrupamentoTerminal();
        if (ultimoAgrupamentoEnviado != null
                && listasIguais(atual.itens(), ultimoAgrupamentoEnviado.itens())
                && atual.retiravel().equals(ultimoAgrupamentoEnviado.retiravel())) return;
        ultimoAgrupamentoEnviado = atual;
        int[] slots = contarSlotsDaRede();
        for (ServerPlayer p : jogadores) enviarLista(p, atual, slots);
    }

    /**
     * Tira do mapa o jogador que fechou o terminal.
     */
    private void limparJogadoresQueSairam(List<ServerPlayer> jogadores) {
        if (listasPorJogador.isEmpty()) return;
        Set<UUID> ativos = new HashSet<>();
        for (ServerPlayer p : jogadores) ativos.add(p.getUUID());
        listasPorJogador.keySet().retainAll(ativos);
    }

    //Tamanho máximo de cada parte da lista enviada.
    private static final int BYTES_POR_PARTE = 512 * 1024;

    private void enviarLista(ServerPlayer player, Agrupamento ag, int[] slots) {
        // The list id is static and shared by all Observadores, so a stale index from another
        // terminal never matches.
        int id = proximoIdLista++;
        // The exact list sent is kept, so a later request by index resolves against what the
        // player saw.
        listasPorJogador.put(player.getUUID(), new ListaEnviada(id, ag.itens()));
        List<ItemStack> itens = ag.itens();
        List<Boolean> retiravel = ag.retiravel();
        int inicioParte = 0;
        int bytesParte = 0;
        ByteBuf medidor = Unpooled.buffer();
        try {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(medidor, level.registryAccess());
            for (int i = 0; i < itens.size(); i++) {
                // Each entry is encoded into a reusable buffer only to measure its size.
                medidor.clear();
                SyncTerminalResponsePacket.escreverEntrada(buf, itens.get(i), retiravel.get(i));
                int tamanho = medidor.writerIndex();
                //Fecha a parte antes do item que a faria passar do limite; uma parte nunca fica vazia
                if (bytesParte > 0 && bytesParte + tamanho > BYTES_POR_PARTE) {
                    // The first flag is true only for the part starting at 0, and the last flag is
                    // false for all but the final send.
                    ModMessages.sendToPlayer(new SyncTerminalResponsePacket(id, inicioParte == 0, false,
                            slots[0], slots[1], itens.subList(inicioParte, i), retiravel.subList(inicioParte, i)), player);
                    inicioParte = i;
                    bytesParte = 0;
                }
                bytesParte += tamanho;
            }
        } finally {
            medidor.release();
        }
        // The final part is always sent, even for an empty list, so the client always receives a
        // closing message.
        ModMessages.sendToPlayer(new SyncTerminalResponsePacket(id, inicioParte == 0, true,
                slots[0], slots[1], itens.subList(inicioParte, itens.size()),
                retiravel.subList(inicioParte, retiravel.size())), player);
    }

    /**
     * {total, usados} dos slots da rede.
     */
    public int[] contarSlotsDaRede() {
        return getInventarioDaRede().contarSlotsUsaveis();
    }

    private static boolean listasIguais(List<ItemStack> a, @Nullable List<ItemStack> b) {
        if (b == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            ItemStack x = a.get(i), y = b.get(i);
            if (x.getCount() != y.getCount() || !ItemStack.isSameItemSameComponents(x, y)) return false;
        }
        return true;
    }

    /**
     * Resolve no servidor o item pedido pelo terminal: usa a lista enviada ao jogador se o id e o índice
     * ainda valem e o item bate; senão procura pelo item do cliente.
     */
    public ItemStack encontrarStackDoServidor(ServerPlayer player, int idLista, int indice, ItemStack doCliente) {
        ListaEnviada enviada = listasPorJogador.get(player.getUUID());
        if (enviada != null && enviada.id() == idLista
                && indice >= 0 && indice < enviada.itens().size()) {
            ItemStack s = enviada.itens().get(indice);
            // An index is accepted only if the list id matches and the item there is the same.
            // Otherwise it falls back to searching the current list by item and components.
            if (!s.isEmpty() && s.getItem() == doCliente.getItem()) return s;
        }
        return encontrarStackDoServidor(doCliente);
    }

    public ItemStack inserirNaRede(ItemStack stack, boolean simulate) {
        return handlerRede.insertItem(0, stack, simulate);
    }

    // =================== MELHORIAS ===================

    /** Maior nível (0 a 4) de melhoria sem fio instalada. */
    public int nivelSemFio() {
        int nivel = 0;
        for (int i = 0; i < inventarioMelhorias.getSlots(); i++) {
            Item item = inventarioMelhorias.getStackInSlot(i).getItem();
            if (item == ModItems.UPGRADE_SEM_FIO_4.get()) nivel = Math.max(nivel, 4);
            else if (item == ModItems.UPGRADE_SEM_FIO_3.get()) nivel = Math.max(nivel, 3);
            else if (item == ModItems.UPGRADE_SEM_FIO_2.get()) nivel = Math.max(nivel, 2);
            else if (item == ModItems.UPGRADE_SEM_FIO_1.get()) nivel = Math.max(nivel, 1);
        }
        return nivel;
    }

    public boolean temAutocraftingAvancado() {
        for (int i = 0; i < inventarioMelhorias.getSlots(); i++) {
            ItemStack slotItem = inventarioMelhorias.getStackInSlot(i);
            // The advanced upgrade is detected by its item name containing this text, not by the
            // registered item.
            if (!slotItem.isEmpty() && slotItem.getItem().toString().toLowerCase().contains("upgrade_autocrafting_avancado")) return true;
        }
        return false;
    }

    // =================== AUTOCRAFTING ===================

    //Resultados únicos de todas as receitas de mesa, calculados uma vez.
    public List<ItemStack> obterTodasAsReceitasFabricaveis() {
        if (level == null) return new ArrayList<>();
        // Built once per instance and never invalidated.
        if (receitasCache == null) {
            receitasCache = new ArrayList<>();
            List<RecipeHolder<CraftingRecipe>> todasAsReceitas =
                    level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING);
            for (RecipeHolder<CraftingRecipe> receita : todasAsReceitas) {
                ItemStack resultado = receita.value().getResultItem(level.registryAccess());
                if (resultado.isEmpty()) continue;
                // This is a linear search per recipe. Outputs that differ by components are kept
                // as separate entries.
                boolean jaExiste = receitasCache.stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, resultado));
                if (!jaExiste) {
                    ItemStack copia = resultado.copy();
                    copia.setCount(1);
                    receitasCache.add(copia);
                }
            }
        }
        return receitasCache;
    }

    private IItemHandler obterInventario(BlockEntity be) {
        if (be == null) return null;

        // Primeiro sem lado, depois cada direção.
        IItemHandler h = ModCapabilities.itens(be, null);
        if (h != null) return h;

        for (Direction dir : Direction.values()) {
            h = ModCapabilities.itens(be, dir);
            if (h != null) return h;
        }
        return null;
    }

    // Ticket que mantém carregados os chunks da rede.
    private static final TicketType<ChunkPos> TICKET_REDE =
            TicketType.create("selrivio_rede_astra", Comparator.comparingLong(ChunkPos::toLong), 300);

    private static final int MAX_CHUNKS_POR_SCAN = 4;

    /** Segura o chunk de um bloco da rede com o TICKET_REDE. */
    private void segurarChunk(BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            ChunkPos cp = new ChunkPos(pos);
            // Distance 0 holds only the chunk itself. The ticket type expires after 300 ticks
            // unless renewed, which is why the network is re-anchored every 40 ticks.
            serverLevel.getChunkSource().addRegionTicket(TICKET_REDE, cp, 0, cp);
        }
    }

    // As máquinas com encomenda na fila ficam com ticket à parte
    // (distância 1 ao redor).
    private static final TicketType<ChunkPos> TICKET_MAQUINAS =
            TicketType.create("selrivio_maquinas", Comparator.comparingLong(ChunkPos::toLong), 300);

    private void segurarMaquinas() {
        if (level instanceof ServerLevel sl) {
            Set<Long> feitos = new HashSet<>();
            Set<BlockPos> lugares = new LinkedHashSet<>(interfacesConectadas);
            lugares.addAll(interfacesLigadas);
            lugares.addAll(interfacesConhecidas);
            for (BlockPos ip : lugares) {
                // Machine tickets use distance 1, so the neighbours of each chunk are loaded as
                // well.
                segurarRegiao(sl, ip, raioDaInterface(sl, ip), TICKET_MAQUINAS, 1, feitos);
                if (sl.isLoaded(ip) && sl.getBlockEntity(ip) instanceof InterfaceArcanaBlockEntity ia) {
                    for (BlockPos g : ia.entradasArcanas) {
                        segurarRegiao(sl, g, 1, TICKET_MAQUINAS, 1, feitos);
                    }
                }
            }
        }
    }

    /** Raio da área da interface; se não estiver carregada, usa o raio do grau 4. */
    private static int raioDaInterface(ServerLevel sl, BlockPos ip) {
        if (sl.isLoaded(ip) && sl.getBlockEntity(ip) instanceof InterfaceArcanaBlockEntity ia) {
            return ia.raioArea();
        }
        // An unloaded interface's radius is unknown, so the grade-4 radius is assumed.
        return GrauObra.raio(4);
    }

    /** Põe o ticket em todos os chunks num raio ao redor de um bloco, pulando os já feitos. */
    private static void segurarRegiao(ServerLevel sl, BlockPos centro, int raio,
                                      TicketType<ChunkPos> tipo, int distancia, Set<Long> feitos) {
        // ">> 4" converts block to chunk coordinates and floors negatives. For example, x = -1
        // maps to chunk -1.
        int cxMin = (centro.getX() - raio) >> 4, cxMax = (centro.getX() + raio) >> 4;
        int czMin = (centro.getZ() - raio) >> 4, czMax = (centro.getZ() + raio) >> 4;
        for (int cx = cxMin; cx <= cxMax; cx++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                ChunkPos cp = new ChunkPos(cx, cz);
                if (feitos.add(cp.toLong())) {
                    sl.getChunkSource().addRegionTicket(tipo, cp, distancia, cp);
                }
            }
        }
    }

    //Re-ancora os chunks conhecidos desta rede
    public void segurarRedeConhecida() {
        if (!(level instanceof ServerLevel sl)) return;
        Set<Long> feitos = new HashSet<>();
        int n = 0;
        for (long c : chunksDaRede) {
            // Capped at MAX_CHUNKS_DA_REDE (512) chunks per cycle, taken in HashSet order.
            if (n++ >= MAX_CHUNKS_DA_REDE) break;
            ChunkPos cp = new ChunkPos(c);
            if (feitos.add(c)) sl.getChunkSource().addRegionTicket(TICKET_REDE, cp, 0, cp);
        }
        // Áreas das interfaces conhecidas e ligadas, e das entradas das carregadas
        Set<BlockPos> ifs = new LinkedHashSet<>(interfacesConhecidas);
        ifs.addAll(interfacesLigadas);
        for (BlockPos ip : ifs) {
            segurarRegiao(sl, ip, raioDaInterface(sl, ip), TICKET_REDE, 0, feitos);
            if (sl.isLoaded(ip) && sl.getBlockEntity(ip) instanceof InterfaceArcanaBlockEntity ia) {
                for (BlockPos g : ia.entradasArcanas) {
                    segurarRegiao(sl, g, 1, TICKET_REDE, 0, feitos);
                }
            }
        }
    }

    /** Scan automático: carrega chunks só com terminal aberto ou encomendas na fila. */
    public void escanearRede() {
        if (level == null || level.isClientSide) return;
        // An open terminal or a non-empty queue allows chunks to be loaded.
        boolean terminalAberto = !obterJogadoresComTerminalAberto().isEmpty() || !filaCrafting.isEmpty();
        escanearRede(terminalAberto);
    }

    //Varre a rede a partir do Observador; carregarChunks permite carregar até MAX_CHUNKS_POR_SCAN chunks.
    public void escanearRede(boolean carregarChunks) {
        if (level == null || level.isClientSide) return;
        // The instance is added to CARREGADOS on every scan as well as in onLoad, so a block
        // entity that exists but was not registered by onLoad is still tracked.
        CARREGADOS.add(this);

        int chunksCarregadosNesteScan = 0;
        boolean incompleto = false;

        Set<BlockPos> visitados = new HashSet<>();
        ArrayDeque<BlockPos> paraVisitar = new ArrayDeque<>();

        paraVisitar.add(worldPosition);

        // The lists are rebuilt from scratch each scan. interfacesLigadas is not cleared because
        // it is player-set state. During the scan, readers of these lists see partial contents.
        cofresConectados.clear();
        cofresRemotos.clear();
        interfacesConectadas.clear();
        reservatoriosConectados.clear();

        // These caps bound the flood fill: at most 1024 inventories and 16384 visited positions
        // per scan. When a cap stops the loop, the lists hold whatever was found so far.
        while (!paraVisitar.isEmpty() && cofresConectados.size() < 1024 && visitados.size() < 16384) {
            BlockPos atual = paraVisitar.poll();

            // The visited check sits after polling rather than before enqueueing, because the same
            // neighbour can be queued from several sides. Without it, a position would be
            // processed more than once.
            if (!visitados.add(atual)) continue;

            if (!level.isLoaded(atual)) {
                // The Observador's own position is skipped when unloaded instead of being counted
                // as incomplete. Its own chunk is forced in onLoad.
                if (atual.equals(worldPosition)) continue;
                incompleto = true;
                // At most MAX_CHUNKS_POR_SCAN (4) unloaded chunks are loaded per scan. Beyond that
                // the position is still marked incomplete but is skipped, so a large unloaded
                // network is reached over several scans.
                if (!carregarChunks || chunksCarregadosNesteScan >= MAX_CHUNKS_POR_SCAN) continue;
                chunksCarregadosNesteScan++;
                // The ticket is added before the synchronous getChunk load, so the chunk stays
                // loaded after this call instead of unloading again on the next tick.
                segurarChunk(atual);
                level.getChunk(atual.getX() >> 4, atual.getZ() >> 4);
            }

            boolean isPropagadorValido = false;

            if (!atual.equals(worldPosition)) {
                BlockEntity be = level.getBlockEntity(atual);

                // Outros observadores não entram na rede.
                if (be != null && !(be instanceof ObservadorAstraBlockEntity)) {

                    // Interface arcana: registra e liga, mas não propaga.
                    if (be instanceof InterfaceArcanaBlockEntity interfaceArcana) {
                        // Interfaces are registered and linked but are not propagators. Their
                        // neighbours are machines, and walking through them would pull machine
                        // inventories in as network chests.
                        if (!interfacesConectadas.contains(atual)) interfacesConectadas.add(atual.immutable());
                        interfaceArcana.ligarObservador(this);
                    }
                    //Um transmissor traz os cofres que o Visualizador do destino enxerga.
                    else if (be instanceof VisionTransmissorBlockEntity transmissor) {
                        BlockPos destino = transmissor.getDestinoLinkado();

                        if (destino != null && level.isLoaded(destino)) {
                            BlockEntity destinoBe = level.getBlockEntity(destino);

                            if (destinoBe instanceof StorageVisualizerBlockEntity visualizer) {
                                for (BlockPos cofreExtra : visualizer.cofresConectados) {
                                    if (!RedeUtil.jaContado(level, cofreExtra, cofresConectados)
                                            && !RedeUtil.jaContado(level, cofreExtra, cofresRemotos)) {
                                        cofresRemotos.add(cofreExtra);
                                    }
                                }
                            }
                        }
                        // O transmissor também propaga a varredura.
                        isPropagadorValido = true;
                    }
                    else if (be instanceof ReservatorioAstraBlockEntity) {
                        if (!reservatoriosConectados.contains(atual)) reservatoriosConectados.add(atual.immutable());
                        if (carregarChunks) segurarChunk(atual);
                        isPropagadorValido = true;
                    }
                    else {
                        // máquinas, altares e atanores não contam como inventário da rede
                        IItemHandler h = !FamiliaMaquina.nuncaMaquina(be.getBlockState())
                                && !AltarMistico.ehAltar(be)
                                && !(be instanceof AtanorBlockEntity)
                                ? obterInventario(be) : null;
                        if (h != null) {
                            // The chest is checked against connected chests only. A position
                            // already in cofresRemotos can also land here and is later handled by
                            // the handler-identity dedupe.
                            if (!RedeUtil.jaContado(level, atual, cofresConectados)) cofresConectados.add(atual);
                            if (carregarChunks) segurarChunk(atual);
                            isPropagadorValido = true;
                        }
                    }
                }
            } else {
                isPropagadorValido = true;
            }

            if (isPropagadorValido) {
                for (Direction dir : Direction.values()) {
                    BlockPos vizinho = atual.relative(dir);
                    if (!visitados.contains(vizinho)) paraVisitar.add(vizinho);
                }
            }
        }

        // --- VISUALIZADORES PRÓXIMOS DO MESMO DONO ---
        int raio = 32;
        BlockPos centro = this.worldPosition;

        int chunkMinX = (centro.getX() - raio) >> 4;
        int chunkMaxX = (centro.getX() + raio) >> 4;
        int chunkMinZ = (centro.getZ() - raio) >> 4;
        int chunkMaxZ = (centro.getZ() + raio) >> 4;

        for (int cx = chunkMinX; cx <= chunkMaxX; cx++) {
            for (int cz = chunkMinZ; cz <= chunkMaxZ; cz++) {

                // Só chunks já carregados
                if (!level.hasChunk(cx, cz)) continue;

                LevelChunk chunk = level.getChunk(cx, cz);

                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (be instanceof StorageVisualizerBlockEntity visualizer) {
                        // Both the distance and the owner are checked. The chunk range on the
                        // lines above covers a square, so the distSqr test trims it to a sphere of
                        // radius 32 (distSqr ≤ 1024).
                        if (visualizer.getBlockPos().distSqr(centro) <= (raio * raio)
                                && DonoMaquina.mesmoDono(dono, visualizer.dono)) {
                            for (BlockPos cofreExtra : visualizer.cofresConectados) {
                                if (!RedeUtil.jaContado(level, cofreExtra, cofresConectados)
                                        && !RedeUtil.jaContado(level, cofreExtra, cofresRemotos)) {
                                    cofresRemotos.add(cofreExtra);
                                }
                            }
                        }
                    }
                }
            }
        }

        //Interfaces ligadas fora do alcance dos dutos; as que sumiram saem da lista.
        Iterator<BlockPos> itLigadas = interfacesLigadas.iterator();
        // Hand-linked interfaces are also loaded when the crafting queue is non-empty, not only
        // when a terminal is open. Queued tasks need their machines even with nobody watching.
        boolean carregarLigadas = carregarChunks || !filaCrafting.isEmpty();
        while (itLigadas.hasNext()) {
            BlockPos p = itLigadas.next();
            if (!level.isLoaded(p)) {
                // This shares the same MAX_CHUNKS_POR_SCAN budget as the flood above, so duct
                // chunks and linked interfaces together load at most 4 chunks per scan.
                if (!carregarLigadas || chunksCarregadosNesteScan >= MAX_CHUNKS_POR_SCAN || !(level instanceof ServerLevel sl)) continue;
                chunksCarregadosNesteScan++;
                // Segura a área inteira da interface, não só o chunk dela
                segurarRegiao(sl, p, raioDaInterface(sl, p), TICKET_REDE, 0, new HashSet<>());
                level.getChunk(p.getX() >> 4, p.getZ() >> 4);
            }
            if (level.getBlockEntity(p) instanceof InterfaceArcanaBlockEntity ia) {
                if (!interfacesConectadas.contains(p)) interfacesConectadas.add(p);
                ia.ligarObservador(this);
            } else {
                itLigadas.remove();
                setChanged();
            }
        }

        //Scan incompleto: as interfaces conhecidas e carregadas entram também
        if (incompleto) {
            for (BlockPos p : interfacesConhecidas) {
                if (!interfacesConectadas.contains(p) && level.isLoaded(p)
                        && level.getBlockEntity(p) instanceof InterfaceArcanaBlockEntity ia) {
                    interfacesConectadas.add(p);
                    ia.ligarObservador(this);
                }
            }
        }

        // Inventários que são máquinas das interfaces (vizinhos, área e entradas) saem da lista de cofres
        if (!interfacesConectadas.isEmpty()) {
            Set<BlockPos> maquinas = new HashSet<>();
            for (BlockPos ip : interfacesConectadas) {
                // Every block adjacent to an interface counts as a machine, whether or not the
                // interface uses it, so a chest placed against an interface never counts as
                // network storage.
                for (Direction d : Direction.values()) maquinas.add(ip.relative(d));
                if (level.isLoaded(ip) && level.getBlockEntity(ip) instanceof InterfaceArcanaBlockEntity ia) {
                    if (ia.usarArea) {
                        for (InterfaceArcanaBlockEntity.Maquina m : ia.maquinasDaArea()) {
                            maquinas.add(m.pos());
                        }
                    }
                    for (InterfaceArcanaBlockEntity.Maquina m : ia.maquinasDasEntradas()) {
                        maquinas.add(m.pos());
                    }
                    // Segura os chunks das entradas não carregadas
                    if (carregarChunks) {
                        for (BlockPos g : ia.entradasArcanas) {
                            if (!level.isLoaded(g)) { segurarChunk(g); }
                        }
                    }
                }
            }
            Predicate<BlockPos> ehMaquina = p -> maquinas.contains(p)
                    && !InterfaceArcanaBlockEntity.ehBlocoDaRede(level.getBlockEntity(p));
            cofresConectados.removeIf(ehMaquina);
            cofresRemotos.removeIf(ehMaquina);
        }

        // Tira os inventários que só repetem o que outro já mostra.
        removerVistasDuplicadas();

        // The scan result is remembered last, after every list has reached its final contents.
        lembrarRede(incompleto);
    }

    /** Lembra os chunks e as interfaces (não ligadas) desta rede. Scan incompleto só soma,
     *  tirando apenas interfaces carregadas que sumiram; scan completo substitui. */
    private void lembrarRede(boolean incompleto) {
        if (level == null) return;

        Set<Long> chunks = new HashSet<>();
        for (BlockPos p : cofresConectados) chunks.add(ChunkPos.asLong(p));
        for (BlockPos p : cofresRemotos) chunks.add(ChunkPos.asLong(p));
        for (BlockPos p : reservatoriosConectados) chunks.add(ChunkPos.asLong(p));

        Set<BlockPos> ifs = new HashSet<>();
        for (BlockPos p : interfacesConectadas) {
            chunks.add(ChunkPos.asLong(p));
            boolean ligada = interfacesLigadas.contains(p);
            // Interfaces linked by hand are kept in interfacesLigadas and persisted there, so only
            // duct-reached interfaces are remembered as known. This keeps the two sets disjoint.
            if (!ligada) ifs.add(p.immutable());
            if (level.isLoaded(p) && level.getBlockEntity(p) instanceof InterfaceArcanaBlockEntity ia) {
                for (BlockPos g : ia.entradasArcanas) {
                    chunks.add(ChunkPos.asLong(g));
                }
            }
        }

        boolean mudou;
        if (incompleto) {
            // An incomplete scan only adds to the remembered chunks and interfaces. Replacing them
            // here would forget parts of the network that were simply unloaded this time, and the
            // keep-loaded cycle would then stop reaching them.
            mudou = chunksDaRede.addAll(chunks) | interfacesConhecidas.addAll(ifs);
            // Incomplete scans never drop known interfaces just because their chunk is unloaded.
            // Only an interface whose chunk is loaded and whose block entity is no longer an
            // InterfaceArcanaBlockEntity is forgotten. The non-short-circuit "|" on the line above
            // makes both addAll calls run even when the first already reports a change.
            mudou |= interfacesConhecidas.removeIf(p -> level.isLoaded(p)
                    && !(level.getBlockEntity(p) instanceof InterfaceArcanaBlockEntity));
        } else {
            // A complete scan is authoritative, so the remembered sets are replaced outright.
            // setChanged is called only when the contents really differ, which avoids marking the
            // chunk dirty on every scan.
            mudou = !chunks.equals(chunksDaRede) || !ifs.equals(interfacesConhecidas);
            chunksDaRede.clear();
            chunksDaRede.addAll(chunks);
            interfacesConhecidas.clear();
            interfacesConhecidas.addAll(ifs);
        }
        if (mudou) setChanged();
    }

    /**
     * Remove do scan os inventários cujo handler já foi visto ou cujos stacks (por identidade)
     * já aparecem em outro inventário, para não contar os itens duas vezes.
     */
    private void removerVistasDuplicadas() {
        if (level == null) return;
        Set<ItemStack> stacksVistos = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<IItemHandler> handlersVistos = Collections.newSetFromMap(new IdentityHashMap<>());

        // Connected chests are filtered before remote ones and share the seen sets. A remote view
        // of a connected chest is therefore the one removed, never the local one.
        filtrarDuplicados(cofresConectados, stacksVistos, handlersVistos);
        filtrarDuplicados(cofresRemotos, stacksVistos, handlersVistos);
    }

    private void filtrarDuplicados(List<BlockPos> lista, Set<ItemStack> stacksVistos, Set<IItemHandler> handlersVistos) {
        Iterator<BlockPos> it = lista.iterator();
        while (it.hasNext()) {
            BlockPos pos = it.next();
            if (!level.isLoaded(pos)) continue;
            BlockEntity be = level.getBlockEntity(pos);

            // For a Cofre Astra, the raw inventarioPrincipal is used rather than the capability,
            // so its identity matches the stacks it really holds.
            IItemHandler h = (be instanceof CofreAstraBlockEntity cofre)
                    ? cofre.inventarioPrincipal
                    : obterInventario(be);

            if (h == null) continue;

            // Handlers are compared by identity. A handler exposed by two positions (e.g. a double
            // chest or a multiblock) is listed only once, under whichever position comes first.
            if (!handlersVistos.add(h)) {
                it.remove();
                continue;
            }

            // Confere se todos os stacks deste inventário já foram vistos (até 4096 slots)
            int cheios = 0;
            int repetidos = 0;
            List<ItemStack> novos = new ArrayList<>();
            // At most 4096 slots are inspected per inventory. A larger inventory is judged by its
            // first 4096 slots only.
            for (int i = 0, total = Math.min(h.getSlots(), 4096); i < total; i++) {
                ItemStack s = h.getStackInSlot(i);
                if (!s.isEmpty()) {
                    cheios++;
                    if (stacksVistos.contains(s)) repetidos++;
                    else novos.add(s);
                }
            }
            // An inventory is dropped only if it has at least one non-empty stack and every one of
            // them was already seen by identity. This catches a second view onto the same storage.
            // An inventory with no items is always kept.
            if (cheios > 0 && repetidos == cheios) {
                it.remove(); // só mostra stacks já vistos
                continue;
            }
            // Only the stacks of inventories that are kept enter the seen set, so an inventory
            // that was removed cannot cause later ones to be removed.
            stacksVistos.addAll(novos);
        }
    }

    public List<ItemStack> obterItensAgrupadosDaRede() {
        return obterAgrupamento().itens();
    }

    /**
     * Lê a rede inteira e devolve cada item uma vez só, com a quantidade somada.
     *
     * <p>Junta por {@code Item} e compara os componentes com {@code isSameItemSameComponents}.
     */
    public Agrupamento obterAgrupamento() {
        List<ItemStack> agrupados = new ArrayList<>();
        List<Boolean> retiravel = new ArrayList<>();
        if (level == null) return new Agrupamento(agrupados, retiravel);

        Map<Item, List<Integer>> porItem = new HashMap<>();
        // Dedupe por IDENTIDADE
        Set<IItemHandler> jaContados = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<ItemStack> stacksContados = Collections.newSetFromMap(new IdentityHashMap<>());

        List<BlockPos> todosOsCofres = new ArrayList<>(cofresConectados);
        todosOsCofres.addAll(cofresRemotos);

        for (BlockPos pos : todosOsCofres) {
            if (!level.isLoaded(pos)) continue;

            BlockEntity be = level.getBlockEntity(pos);
            if (be == null) continue;

            IItemHandler h = obterInventario(be);
            // The same identity dedupe as in the scan is repeated at read time, because handlers
            // and stacks can change between scans.
            if (h == null || !jaContados.add(h)) continue;
            boolean confiavel = be instanceof CofreAstraBlockEntity;

            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack stack = h.getStackInSlot(i);
                // Stack identity dedupe guards against two different handler objects exposing the
                // same ItemStack instances, which would otherwise double the count.
                if (stack.isEmpty() || !stacksContados.add(stack)) continue;

                // Fora dos Cofres Astra, simula a extração para saber se dá para tirar.
                boolean podeTirar = confiavel || !h.extractItem(i, 1, true).isEmpty();

                // Rows are indexed by Item first, so the component comparison runs only against
                // rows of the same item. Items with different components stay as separate rows.
                List<Integer> indices = porItem.computeIfAbsent(stack.getItem(), k -> new ArrayList<>());
                boolean fundiu = false;
                for (int idx : indices) {
                    ItemStack agrupado = agrupados.get(idx);
                    if (!ItemStack.isSameItemSameComponents(agrupado, stack)) continue;
                    // The summed count is an int and is not clamped, unlike the sums in
                    // obterAgrupamentoTerminal and planejarComCessao.
                    agrupado.setCount(agrupado.getCount() + stack.getCount());
                    //retirável se pelo menos um dos iguais sai de verdade
                    if (podeTirar) retiravel.set(idx, true);
                    fundiu = true;
                    break;
                }
                if (!fundiu) {
                    ItemStack copia = stack.copy();
                    // The copy keeps the real count even above the item's max stack size, because
                    // grouped rows can hold far more than 64.
                    copia.setCount(stack.getCount());
                    indices.add(agrupados.size());
                    agrupados.add(copia);
                    retiravel.add(podeTirar);
                }
            }
        }
        return new Agrupamento(agrupados, retiravel);
    }

    /**
     * Agrupamento com a compressão dos Cofres Astra resolvida.
     *
     * <p>Cada item sem componentes de um cofre com compressão soma, a cada grau de descompressão (até 12),
     * a quantidade equivalente do item menor. O equivalente vai para a linha sem componentes do item,
     * ou vira uma linha nova, sempre marcada como retirável.
     */
    public Agrupamento obterAgrupamentoTerminal() {
        Agrupamento base = obterAgrupamento();
        if (level == null) return base;
        List<CofreAstraBlockEntity> cofres = cofresComCompressao();
        if (cofres.isEmpty()) return base;
        RecipeManager gestor = level.getRecipeManager();
        RegistryAccess registos = level.registryAccess();

        Map<Item, Long> equivalentes = new LinkedHashMap<>();
        for (CofreAstraBlockEntity cofre : cofres) {
            for (int i = 0; i < cofre.getSlotsAtivos(); i++) {
                ItemStack s = cofre.inventarioPrincipal.getStackInSlot(i);
                // Only stacks without components are decompressed, because the decompressed
                // equivalent is created as a plain item.
                if (s.isEmpty() || !s.getComponentsPatch().isEmpty()) continue;
                long qtd = s.getCount();
                Item atual = s.getItem();
                for (int n = 0; n < 12; n++) {
                    ItemStack menor = DescompressaoRede.desmanchaEm(gestor, registos, atual);
                    // The loop stops when the chain ends or cycles back to the original item, and
                    // never runs more than 12 steps.
                    if (menor.isEmpty() || menor.getItem() == s.getItem()) break;
                    // The quantity accumulates through each decompression step. For example, 2
                    // blocks that each break into 9 ingots, which each break into 9 nuggets, add
                    // 18 ingots and 162 nuggets. The result is clamped to Integer.MAX_VALUE at
                    // each step.
                    qtd = Math.min(Integer.MAX_VALUE, qtd * menor.getCount());
                    equivalentes.merge(menor.getItem(), qtd, Long::sum);
                    atual = menor.getItem();
                }
            }
        }
        if (equivalentes.isEmpty()) return base;

        // The base lists are mutated in place. Each call builds a fresh base, so nothing cached is
        // altered.
        List<ItemStack> itens = base.itens();
        List<Boolean> retiravel = base.retiravel();
        // primeira linha sem componentes de cada item
        Map<Item, Integer> semDados = new HashMap<>();
        for (int i = 0; i < itens.size(); i++) {
            if (itens.get(i).getComponentsPatch().isEmpty()) semDados.putIfAbsent(itens.get(i).getItem(), i);
        }
        for (Map.Entry<Item, Long> e : equivalentes.entrySet()) {
            Integer idx = semDados.get(e.getKey());
            // Equivalents are added to the first component-free row of that item if one exists,
            // otherwise to a new row. The row is marked withdrawable because tirarConvertendo can
            // produce it.
            if (idx != null) {
                ItemStack s = itens.get(idx);
                s.setCount((int) Math.min(Integer.MAX_VALUE, (long) s.getCount() + e.getValue()));
                retiravel.set(idx, true);
                continue;
            }
            itens.add(new ItemStack(e.getKey(), (int) Math.min(Integer.MAX_VALUE, e.getValue())));
            retiravel.add(true);
        }
        return base;
    }

    private List<CofreAstraBlockEntity> cofresComCompressao() {
        List<CofreAstraBlockEntity> lista = new ArrayList<>();
        if (level == null) return lista;
        List<BlockPos> todos = new ArrayList<>(cofresConectados);
        todos.addAll(cofresRemotos);
        for (BlockPos pos : todos) {
            if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof CofreAstraBlockEntity cofre
                    && cofre.temCompressao() && !lista.contains(cofre)) lista.add(cofre);
        }
        return lista;
    }

    /**
     * Tira o item descomprimindo dos cofres com compressão. A sobra volta para a rede,
     * e o que não couber vai para o inventário do jogador.
     */
    public ItemStack tirarConvertendo(Player player, ItemStack modelo, int quantidade) {
        if (level == null) return ItemStack.EMPTY;
        List<IItemHandler> handlers = new ArrayList<>();
        for (CofreAstraBlockEntity cofre : cofresComCompressao()) {
            // The inventory is taken without its void slot, and remote chests are wrapped so
            // leftovers never go into them.
            IItemHandler h = cofre.obterInventarioSemVoid();
            // Cofre remoto não recebe inserção.
            handlers.add(cofresRemotos.contains(cofre.getBlockPos()) ? new SomenteLeituraItemHandler(h) : h);
        }
        if (handlers.isEmpty()) return ItemStack.EMPTY;
        InventarioRede rede = getInventarioDaRede();
        return DescompressaoRede.tirarVarios(
                level.getRecipeManager(), level.registryAccess(), new InventarioRede(handlers), modelo, quantidade,
                resto -> { // a sobra volta para a rede
                    ItemStack sobra = ItemHandlerHelper.insertItemStacked(rede, resto, false);
                    if (!sobra.isEmpty()) player.getInventory().placeItemBackInInventory(sobra);
                });
    }

    /** O stack da lista do servidor igual ao item do cliente, ou vazio. */
    public ItemStack encontrarStackDoServidor(ItemStack doCliente) {
        if (doCliente.isEmpty()) return ItemStack.EMPTY;
        List<ItemStack> lista = obterAgrupamentoTerminal().itens();
        for (ItemStack s : lista) {
            if (ItemStack.isSameItemSameComponents(doCliente, s)) return s;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Junta todos os handlers da rede num só: primeiro os cofres com filtro, depois os sem filtro,
     * por último os remotos (sem inserção).
     */
    public InventarioRede getInventarioDaRede() {
        List<IItemHandler> handlersComFiltro = new ArrayList<>();
        List<IItemHandler> handlersSemFiltro = new ArrayList<>();
        List<IItemHandler> handlersSomenteLeitura = new ArrayList<>();
        for (BlockPos pos : cofresConectados) {
            if (level == null || !level.isLoaded(pos)) continue;

            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof CofreAstraBlockEntity cofre) {
                IItemHandler h = cofre.obterInventarioSemVoid();
                // A handler is listed only once, whichever list it went to first.
                if (h != null && !handlersComFiltro.contains(h) && !handlersSemFiltro.contains(h)) {
                    // Filtered chests come first so inserts reach them before general storage.
                    if (cofre.temFiltroAtivo()) handlersComFiltro.add(h);
                    else handlersSemFiltro.add(h);
                }
            } else if (be != null) {
                IItemHandler h = obterInventario(be);
                if (h != null && !handlersSemFiltro.contains(h)) handlersSemFiltro.add(h);
            }
        }
        for (BlockPos pos : cofresRemotos) {
            if (level == null || !level.isLoaded(pos)) continue;

            BlockEntity be = level.getBlockEntity(pos);
            IItemHandler h = be instanceof CofreAstraBlockEntity cofre
                    ? cofre.obterInventarioSemVoid()
                    : obterInventario(be);

            // Remote handlers are wrapped read-only and placed last, so inserts never reach them.
            if (h != null) handlersSomenteLeitura.add(new SomenteLeituraItemHandler(h));
        }
        List<IItemHandler> redeOrdenada = new ArrayList<>();
        redeOrdenada.addAll(handlersComFiltro);
        redeOrdenada.addAll(handlersSemFiltro);
        redeOrdenada.addAll(handlersSomenteLeitura);

        return new InventarioRede(redeOrdenada);
    }

    public static class SomenteLeituraItemHandler implements IItemHandler, InventarioRede.SlotsLiberados {
        private final IItemHandler base;

        public SomenteLeituraItemHandler(IItemHandler base) {
            this.base = base;
        }

        @Override
        public int slotsLiberados() {
            // Freed slots come from the base if it reports them, otherwise all of its slots.
            return base instanceof InventarioRede.SlotsLiberados s ? s.slotsLiberados() : base.getSlots();
        }

        /** Leitura e extração passam para o handler base; inserção é recusada. */
        @Override public int getSlots() { return base.getSlots(); }
        @Override @NotNull public ItemStack getStackInSlot(int slot) { return base.getStackInSlot(slot); }
        @Override @NotNull public ItemStack extractItem(int slot, int amount, boolean simulate) { return base.extractItem(slot, amount, simulate); }
        @Override public int getSlotLimit(int slot) { return base.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) { return false; }

        @Override
        @NotNull
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // Inserting always returns the whole stack, so nothing is inserted.
            return (stack);
        }
    }

    // =================== NBT (SALVAMENTO DE DADOS) ===================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Melhorias", inventarioMelhorias.serializeNBT(registries));
        ListTag ligadas = new ListTag();
        for (BlockPos p : interfacesLigadas) ligadas.add(NbtPos.escrever(p));
        tag.put("InterfacesLigadas", ligadas);
        // Chunks are saved as packed ChunkPos longs.
        tag.putLongArray("ChunksDaRede", chunksDaRede.stream().mapToLong(Long::longValue).toArray());

        ListTag conhecidas = new ListTag();
        for (BlockPos p : interfacesConhecidas) conhecidas.add(NbtPos.escrever(p));
        tag.put("InterfacesConhecidas", conhecidas);

        tag.putInt("ProximaEncomenda", proximoIdTarefa);
        ListTag estoque = new ListTag();
        for (RegraEstoque r : regrasEstoque) {
            CompoundTag t = new CompoundTag();
            t.put("Item", StackNbt.salvar(r.modelo, registries));
            t.putLong("Alvo", r.alvo);
            t.putBoolean("Ligada", r.ligada);
            if (r.dono != null) t.putUUID("Dono", r.dono);
            estoque.add(t);
        }
        tag.put("Estoque", estoque);
        if (filaGravada != null) {
            // Tasks that were never restored are saved back unchanged, so they are not lost by a
            // save before the first tick.
            tag.put("Fila", filaGravada.copy());
        } else {
            ListTag fila = new ListTag();
            for (TarefaCrafting t : filaCrafting) fila.add(t.salvar(registries));
            tag.put("Fila", fila);
        }
        DonoMaquina.salvar(tag, dono);
        ListTag prefs = new ListTag();
        for (Map.Entry<Item, String> e : receitasLembradas.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putString("Item", BuiltInRegistries.ITEM.getKey(e.getKey()).toString());
            t.putString("Receita", e.getValue());
            prefs.add(t);
        }
        tag.put("ReceitasLembradas", prefs);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        dono = DonoMaquina.ler(tag);
        if (tag.contains("Melhorias")) {
            inventarioMelhorias.deserializeNBT(registries, tag.getCompound("Melhorias"));
        }
        // Older saves with fewer slots are resized to 3.
        if (inventarioMelhorias.getSlots() < 3) {
            inventarioMelhorias.setSize(3);
        }
        interfacesLigadas.clear();
        ListTag ligadas = tag.getList("InterfacesLigadas", 10);
        for (int i = 0; i < ligadas.size(); i++) interfacesLigadas.add(NbtPos.ler(ligadas.getCompound(i)));
        chunksDaRede.clear();
        for (long c : tag.getLongArray("ChunksDaRede")) chunksDaRede.add(c);
        interfacesConhecidas.clear();
        ListTag conhecidas = tag.getList("InterfacesConhecidas", 10);
        for (int i = 0; i < conhecidas.size(); i++) interfacesConhecidas.add(NbtPos.ler(conhecidas.getCompound(i)));
        // The id counter never goes below 1, even when the tag is missing.
        proximoIdTarefa = Math.max(1, tag.getInt("ProximaEncomenda"));
        regrasEstoque.clear();
        ListTag estoque = tag.getList("Estoque", 10);
        for (int i = 0; i < estoque.size(); i++) {
            CompoundTag t = estoque.getCompound(i);
            ItemStack item = StackNbt.ler(t.getCompound("Item"), registries);
            if (item.isEmpty()) continue; //item que não existe mais: a regra é descartada

            // Target at least 1. The runtime state of a rule (backoff, failures, task id) is not
            // saved and restarts.
            RegraEstoque r = new RegraEstoque(item, Math.max(1, t.getLong("Alvo")),
                    t.hasUUID("Dono") ? t.getUUID("Dono") : null);
            r.ligada = t.getBoolean("Ligada");
            regrasEstoque.add(r);
        }
        // A fila fica guardada até o nível estar disponível em tickCrafting
        ListTag fila = tag.getList("Fila", 10);
        // An empty list is stored as null, so tickCrafting has nothing to restore.
        filaGravada = fila.isEmpty() ? null : fila;
        receitasLembradas.clear();
        ListTag prefs = tag.getList("ReceitasLembradas", 10);
        for (int i = 0; i < prefs.size(); i++) {
            CompoundTag t = prefs.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(t.getString("Item"));
            if (id == null) continue;
            Item item = BuiltInRegistries.ITEM.get(id);
            // Unknown items come back as AIR and are dropped, along with empty recipe ids.
            if (item != Items.AIR && !t.getString("Receita").isEmpty()) {
                receitasLembradas.put(item, t.getString("Receita"));
            }
        }
    }

    @Override
    public Component getDisplayName() { return Component.translatable("selrivio.observador_astra.terminal_da_visao"); }

    // Observadores ativos no servidor; referências fracas para não segurar instâncias descartadas.
    public static final Set<ObservadorAstraBlockEntity> CARREGADOS =
            Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public void onLoad() {
        super.onLoad();
        // Força o chunk do próprio bloco e registra o observador
        if (level != null && !level.isClientSide && level instanceof ServerLevel serverLevel) {
            ChunkPos chunkPos = new ChunkPos(worldPosition);
            // The Observador's own chunk is force-loaded while it exists.
            serverLevel.setChunkForced(chunkPos.x, chunkPos.z, true);
            CARREGADOS.add(this);
        }
    }

    /** Tira o observador da lista de carregados. */
    @Override
    public void setRemoved() {
        super.setRemoved();
        CARREGADOS.remove(this);
    }

    /** Posições dos inventários conectados e remotos, sem repetir. */
    public List<BlockPos> inventariosDaRede() {
        List<BlockPos> l = new ArrayList<>(cofresConectados);
        for (BlockPos p : cofresRemotos) if (!l.contains(p)) l.add(p);
        return l;
    }

    // =========== LOGICA DE ROTEAMENTO =============

    private class RoteadorInteligente implements IItemHandler {

        @Override public int getSlots() {
            // Each call builds the network inventory anew, so slot indices are only meaningful
            // within the same state.
            return ObservadorAstraBlockEntity.this.getInventarioDaRede().getSlots(); }
        @Override public ItemStack getStackInSlot(int slot) {
            return ObservadorAstraBlockEntity.this.getInventarioDaRede().getStackInSlot(slot); }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ObservadorAstraBlockEntity.this.getInventarioDaRede().extractItem(slot, amount, simulate); }
        @Override public int getSlotLimit(int slot) {
            return ObservadorAstraBlockEntity.this.getInventarioDaRede().getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return ObservadorAstraBlockEntity.this.getInventarioDaRede().isItemValid(slot, stack); }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // An empty stack counts as fully inserted.
            if (stack.isEmpty()) return ItemStack.EMPTY;

            InventarioRede rede = ObservadorAstraBlockEntity.this.getInventarioDaRede();
            ItemStack restante = stack.copy();

            // 1. Primeiro nos slots que já têm o mesmo item.
            for (int i = 0; i < rede.getSlots(); i++) {
                ItemStack noSlot = rede.getStackInSlot(i);
                if (!noSlot.isEmpty() && ItemStack.isSameItemSameComponents(noSlot, restante)) {
                    restante = rede.insertItem(i, restante, simulate);
                    if (restante.isEmpty()) return ItemStack.EMPTY;
                }
            }
            // 2. Depois nos slots vazios.
            for (int i = 0; i < rede.getSlots(); i++) {
                if (rede.getStackInSlot(i).isEmpty()) {
                    restante = rede.insertItem(i, restante, simulate);
                    if (restante.isEmpty()) return ItemStack.EMPTY;
                }
            }

            // O que não coube volta.
            return restante;
        }
    }
}
