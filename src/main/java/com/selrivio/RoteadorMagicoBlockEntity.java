/*
 * Routes items that arrive through a single insertion slot into eight channel buffers, and every
 * ten server ticks pushes each buffer to the inventory at that channel's target position. A
 * channel accepts an item only when it is active, has a target and passes its own filter.
 * distribuirEntrada fills channels not marked as stalled before stalled ones, ordering them by
 * priority, round-robin or a random shuffle. Which channels count as stalled comes from two
 * bitmasks that enviarDosCanais rewrites on every send cycle. A quarantine buffer holds stacks
 * that could not be placed and is retried every tick. The whole state is written to NBT, and the
 * same tag is sent to clients, where a block event stamps the time of the last send.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RoteadorMagicoBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Channel indexes run from 0 to 7, and each channel owns a 9-slot filter and a 9-slot buffer.
     */
    public static final int CANAIS = 8;
    public static final int SLOTS_POR_CANAL = 9;

    /**
     * Created in the constructor, where each buffer only accepts items that pass its own channel's
     * filter.
     */
    public final ItemStackHandler[] buffersCanais = new ItemStackHandler[CANAIS];
    /**
     * The quarantine buffer has no filter; items leave it through esvaziarBufferAntigo or by
     * extraction through the exposed face.
     */
    public final ItemStackHandler bufferAntigo = new ItemStackHandler(SLOTS_POR_CANAL) {
        @Override
        protected void onContentsChanged(int slot) {
            RoteadorMagicoBlockEntity.this.setChanged();
        }
    };

    // Face "entrada": a boca que distribui e os buffers dos canais vistos como uma caixa única
    public final IItemHandler entrada = new EntradaRoteador();

    /**
     * The stacks here are templates compared against incoming items through
     * FiltroAstra.corresponde, using the channel's modoFiltro.
     */
    public final ItemStackHandler[] filtros = new ItemStackHandler[CANAIS];
    /**
     * Set to true in the constructor; with an empty filter, a whitelist channel accepts nothing
     * and a blacklist channel accepts everything.
     */
    public final boolean[] isWhitelist = new boolean[CANAIS];
    public final boolean[] canalAtivo = new boolean[CANAIS];
    /**
     * A null entry means the channel has no target, so it never accepts items and is skipped when
     * sending.
     */
    public final BlockPos[] destinos = new BlockPos[CANAIS];
    public final String[] nomesCanais = {"", "", "", "", "", "", "", ""};
    public final int[] modoFiltro = new int[CANAIS];

    /**
     * One bit per channel (1 << canal), set when the target was reachable but took nothing; both
     * masks are replaced as a whole on each send cycle.
     */
    public int bitsDestinoCheio = 0;
    public int bitsSemLigacao = 0;

    public static final int MAX_NOME_CANAL = 20;

    /**
     * A blank name falls back to the translated numbered label, which shows channel 0 as 1; the
     * index is not range-checked here.
     */
    public Component obterNomeCanal(int canal) {
        String personalizado = nomesCanais[canal];
        if (personalizado != null && !personalizado.isBlank()) return Component.literal(personalizado);
        return Component.translatable("selrivio.roteador.canal_n", canal + 1);
    }

    /**
     * The section sign is removed before trimming, and the length is cut after trimming; for
     * example, "  §aMinério  " becomes "aMinério". Out-of-range channels are ignored.
     */
    public void renomearCanal(int canal, String nome) {
        if (canal < 0 || canal >= CANAIS) return;
        String limpo = nome == null ? "" : nome.replace("§", "");
        limpo = limpo.trim();
        if (limpo.length() > MAX_NOME_CANAL) limpo = limpo.substring(0, MAX_NOME_CANAL);
        nomesCanais[canal] = limpo;
        setChanged();
        // A block update with flag 3 sends the new name to clients through getUpdateTag.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * Counts server ticks up to 10; it is not saved, and neither are the two fields below.
     */
    private int tickCounter = 0;
    public int abaAtiva = 0;
    public int canalLigacaoSelecionado = 0;

    public RoteadorMagicoBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ROTEADOR_MAGICO_BE.get(), pos, state);
        for (int i = 0; i < CANAIS; i++) {
            final int canal = i; // prende o número do canal para o filtro de buffer
            // Together with canalAtivo being false, a new channel accepts nothing until it is
            // configured.
            isWhitelist[i] = true;
            canalAtivo[i] = false;
            filtros[i] = new ItemStackHandler(SLOTS_POR_CANAL) {
                @Override
                protected void onContentsChanged(int slot) {
                    RoteadorMagicoBlockEntity.this.setChanged();
                }
            };
            // ItemStackHandler.insertItem consults isItemValid, so inserts into a buffer are
            // refused for items the filter rejects; setStackInSlot does not go through that check.
            buffersCanais[i] = new ItemStackHandler(SLOTS_POR_CANAL) {
                @Override
                protected void onContentsChanged(int slot) {
                    RoteadorMagicoBlockEntity.this.setChanged();
                }

                @Override
                public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                    return RoteadorMagicoBlockEntity.this.passaNoFiltro(canal, stack);
                }
            };
        }
    }

    // ======================= SINCRONIZAÇÃO COM O CLIENTE =======================

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full save data is sent, so clients also receive names, targets, filters and buffer
        // contents.
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same data.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ======================= LÓGICA (tick) =======================

    public static void tick(Level level, BlockPos pos, BlockState state, RoteadorMagicoBlockEntity entity) {
        if (level.isClientSide()) return;

        // The quarantine is retried on every tick, while sending to targets happens only on every
        // tenth tick.
        if (!vazio(entity.bufferAntigo)) entity.esvaziarBufferAntigo();

        entity.tickCounter++;
        // Ten ticks are half a second at the standard 20 ticks per second.
        if (entity.tickCounter >= 10) {
            entity.tickCounter = 0;
            // Particles and the block event are produced only when at least one channel moved
            // items in this cycle.
            if (entity.enviarDosCanais(level, pos)) {
                ((ServerLevel) level).sendParticles(ParticleTypes.PORTAL, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 5, 0.2, 0.2, 0.2, 0.05);
                // Event id 1 is EVENTO_ENVIOU, which triggerEvent handles on the client.
                level.blockEvent(pos, state.getBlock(), 1, 0);
            }
        }
    }

    /**
     * Holds the client game time of the last send event, and stays at -100 until the first event
     * arrives.
     */
    public long tempoPulso = -100L;
    public static final int EVENTO_ENVIOU = 1;

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENTO_ENVIOU) {
            // On the server this only returns true; on the client it also records the current game
            // time.
            if (level != null && level.isClientSide) tempoPulso = level.getGameTime();
            return true;
        }
        return super.triggerEvent(id, param);
    }

    // ======================= DISTRIBUIÇÃO (o cérebro) =======================

    /** Como escolher um canal livre dentre os que aceitam a peça. */
    public static final int MODO_PRIORIDADE = 0; // maior prioridade primeiro
    public static final int MODO_IGUAL = 1;      // rodízio — todos recebem por igual
    public static final int MODO_ALEATORIO = 2;  // uma ordem aleatória nova a cada transferência

    /**
     * Indexed by modoDistribuicao, so the order must match the values 0, 1 and 2 of the constants
     * above.
     */
    public static final String[] NOMES_MODO_DISTRIBUICAO = {
            "selrivio.roteador.modo.prioridade",
            "selrivio.roteador.modo.igual",
            "selrivio.roteador.modo.aleatorio"
    };

    /** Como o roteador reparte a entrada entre os canais que aceitam a peça. */
    public int modoDistribuicao = MODO_PRIORIDADE;

    /** Prioridade de cada canal no modo MODO_PRIORIDADE: maior, entra mais. */
    public final int[] prioridade = new int[CANAIS];

    /** Ponteiro do rodízio (MODO_IGUAL) — decide por qual canal começa a próxima entrada. */
    private int ponteiroRodizio = 0;

    /** Slot único da face "entrada": 0 = a boca todo-modo, 1..72 = inventários dos canais
     *  (canal*9), 73..81 = buffer de quarentena. */
    public static final int SLOT_BOCA = 0;
    /**
     * 1 + 8 * 9 + 9 = 82 slots. For example, slot 20 gives i = 19, which is channel 2, slot 1, and
     * slot 75 gives i = 74, which is quarantine slot 2.
     */
    public static final int SLOTS_EXPOSTOS = 1 + CANAIS * SLOTS_POR_CANAL + SLOTS_POR_CANAL;

    /** Canais que aceitam esta peça: ligados, com destino e que passam no próprio filtro. */
    public List<Integer> canaisQueAceitam(ItemStack stack) {
        // The list comes out in ascending channel order, and callers may reorder it in place.
        List<Integer> canais = new ArrayList<>();
        if (stack.isEmpty()) return canais;
        for (int canal = 0; canal < CANAIS; canal++) {
            if (canalAtivo[canal] && destinos[canal] != null && passaNoFiltro(canal, stack)) {
                canais.add(canal);
            }
        }
        return canais;
    }

    /** Quantos itens desse tipo ainda cabem no buffer do canal (respeitando o limite do slot). */
    public int espacoNoCanal(int canal, ItemStack item) {
        // The space is limited per slot by both the slot limit and the item's own stack size. For
        // a 16-stack item, an empty slot counts 16 and a slot with 10 matching items counts 6.
        // Slots holding other items count 0.
        ItemStackHandler b = buffersCanais[canal];
        int espaco = 0;
        for (int s = 0; s < b.getSlots(); s++) {
            ItemStack e = b.getStackInSlot(s);
            int limite = Math.min(b.getSlotLimit(s), item.getMaxStackSize());
            if (e.isEmpty()) espaco += limite;
            else if (ItemStack.isSameItemSameComponents(e, item)) espaco += Math.max(0, limite - e.getCount());
        }
        return espaco;
    }

    /**
     * For example, channel 3 tests bit value 8 in the union of both masks.
     */
    public boolean canalParado(int canal) {
        return ((bitsDestinoCheio | bitsSemLigacao) & (1 << canal)) != 0;
    }

    /**
     * Reparte {@code stack} entre os canais que a aceitam e devolve o que sobrou.
     * Simulando, só responde "quanto caberia" sem mexer em nada.
     *
     * <p>Canais parados (destino cheio ou sem ligação) ficam de reserva: só
     * recebem o que sobrar depois dos canais livres.
     */
    public ItemStack distribuirEntrada(ItemStack stack, boolean simular) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        List<Integer> canais = canaisQueAceitam(stack);
        // When no channel accepts the item, the caller's stack is returned as it is, meaning it is
        // rejected in full.
        if (canais.isEmpty()) return stack;

        // A simulation sums the space of every accepting channel, stalled ones included, and
        // leaves the round-robin pointer and the order untouched. The sum is a long so the
        // addition cannot overflow. For example, 64 items with 40 spaces return a copy of 24.
        if (simular) {
            long cabe = 0;
            for (int canal : canais) cabe += espacoNoCanal(canal, stack);
            int aceite = (int) Math.min(stack.getCount(), cabe);
            return aceite >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - aceite);
        }

        List<Integer> livres = new ArrayList<>();
        List<Integer> parados = new ArrayList<>();
        // Channels marked as stalled in the last send cycle are put aside as a reserve.
        for (int canal : canais) (canalParado(canal) ? parados : livres).add(canal);

        // A copy is passed because the round-robin mode shrinks the stack in place.
        ItemStack resto = distribuirPelosCanais(livres, stack.copy());
        if (!resto.isEmpty()) resto = distribuirPelosCanais(parados, resto);
        return resto;
    }

    /** Jogada pelos canais na ordem escolhida, até acabar a entrada ou os buffers. */
    private ItemStack distribuirPelosCanais(List<Integer> canais, ItemStack resto) {
        if (canais.isEmpty() || resto.isEmpty()) return resto;

        if (modoDistribuicao == MODO_IGUAL) {
            // Rodízio: divide a entrada em fatias parecidas, cada canal leva
            // a sua parte; o que não couber em ninguém é devolvido.
            int n = canais.size();
            // floorMod keeps the start index in 0..n-1 even when n changed since the last call or
            // the loaded pointer is negative. Storing inicio + 1 makes the next entry start at the
            // next channel.
            int inicio = Math.floorMod(ponteiroRodizio, n);
            ponteiroRodizio = inicio + 1;
            int total = resto.getCount();
            // Example: 10 items over 3 channels starting at position 1 gives parts of 4, 3 and 3
            // to positions 1, 2 and 0. The first 'sobra' channels from the start each take one
            // extra item.
            int base = total / n;
            int sobra = total % n;
            for (int k = 0; k < n && !resto.isEmpty(); k++) {
                int parte = Math.min(resto.getCount(), base + (k < sobra ? 1 : 0));
                if (parte <= 0) continue;
                ItemStack naoCoube = inserirNoCanal(canais.get((inicio + k) % n), resto.copyWithCount(parte));
                // Only the accepted amount is removed from the remainder; whatever did not fit
                // stays in it.
                resto.shrink(parte - naoCoube.getCount());
            }
            // Se alguma parte não coube, tenta nos outros antes de transbordar.
            for (int k = 0; k < n && !resto.isEmpty(); k++) {
                resto = inserirNoCanal(canais.get((inicio + k) % n), resto);
            }
            return resto;
        }

        if (modoDistribuicao == MODO_ALEATORIO) {
            // Sorteia uma ordem nova a cada transferência, com o RNG do mundo.
            RandomSource r = level != null ? level.random : RandomSource.create();
            // Fisher–Yates shuffle: each position i swaps with a random index from 0 to i,
            // inclusive.
            for (int i = canais.size() - 1; i > 0; i--) {
                Collections.swap(canais, i, r.nextInt(i + 1));
            }
        } else {
            // Prioridade: os mais prioritários ficam primeiro.
            canais.sort((a, b) -> Integer.compare(prioridade[b], prioridade[a]));
        }
        for (int canal : canais) {
            if (resto.isEmpty()) break;
            resto = inserirNoCanal(canal, resto);
        }
        return resto;
    }

    private ItemStack inserirNoCanal(int canal, ItemStack stack) {
        // Fills matching stacks first and then empty slots, and returns what did not fit; the
        // buffer's filter still applies.
        return ItemHandlerHelper.insertItemStacked(buffersCanais[canal], stack, false);
    }

    /** Tenta distribuir de novo pelos canais as peças que estão no buffer de quarentena. */
    public void esvaziarBufferAntigo() {
        // The slot is rewritten only when some items left it. This avoids calling setChanged on
        // every tick when nothing moves.
        for (int s = 0; s < bufferAntigo.getSlots(); s++) {
            ItemStack st = bufferAntigo.getStackInSlot(s);
            if (st.isEmpty()) continue;
            ItemStack resto = distribuirEntrada(st.copy(), false);
            if (resto.getCount() != st.getCount()) bufferAntigo.setStackInSlot(s, resto);
        }
    }

    /**
     * Returns null for no target, an unloaded position, no block entity or no item capability;
     * enviarDosCanais counts each of these as "no link".
     */
    private IItemHandler destinoDoCanal(Level level, int canal) {
        if (destinos[canal] == null) return null;
        if (!level.isLoaded(destinos[canal])) return null;
        BlockEntity be = level.getBlockEntity(destinos[canal]);
        if (be == null) return null;
        return ModCapabilities.itens(be, null);
    }

    /** Manda até {@code quantidade} itens daquele slot do buffer para o destino. */
    private static int enviar(ItemStackHandler buffer, int slot, int quantidade, IItemHandler destino) {
        if (quantidade <= 0) return 0;
        ItemStack amostra = buffer.extractItem(slot, quantidade, true);
        if (amostra.isEmpty()) return 0;
        ItemStack resto = ItemHandlerHelper.insertItemStacked(destino, amostra, false);
        int foi = amostra.getCount() - resto.getCount();
        if (foi > 0) buffer.extractItem(slot, foi, false);
        return foi;
    }

    /**
     * Empty or inactive channels are skipped and leave their bits clear, so they are never seen as
     * stalled. A channel whose slots all failed to send is marked full. The return value tells
     * tick whether to show the send effects.
     */
    boolean enviarDosCanais(Level level, BlockPos pos) {
        boolean moveuAlgo = false;
        int cheio = 0;      // destino conhecido, mas sem vagas
        int semLigacao = 0; // destino não carregado, sem bloco ou sem inventário
        for (int canal = 0; canal < CANAIS; canal++) {
            ItemStackHandler buffer = buffersCanais[canal];
            if (vazio(buffer) || !canalAtivo[canal]) continue;

            IItemHandler destino = destinoDoCanal(level, canal);
            if (destino == null) {
                semLigacao |= (1 << canal);
                continue;
            }

            boolean saiu = false;
            for (int s = 0; s < buffer.getSlots(); s++) {
                // Tries to send the whole slot at once; enviar clamps the amount to what the
                // target accepts.
                int qtd = buffer.getStackInSlot(s).getCount();
                if (qtd > 0 && enviar(buffer, s, qtd, destino) > 0) saiu = true;
            }

            if (saiu) {
                moveuAlgo = true;
                if (level instanceof ServerLevel sl) desenharLaser(sl, pos, destinos[canal]);
            } else {
                cheio |= (1 << canal);
            }
        }
        bitsDestinoCheio = cheio;
        bitsSemLigacao = semLigacao;
        return moveuAlgo;
    }

    /**
     * The scan stops at the first match. Whitelist: a match passes. Blacklist: a match blocks. An
     * empty filter blocks everything for a whitelist and lets everything through for a blacklist.
     */
    public boolean passaNoFiltro(int canal, ItemStack stack) {
        boolean filtroVazio = true;
        boolean encontrou = false;
        ItemStackHandler filtro = filtros[canal];
        for (int i = 0; i < filtro.getSlots(); i++) {
            ItemStack fStack = filtro.getStackInSlot(i);
            if (!fStack.isEmpty()) {
                filtroVazio = false;
                if (FiltroAstra.corresponde(fStack, stack, modoFiltro[canal])) {
                    encontrou = true;
                    break;
                }
            }
        }
        if (filtroVazio) return !isWhitelist[canal];
        return isWhitelist[canal] ? encontrou : !encontrou;
    }

    /** Quantos itens aguardam no buffer do canal. */
    public int itensAEspera(int canal) {
        int n = 0;
        ItemStackHandler b = buffersCanais[canal];
        for (int s = 0; s < b.getSlots(); s++) n += b.getStackInSlot(s).getCount();
        return n;
    }

    /** Os 9 slots do buffer do canal estão todos no limite. */
    public boolean bufferCheio(int canal) {
        // Any empty slot, or any stack below min(slot limit, its own stack size), makes the result
        // false.
        ItemStackHandler b = buffersCanais[canal];
        for (int s = 0; s < b.getSlots(); s++) {
            ItemStack e = b.getStackInSlot(s);
            if (e.isEmpty() || e.getCount() < Math.min(b.getSlotLimit(s), e.getMaxStackSize())) return false;
        }
        return true;
    }

    /** Buffers dos canais e, por último, o de quarentena. */
    public IItemHandler[] todosOsBuffers() {
        // Returns 9 handlers: channels 0 to 7 at their own indexes, then the quarantine at index
        // 8.
        IItemHandler[] l = new IItemHandler[CANAIS + 1];
        System.arraycopy(buffersCanais, 0, l, 0, CANAIS);
        l[CANAIS] = bufferAntigo;
        return l;
    }

    static boolean vazio(IItemHandler h) {
        for (int s = 0; s < h.getSlots(); s++) if (!h.getStackInSlot(s).isEmpty()) return false;
        return true;
    }

    /**
     * Only non-empty slots are written, so the change callback fires only for slots that held
     * something. It empties a handler before it is filled from a tag.
     */
    private static void limpar(ItemStackHandler h) {
        for (int s = 0; s < h.getSlots(); s++) {
            if (!h.getStackInSlot(s).isEmpty()) h.setStackInSlot(s, ItemStack.EMPTY);
        }
    }

    /**
     * Cycles through 0..7, with 7 being the last index of CANAIS.
     */
    public void proximoCanalLigacao() {
        canalLigacaoSelecionado++;
        if (canalLigacaoSelecionado > 7) canalLigacaoSelecionado = 0;
    }

    /**
     * Passing null clears the target; saveAdditional then omits DestinoPos, and loading restores
     * null.
     */
    public void definirDestino(int canal, BlockPos posNovo) {
        destinos[canal] = posNovo;
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    // ======================= NBT (saveAdditional) =======================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // One compound per channel, kept in index order; loadAdditional reads them back by
        // position.
        ListTag listaFiltros = new ListTag();
        for (int i = 0; i < CANAIS; i++) {
            CompoundTag canalTag = new CompoundTag();
            canalTag.put("InventarioFiltro", filtros[i].serializeNBT(registries));
            canalTag.put("Envio", buffersCanais[i].serializeNBT(registries));
            canalTag.putBoolean("IsWhitelist", isWhitelist[i]);
            canalTag.putBoolean("Ativo", canalAtivo[i]);
            if (destinos[i] != null) {
                canalTag.put("DestinoPos", NbtPos.escrever(destinos[i]));
            }
            canalTag.putString("Nome", nomesCanais[i] == null ? "" : nomesCanais[i]);
            canalTag.putInt("ModoFiltro", modoFiltro[i]);
            canalTag.putInt("Prioridade", prioridade[i]);
            listaFiltros.add(canalTag);
        }
        tag.put("Canais", listaFiltros);
        // Written only when not empty. Loading clears the quarantine first, so a missing key means
        // it is empty.
        if (!vazio(bufferAntigo)) tag.put("BufferAntigo", bufferAntigo.serializeNBT(registries));
        tag.putInt("ModoDistribuicao", modoDistribuicao);
        tag.putInt("Rodizio", ponteiroRodizio);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, which is priority mode and pointer 0.
        modoDistribuicao = tag.getInt("ModoDistribuicao");
        ponteiroRodizio = tag.getInt("Rodizio");

        if (tag.contains("Canais")) {
            // Type 10 is the NBT compound tag id.
            ListTag listaFiltros = tag.getList("Canais", 10);
            // Extra entries are ignored, and channels beyond the list keep their current values.
            for (int i = 0; i < CANAIS && i < listaFiltros.size(); i++) {
                CompoundTag canalTag = listaFiltros.getCompound(i);
                if (canalTag.contains("InventarioFiltro")) filtros[i].deserializeNBT(registries, canalTag.getCompound("InventarioFiltro"));
                // The buffer is cleared first, so a channel without an "Envio" key ends up empty.
                limpar(buffersCanais[i]);
                if (canalTag.contains("Envio")) buffersCanais[i].deserializeNBT(registries, canalTag.getCompound("Envio"));
                if (canalTag.contains("IsWhitelist")) isWhitelist[i] = canalTag.getBoolean("IsWhitelist");
                if (canalTag.contains("Ativo")) canalAtivo[i] = canalTag.getBoolean("Ativo");
                else canalAtivo[i] = false;
                if (canalTag.contains("DestinoPos")) destinos[i] = NbtPos.ler(canalTag.getCompound("DestinoPos"));
                else destinos[i] = null;
                nomesCanais[i] = canalTag.contains("Nome") ? canalTag.getString("Nome") : "";
                // A missing key gives filter mode 0 and priority 0.
                modoFiltro[i] = canalTag.getInt("ModoFiltro");
                prioridade[i] = canalTag.getInt("Prioridade");
            }
        }

        limpar(bufferAntigo);
        if (tag.contains("BufferAntigo")) bufferAntigo.deserializeNBT(registries, tag.getCompound("BufferAntigo"));

        // Each stack under the "Buffer" key is first distributed through the channels. During
        // loading both stall masks are still 0, so every channel counts as free. Leftovers go to
        // the quarantine, and anything still left goes into the first empty channel slot.
        if (tag.contains("Buffer")) {
            ItemStackHandler velho = new ItemStackHandler(SLOTS_POR_CANAL);
            velho.deserializeNBT(registries, tag.getCompound("Buffer"));
            for (int s = 0; s < velho.getSlots(); s++) {
                ItemStack st = velho.getStackInSlot(s);
                if (st.isEmpty()) continue;
                ItemStack resto = distribuirEntrada(st.copy(), false);
                if (!resto.isEmpty()) {
                    resto = ItemHandlerHelper.insertItemStacked(bufferAntigo, resto, false);
                    if (!resto.isEmpty()) {
                        for (int canal = 0; canal < CANAIS && !resto.isEmpty(); canal++) {
                            for (int k = 0; k < SLOTS_POR_CANAL && !resto.isEmpty(); k++) {
                                if (buffersCanais[canal].getStackInSlot(k).isEmpty()) {
                                    // setStackInSlot bypasses the channel filter; the assignment
                                    // that follows ends both loops.
                                    buffersCanais[canal].setStackInSlot(k, resto);
                                    resto = ItemStack.EMPTY;
                                }
                            }
                        }
                    }
                }
            }
            // Marks the block dirty so the redistributed items are saved.
            setChanged();
        }
    }

    private static void desenharLaser(ServerLevel level, BlockPos origem, BlockPos dest) {
        double startX = origem.getX() + 0.5; double startY = origem.getY() + 0.5; double startZ = origem.getZ() + 0.5;
        double endX = dest.getX() + 0.5; double endY = dest.getY() + 0.5; double endZ = dest.getZ() + 0.5;
        double dist = Math.sqrt(Math.pow(endX - startX, 2) + Math.pow(endY - startY, 2) + Math.pow(endZ - startZ, 2));
        // One particle per quarter block. For example, a distance of 5 gives 20 steps and 21
        // particles, with the first at the router and the last at the target.
        int steps = (int) (dist * 4);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            level.sendParticles(ParticleTypes.ENCHANT, startX + (endX - startX) * t, startY + (endY - startY) * t, startZ + (endZ - startZ) * t, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    @Override
    public Component getDisplayName() { return Component.translatable("selrivio.roteador_magico.super_roteador_logistico"); }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) { return new RoteadorMagicoMenu(id, playerInv, this); }

    /**
     * Face exposta do roteador: o slot 0 recebe e distribui a entrada; os seguintes
     * mostram os 72 slots dos canais e, por último, os da quarentena, só para extrair.
     */
    private class EntradaRoteador implements IItemHandler {
        @Override
        public int getSlots() {
            return SLOTS_EXPOSTOS;
        }

        @Override
        public @NotNull ItemStack getStackInSlot(int slot) {
            // Slot 0 always reads as empty, so the mouth never shows stored items.
            if (slot <= 0 || slot >= SLOTS_EXPOSTOS) return ItemStack.EMPTY;
            int i = slot - 1;
            return i < CANAIS * SLOTS_POR_CANAL
                    ? buffersCanais[i / SLOTS_POR_CANAL].getStackInSlot(i % SLOTS_POR_CANAL)
                    : bufferAntigo.getStackInSlot(i - CANAIS * SLOTS_POR_CANAL);
        }

        @Override
        public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // Any slot other than the mouth rejects insertion by returning the stack unchanged.
            if (slot != SLOT_BOCA) return stack;
            return distribuirEntrada(stack, simulate);
        }

        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (slot <= 0 || slot >= SLOTS_EXPOSTOS) return ItemStack.EMPTY;
            int i = slot - 1;
            if (i < CANAIS * SLOTS_POR_CANAL) {
                return buffersCanais[i / SLOTS_POR_CANAL].extractItem(i % SLOTS_POR_CANAL, amount, simulate);
            }
            return bufferAntigo.extractItem(i - CANAIS * SLOTS_POR_CANAL, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            // Reports a fixed 64 for every slot, whatever the item.
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Checks only whether some channel accepts the item, not whether there is space for
            // it.
            return slot == SLOT_BOCA && !canaisQueAceitam(stack).isEmpty();
        }
    }
}
