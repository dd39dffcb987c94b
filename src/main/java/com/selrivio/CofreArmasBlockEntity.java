package com.selrivio;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * O Cofre Espiritual e o Cofre de Almas: 54 espaços de 1 item cada. Os dois são a mesma classe; o
 * {@link Tipo} vem do bloco e decide que itens o cofre aceita/puxa, os sons da porta e as partículas.
 *
 * <h3>Fluxo de itens</h3>
 * <ul>
 *   <li><b>{@link #inventario}</b> — {@code ItemStackHandler} de 54 espaços usado pela GUI; aceita
 *       só o que {@link #aceita} aprova.</li>
 *   <li><b>{@link #paraFora}</b> — a visão externa do inventário: só deixa entrar o que
 *       {@link #puxa} aprova; senão devolve o item original.</li>
 *   <li><b>{@code posRede}</b> — posição do observador da rede (ou null), enviada à GUI por
 *       {@link #dados}.</li>
 * </ul>
 */
public class CofreArmasBlockEntity extends BlockEntity implements MenuProvider {

    public enum Tipo { ESPADAS, FERRAMENTAS }

    /**
     * The block entity type is always the shared one; which vault this is comes from the block,
     * through tipo().
     */
    public CofreArmasBlockEntity(BlockPos pos, BlockState state) {
        super(ModArsenal.COFRE_ARMAS_BE.get(), pos, state);
    }

    /** O tipo vem do bloco; ESPADAS se o bloco não for um cofre de armas. */
    public Tipo tipo() {
        // Read again on every call, so a block swap takes effect without reloading the entity.
        return getBlockState().getBlock() instanceof CofreArmasBlock b ? b.tipo : Tipo.ESPADAS;
    }

    /** O que pode ser guardado no cofre (pela GUI). */
    public boolean aceita(ItemStack s) {
        return tipo() == Tipo.ESPADAS ? ArsenalUtil.cofreEspiritualGuarda(s) : ArsenalUtil.cofreAlmasGuarda(s);
    }

    /** O que o cofre puxa da rede e aceita por fora. */
    public boolean puxa(ItemStack s) {
        return tipo() == Tipo.ESPADAS ? ArsenalUtil.cofreEspiritualPuxa(s) : ArsenalUtil.cofreAlmasPuxa(s);
    }

    // Estados da rede (sincronizados pro container via dados).
    public static final int SEM_REDE      = 0; // nenhum observador da rede
    /**
     * The numeric values reach the client through dados slot 0 and are compared there, so they
     * must stay in step with CofreArmasMenu.
     */
    public static final int REDE_ENCOSTADA = 1; // observador que tem este cofre entre os conectados ou remotos
    public static final int REDE_DO_DONO   = 2; // o observador do mesmo dono mais perto

    /** 54 espaços de 1 item cada. */
    public final ItemStackHandler inventario = new ItemStackHandler(ArsenalLogica.SLOTS_COFRE) {
        // One item per slot, so the number of occupied slots equals the number of items held.
        @Override public int getSlotLimit(int slot) { return 1; }

        @Override public boolean isItemValid(int slot, @NotNull ItemStack s) { return aceita(s); }

        @Override protected void onContentsChanged(int slot) {
            setChanged();
            // Any change to the contents flags the showcase so the next tickVitrine recomputes it.
            vitrineMudou = true;
        }
    };

    /** Visão externa do inventário: só entra o que {@link #puxa} aprova. */
    public final IItemHandler paraFora = new IItemHandler() {
        @Override public int getSlots() { return inventario.getSlots(); }

        @Override @NotNull public ItemStack getStackInSlot(int slot) { return inventario.getStackInSlot(slot); }

        @Override @NotNull public ItemStack insertItem(int slot, @NotNull ItemStack s, boolean simular) {
            // An empty stack goes straight through so inventario answers it in the usual way;
            // anything puxa rejects comes back whole, meaning nothing was inserted.
            if (!s.isEmpty() && !puxa(s)) return s;
            return inventario.insertItem(slot, s, simular);
        }

        @Override @NotNull public ItemStack extractItem(int slot, int quantos, boolean simular) {
            return inventario.extractItem(slot, quantos, simular);
        }

        @Override public int getSlotLimit(int slot) { return inventario.getSlotLimit(slot); }

        // The outside view validates with puxa, not aceita, so automation may see a narrower set
        // than the GUI.
        @Override public boolean isItemValid(int slot, @NotNull ItemStack s) { return puxa(s); }
    };

    // ─── lógica de dados (o que o cofre GUARDA é definido pelo Tipo) ────────────────────

    /** Quantos slots TÊM item. Como cada item ocupa um espaço, é a quantidade de itens que o cofre tem. */
    public int quantidade() {
        int n = 0;
        for (int i = 0; i < inventario.getSlots(); i++) if (!inventario.getStackInSlot(i).isEmpty()) n++;
        return n;
    }

    /**
     * Sinal de comparador do cofre: 0 vazio, senão {@code 1 + ocupados × 14 / 54} — um item sozinho já
     * dá 1 e o cofre cheio dá 15.
     */
    public int sinalComparador() {
        int n = quantidade();
        // Integer division: 1 item gives 1, 27 give 1 + 378/54 = 8, and 54 give 1 + 14 = 15.
        return n == 0 ? 0 : 1 + n * 14 / ArsenalLogica.SLOTS_COFRE;
    }

    /**
     * Tick: vitrine e visitantes todo tick; a cada 40 ticks (defasado pela posição) puxa da rede.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, CofreArmasBlockEntity be) {
        be.tickVitrine();
        be.tickVisitantes();
        // Adding the position spreads vaults across different ticks. The remainder can be
        // negative, but it is zero exactly once every 40 ticks.
        if ((level.getGameTime() + pos.asLong()) % ArsenalLogica.INTERVALO_COFRE != 0) return;
        be.puxarDaRede();
    }

    /** O dono da máquina (salvo via {@link DonoMaquina}). */
    @Nullable public java.util.UUID dono;

    /** Observador da rede deste cofre, ou null se não há. */
    @Nullable
    public ObservadorAstraBlockEntity observador() {
        return observadorEEstado().obs();
    }

    /**
     * A rede achada: o observador (pra puxar itens) e o estado ({@link #SEM_REDE},
     * {@link #REDE_ENCOSTADA} ou {@link #REDE_DO_DONO}).
     */
    private record Rede(@Nullable ObservadorAstraBlockEntity obs, int estado) {}

    private Rede observadorEEstado() {
        if (level == null) return new Rede(null, SEM_REDE);
        ObservadorAstraBlockEntity doDono = null;
        double melhor = Double.MAX_VALUE;
        for (ObservadorAstraBlockEntity obs : ObservadorAstraBlockEntity.CARREGADOS) {
            if (obs.isRemoved() || obs.getLevel() != level) continue;
            // Only observers whose owner matches this vault's owner, as DonoMaquina.mesmoDono
            // judges it, count at all.
            if (!com.selrivio.DonoMaquina.mesmoDono(dono, obs.dono)) continue;
            if (obs.cofresConectados.contains(worldPosition) || obs.cofresRemotos.contains(worldPosition)) {
                // The first observer that lists this position wins at once, even if another
                // observer from the same owner is closer.
                return new Rede(obs, REDE_ENCOSTADA); // vínculo direto vence o observador do dono mais perto
            }
            // The nearest observer is used only when this vault has an owner; with a null owner
            // only a direct link can give a network.
            if (dono != null && dono.equals(obs.dono)) {
                double d = obs.getBlockPos().distSqr(worldPosition);
                // distSqr is enough for comparing distances and avoids a square root.
                if (d < melhor) { melhor = d; doDono = obs; }
            }
        }
        return new Rede(doDono, doDono == null ? SEM_REDE : REDE_DO_DONO);
    }

    /** Posição do observador da rede, sincronizada pro container. Null = sem rede. Lida por {@link #dados}. */
    @Nullable private BlockPos posRede;

    /**
     * Atualiza o estado da rede e puxa pro {@link #inventario} itens que {@link #puxa} aprova dos
     * inventários da rede do observador.
     */
    void puxarDaRede() {
        Rede rede = observadorEEstado();
        ObservadorAstraBlockEntity obs = rede.obs();
        int estadoAntes = temRede;
        temRede = rede.estado();
        posRede = obs == null ? null : obs.getBlockPos();
        // Marks the entity dirty only when the state value changes.
        if (estadoAntes != temRede) this.setChanged();
        // The glow follows the network state even when nothing gets pulled.
        acenderBrilho(temRede != SEM_REDE);
        if (obs == null) return;
        if (level == null) return;
        // A full vault doesn't walk the network at all.
        if (!temEspacoLivre()) return;
        List<BlockPos> posicoes = obs.inventariosDaRede();
        if (posicoes.isEmpty()) return;
        // O cursor é "posição + slot dentro" e persiste entre chamadas pra varrer inventários grandes aos poucos.
        if (cursorInv >= posicoes.size()) { cursorInv = 0; cursorSlot = 0; }
        int inicio = cursorInv;
        int checados = 0, movidos = 0;
        do {
            BlockPos p = posicoes.get(cursorInv);
            IItemHandler h = inventarioDe(p);
            if (h != null) {
                for (; cursorSlot < h.getSlots(); cursorSlot++) {
                    // Returning here leaves cursorSlot on a slot not yet read, so the next call
                    // resumes exactly there.
                    if (++checados > ArsenalLogica.MAX_SLOTS_LIDOS_POR_PASSADA) return; // limite de slots lidos por chamada
                    ItemStack ext = h.getStackInSlot(cursorSlot);
                    if (ext.isEmpty() || !puxa(ext)) continue;
                    // The extraction is simulated first and the result checked with puxa again,
                    // because the source may hand back something other than what getStackInSlot
                    // shows.
                    ItemStack sim = h.extractItem(cursorSlot, 1, true);
                    if (sim.isEmpty() || !puxa(sim)) continue;
                    // A simulated insert into the vault comes before the real extraction, so an
                    // item is never taken out when it has no room here.
                    if (!ItemHandlerHelper.insertItem(inventario, sim, true).isEmpty()) return; // cofre cheio
                    ItemStack tirou = h.extractItem(cursorSlot, 1, false);
                    if (tirou.isEmpty()) continue;
                    // If the real insert still leaves a remainder, it goes back into the same
                    // source slot so the item is not lost.
                    ItemStack sobra = ItemHandlerHelper.insertItem(inventario, tirou, false);
                    if (!sobra.isEmpty()) h.insertItem(cursorSlot, sobra, false);
                    // At most 8 items per call. Returning without advancing the cursor makes the
                    // next call start from the same slot.
                    if (++movidos >= ArsenalLogica.MAX_MOVIDOS_POR_PASSADA) return;
                }
            }
            cursorSlot = 0;
            cursorInv = (cursorInv + 1) % posicoes.size();
        } while (cursorInv != inicio);
    }

    // Cursor de varredura da rede: índice do inventário e slot dentro dele.
    private int cursorInv, cursorSlot;

    /** Tem ao menos um espaço livre? Se não, nem consulta a rede. */
    private boolean temEspacoLivre() {
        for (int i = 0; i < inventario.getSlots(); i++) if (inventario.getStackInSlot(i).isEmpty()) return true;
        return false;
    }

    /**
     * Estado da rede ({@link #SEM_REDE}, {@link #REDE_ENCOSTADA} ou {@link #REDE_DO_DONO}), enviado à
     * GUI por {@link #dados}.
     */
    private int temRede = SEM_REDE;

    /** Inventário numa posição da rede. Null se não carregado, sem block entity ou for um cofre de armas. */
    @Nullable
    private IItemHandler inventarioDe(BlockPos p) {
        // This vault's own position is never used as a source.
        if (level == null || p.equals(worldPosition) || !level.isLoaded(p)) return null;
        BlockEntity be = level.getBlockEntity(p);
        // Cofres de armas não são fonte; do Cofre Astra usa o inventário sem o void.
        if (be == null || be instanceof CofreArmasBlockEntity) return null;
        // Pulls from a Cofre Astra go through obterInventarioSemVoid rather than its normal
        // handler.
        if (be instanceof CofreAstraBlockEntity c) return c.obterInventarioSemVoid();
        return ModCapabilities.itens(be, null);
    }

    /** O primeiro slot, na ordem de {@link #espacosPorValor()}, cujo item ainda tem durabilidade
     * restante. {@code -1} se nenhum. */
    public int maisBarataComDurabilidade() {
        for (int i : espacosPorValor()) if (ArsenalUtil.restante(inventario.getStackInSlot(i)) > 0) return i;
        return -1;
    }

    /** Índices dos espaços com item, em ordem de slot. */
    public java.util.List<Integer> espacosOcupados() {
        java.util.List<Integer> l = new java.util.ArrayList<>();
        for (int i = 0; i < inventario.getSlots(); i++) if (!inventario.getStackInSlot(i).isEmpty()) l.add(i);
        return l;
    }

    /**
     * Índices dos espaços ocupados pelo MENOS valioso primeiro ({@link ArsenalUtil#valor}), com
     * desempate pelo número do slot.
     */
    public java.util.List<Integer> espacosPorValor() {
        java.util.List<Integer> l = espacosOcupados();
        // Sorts by value from lowest to highest; on a tie the lower slot comes first, so the order
        // is stable.
        l.sort(java.util.Comparator.comparingDouble((Integer i) -> ArsenalUtil.valor(inventario.getStackInSlot(i)))
                .thenComparingInt(i -> i));
        return l;
    }

    /**
     * O slot ocupado cujo item maximiza {@code forca}, ou {@code -1} se o cofre está vazio.
     */
    public int espacoMaisForte(java.util.function.ToDoubleFunction<ItemStack> forca) {
        // Starts at -Double.MAX_VALUE so any finite strength beats it. On equal strength the first
        // slot is kept.
        int melhor = -1; double max = -Double.MAX_VALUE;
        for (int i : espacosOcupados()) {
            double f = forca.applyAsDouble(inventario.getStackInSlot(i));
            if (f > max) { max = f; melhor = i; }
        }
        return melhor;
    }

    // ─── vitrine + visual sincronizado com o cliente ─────────────────────────────────

    /**
     * Os itens mostrados na vitrine (até {@link #maxVitrine} itens). No servidor é a última enviada;
     * no cliente, a lida da tag de atualização.
     */
    private final java.util.List<ItemStack> vitrine = new java.util.ArrayList<>();

    public java.util.List<ItemStack> vitrine() { return vitrine; }

    /** Tamanho da vitrine: 6 no cofre de espadas, 4 no outro. */
    public int maxVitrine() { return tipo() == Tipo.ESPADAS ? ArsenalLogica.VITRINE_ESPADAS : ArsenalLogica.VITRINE_FERRAMENTAS; }

    /** Cópias de 1 unidade dos espaços que entram na vitrine ({@link ArsenalLogica#espacosDaVitrine}). */
    java.util.List<ItemStack> vitrineAtual() {
        boolean[] ocupado = new boolean[inventario.getSlots()];
        for (int i = 0; i < ocupado.length; i++) ocupado[i] = !inventario.getStackInSlot(i).isEmpty();
        java.util.List<ItemStack> l = new java.util.ArrayList<>();
        for (int i : com.selrivio.ArsenalLogica.espacosDaVitrine(ocupado, maxVitrine()))
            l.add(inventario.getStackInSlot(i).copyWithCount(1));
        return l;
    }

    /**
     * Identidade da vitrine: o id de cada item, em ordem, com {@code *} nos que brilham. Serve pra
     * {@link #tickVitrine()} só enviar quando o que o cliente vê mudou.
     */
    static String assinatura(java.util.List<ItemStack> l) {
        StringBuilder s = new StringBuilder();
        // The foil marker is part of the signature, so a change only in glint still counts as a
        // visible change.
        for (ItemStack i : l) s.append(BuiltInRegistries.ITEM.getKey(i.getItem())).append(i.hasFoil() ? "*" : "").append(',');
        return s.toString();
    }

    /** Último envio ao cliente: o instante e a assinatura enviada. */
    private long ultimoEnvio = Long.MIN_VALUE / 2;
    private String assinaturaEnviada = "";
    /** Quantos envios da vitrine este cofre já fez. */
    int enviosVitrine;

    /** Jogadores com o menu deste cofre aberto. */
    private final Set<UUID> abertoPor = new HashSet<>();

    /** O inventário ou a porta mudou desde a última checagem da vitrine. */
    private boolean vitrineMudou = true;

    /** Número de valores em {@link #dados}. */
    public static final int DADOS = 7;

    /**
     * No servidor: quando {@link ArsenalLogica#podeEnviarVitrine} deixa, recalcula a vitrine e só
     * envia ao cliente (via sendBlockUpdated) se a assinatura visível — incluindo porta aberta — mudou.
     */
    void tickVitrine() {
        if (level == null || level.isClientSide) return;
        if (!ArsenalLogica.podeEnviarVitrine(vitrineMudou, level.getGameTime(), ultimoEnvio)) return;
        // The flag is cleared before comparing, so a change that leaves the signature the same
        // produces no packet.
        vitrineMudou = false;
        java.util.List<ItemStack> atual = vitrineAtual();
        // The open door is part of the signature, so opening or closing the door alone forces a
        // send.
        String assinaturaAtual = assinatura(atual) + (aberto() ? "|aberta" : "");
        if (assinaturaAtual.equals(assinaturaEnviada)) return;
        assinaturaEnviada = assinaturaAtual;
        vitrine.clear(); vitrine.addAll(atual);
        ultimoEnvio = level.getGameTime();
        enviosVitrine++;
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Ao carregar no servidor, antes de qualquer envio, registra a vitrine atual como já enviada (o
     * cliente a recebe pela tag de atualização do chunk).
     */
    @Override public void onLoad() {
        // The enviosVitrine guard keeps a second onLoad from overwriting what has already been
        // sent.
        super.onLoad();
        if (level == null || level.isClientSide) return;
        if (enviosVitrine != 0) return;
        java.util.List<ItemStack> atual = vitrineAtual();
        // Records the signature without the door suffix, since no one has the menu open at load.
        assinaturaEnviada = assinatura(atual);
        vitrine.clear(); vitrine.addAll(atual);
        vitrineMudou = false;
    }

    // ─── porta visual + som ─────────────────────────────────
    //
    // O servidor conta quem tem o menu aberto; a porta abre com o primeiro e fecha com o último. Os
    // sons tocam no servidor, e um blockEvent manda a animação aos clientes.

    /** Estado da porta no cliente. */
    private boolean portaAberta;

    /** gameTime da última mudança da porta e do último uso, no cliente (pra animação). */
    private long tempoPorta = Long.MIN_VALUE / 2, tempoUso = Long.MIN_VALUE / 2;
    /** Abertura da porta no instante da última mudança no cliente. */
    private float aberturaInicial;

    /** Um jogador abriu o menu (servidor). O primeiro abre a porta. */
    public void abriu(net.minecraft.world.entity.player.Player p) {
        if (level == null || level.isClientSide) return;
        // add returns false for a repeat UUID, so the same player opening twice does not play the
        // sounds again.
        if (abertoPor.add(p.getUUID()) && abertoPor.size() == 1) porta(true);
    }

    /** Um jogador fechou o menu (servidor). O último fecha a porta. */
    public void fechou(net.minecraft.world.entity.player.Player p) {
        if (level == null || level.isClientSide) return;
        // Only a player actually in the set, and only the last one, closes the door.
        if (abertoPor.remove(p.getUUID()) && abertoPor.isEmpty()) porta(false);
    }

    public boolean aberto() { return !abertoPor.isEmpty(); }

    /**
     * Cerca de uma vez por segundo, tira de {@link #abertoPor} quem não está mais online ou não tem
     * mais o menu deste cofre aberto, e fecha a porta se não sobrou ninguém.
     */
    void tickVisitantes() {
        if (abertoPor.isEmpty() || level == null) return;
        // Staggered by position like the pull tick, about once per second for each vault.
        if ((level.getGameTime() + worldPosition.asLong()) % ArsenalLogica.INTERVALO_VISITANTES != 0) return;
        boolean saiu = abertoPor.removeIf(id -> {
            net.minecraft.world.entity.player.Player p = level.getPlayerByUUID(id);
            // Removes a UUID when the player is offline or the open menu is not this vault's.
            return !(p != null && p.containerMenu instanceof CofreArmasMenu c && c.cofre == this);
        });
        if (saiu && abertoPor.isEmpty()) porta(false);
    }

    /** Abre/fecha a porta: toca os sons e manda o evento de porta aos clientes. */
    private void porta(boolean abrir) {
        if (level == null || isRemoved()) return;
        // The door state is part of the showcase signature, so a change here must flag the
        // showcase.
        vitrineMudou = true; // a assinatura da vitrine inclui a porta aberta
        boolean espadas = tipo() == Tipo.ESPADAS;
        float grave = espadas ? 1.08F : 0.90F;
        level.playSound(null, worldPosition, abrir ? SonsArsenal.COFRE_ABRIR.get() : SonsArsenal.COFRE_FECHAR.get(),
                SoundSource.BLOCKS, 0.65F, grave);
        if (abrir) {
            level.playSound(null, worldPosition, espadas ? SonsArsenal.COFRE_ECO.get() : SonsArsenal.COFRE_CHAMA.get(),
                    SoundSource.BLOCKS, 0.6F, 1.00F);
        } else level.playSound(null, worldPosition, SonsArsenal.COFRE_TRINCO.get(), SoundSource.BLOCKS, 0.55F, grave);
        // The param is 1 to open and 0 to close; triggerEvent on the client reads it with the same
        // meaning.
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENTO_PORTA, abrir ? 1 : 0);
    }

    /** Ids dos blockEvents: porta (param 1 = abrir) e uso (param 1 = com som). */
    public static final int EVENTO_PORTA = 1, EVENTO_USO = 2;

    /** Sinaliza um uso do cofre (servidor): som opcional e o evento de uso aos clientes. */
    public void sinalizarUso(boolean som) {
        if (level == null || level.isClientSide) return;
        if (som) level.playSound(null, worldPosition, SonsArsenal.COFRE_GASTO.get(), SoundSource.BLOCKS,
                0.5F, tipo() == Tipo.ESPADAS ? 1.25F : 0.85F);
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENTO_USO, som ? 1 : 0);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENTO_PORTA) {
            if (level != null && level.isClientSide) {
                // Taken before portaAberta changes, so a door reversed mid-swing starts from where
                // it was.
                aberturaInicial = abertura(0f); // abertura atual = ponto de partida da nova animação
                portaAberta = param == 1;
                tempoPorta = level.getGameTime();
            }
            // Returns true on the server too, so the event is accepted and reaches the clients.
            return true;
        }
        if (id == EVENTO_USO) {
            if (level != null && level.isClientSide) {
                tempoUso = level.getGameTime();
                faiscasDoUso(param == 1);
            }
            return true;
        }
        return super.triggerEvent(id, param);
    }

    /** Partículas de uso em círculo acima do cofre: END_ROD (espadas) ou FLAME; 10 se forte, senão 2. */
    private void faiscasDoUso(boolean deveSonar) {
        double x = worldPosition.getX() + 0.5, y = worldPosition.getY() + 1.05, z = worldPosition.getZ() + 0.5;
        boolean espadas = tipo() == Tipo.ESPADAS;
        // Particles are spread evenly over the circle, with a random phase added to each one.
        int n = deveSonar ? 10 : 2; double r = 0.25;
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n + level.random.nextDouble();
            level.addParticle(espadas ? ParticleTypes.END_ROD : ParticleTypes.FLAME,
                    x + Math.cos(a) * r, y, z + Math.sin(a) * r,
                    Math.cos(a) * 0.03, 0.06 + i % 3 * 0.02, Math.sin(a) * 0.03);
        }
    }

    // ─── leitura de animação (usadas pelo render do cofre) ───────────────────────────────────────────

    /** Abertura atual da porta, interpolada ({@link ArsenalLogica#aberturaPorta}). */
    public float abertura(float parcial) {
        if (level == null) return 0f;
        // Game time plus the partial tick gives smooth animation between ticks.
        return ArsenalLogica.aberturaPorta(aberturaInicial, portaAberta, level.getGameTime() - tempoPorta + parcial);
    }

    /** Força do clarão de uso ({@link ArsenalLogica#clarao}). */
    public float clarao(float parcial) {
        if (level == null) return 0f;
        return ArsenalLogica.clarao(level.getGameTime() - tempoUso + parcial);
    }

    // ─── sincronia de estado com o cliente ────────────────────────────────

    /** Tag de atualização: a vitrine atual e, se alguém tem o menu aberto, a porta. */
    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registos) {
        net.minecraft.nbt.CompoundTag tag = super.getUpdateTag(registos);
        net.minecraft.nbt.ListTag l = new net.minecraft.nbt.ListTag();
        for (ItemStack s : vitrineAtual()) l.add(s.save(registos));
        tag.put("vitrine", l);
        // The door is written only when open; a missing key reads as false, that is, closed.
        if (aberto()) tag.putBoolean("porta", true);
        return tag;
    }

    /** Aplica a porta lida da tag; se mudou, fica no estado final sem animar. */
    private void lerPorta(boolean aberta) {
        if (aberta == portaAberta) return;
        portaAberta = aberta;
        // A time far in the past makes aberturaPorta treat the animation as already finished.
        tempoPorta = Long.MIN_VALUE / 2;
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    /** Substitui a vitrine pela lista da tag (até 6 itens, ignorando os vazios). */
    private void lerVitrine(net.minecraft.nbt.ListTag l, net.minecraft.core.HolderLookup.Provider registos) {
        vitrine.clear();
        // Caps at 6, the larger of the two showcase sizes.
        for (int i = 0; i < l.size() && i < 6; i++) {
            ItemStack s = ItemStack.parseOptional(registos, l.getCompound(i));
            if (!s.isEmpty()) vitrine.add(s);
        }
    }

    /**
     * Liga/desliga o blockstate {@link CofreArmasBlock#REDE} conforme haja rede, só quando o valor
     * muda.
     */
    private void acenderBrilho(boolean ligada) {
        if (level == null || level.isClientSide) return;
        BlockState s = getBlockState();
        if (s.hasProperty(CofreArmasBlock.REDE)
                && s.getValue(CofreArmasBlock.REDE) != ligada) {
            // UPDATE_ALL, because a blockstate change has to reach clients and neighbours.
            level.setBlock(worldPosition, s.setValue(CofreArmasBlock.REDE, ligada),
                    Block.UPDATE_ALL);
        }
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registros) {
        super.saveAdditional(tag, registros);
        tag.put("inventario", inventario.serializeNBT(registros));
        com.selrivio.DonoMaquina.salvar(tag, dono);
    }
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registros) {
        super.loadAdditional(tag, registros);
        // Tag de atualização (vitrine e porta, sem inventário): só aplica o visual.
        if (tag.contains("vitrine") && !tag.contains("inventario")) {
            // 10 is the NBT type id for compound tags.
            lerVitrine(tag.getList("vitrine", 10), registros);
            lerPorta(tag.getBoolean("porta"));
            return;
        }
        inventario.deserializeNBT(registros, tag.getCompound("inventario"));
        dono = com.selrivio.DonoMaquina.ler(tag);
    }

    // ─── container data sync ────────────────────────────────────────────────────────────────────────

    /** 7 valores: [0] estado da rede, [1] quantidade, [2..6] a posição da rede ({@link #dadoDaRede}). */
    public final ContainerData dados = new ContainerData() {
        @Override public int get(int i) {
            // Slots 2 to 6 come from dadoDaRede, so the layout has to match
            // CofreArmasMenu.posRede.
            return i == 0 ? temRede : i == 1 ? quantidade() : dadoDaRede(posRede, i);
        }
        // Only the network state can be written; quantity and position are always recomputed on
        // the server.
        @Override public void set(int i, int v) { if (i == 0) temRede = v; }
        @Override public int getCount() { return DADOS; }
    };

    /** Posição da rede em partes de 16 bits: x em [2] (baixos) e [3] (altos), y em [4], z em [5] e [6].
     * Tudo 0 sem rede. */
    static int dadoDaRede(@Nullable BlockPos r, int i) {
        if (r == null) return 0;
        // Container data values reach the client as 16-bit shorts, so x and z are split into low
        // and high halves. For example, x = -5 gives low 0xFFFB and high -1, and the client
        // rebuilds -5. y is sent whole, so it must fit in a short.
        return switch (i) {
            case 2 -> r.getX() & 0xFFFF;
            case 3 -> r.getX() >> 16;
            case 4 -> r.getY();
            case 5 -> r.getZ() & 0xFFFF;
            case 6 -> r.getZ() >> 16;
            default -> 0;
        };
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(tipo() == Tipo.ESPADAS ? "block.selrivio.cofre_espiritual" : "block.selrivio.cofre_almas");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new CofreArmasMenu(id, inv, this, dados);
    }
}
