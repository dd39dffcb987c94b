package com.selrivio;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Máquina que quebra o bloco à frente usando as ferramentas dos seus slots e
 * gastando AGUIX; com machado, pode derrubar a árvore inteira.
 *
 * O inventário de ferramentas nunca muda de tamanho (4 slots, sempre).
 */
public class QuebradorBlocosBlockEntity extends BlockEntity implements MenuProvider,
        EnergiaVisual.Energizavel {

    /**
     * This machine stores no FOGUX, so the visual reports always zero.
     */
    @Override public int foguxVisual() { return 0; }
    @Override public int aguixVisual() { return aguixArmazenado; }

    public static final int SLOTS_FERRAMENTA = 4;

    /** AGUIX gasto a cada bloco quebrado. */
    public static final int CUSTO_AGUIX = 100;
    /** Limite de troncos na busca de uma árvore. */
    public static final int MAX_TRONCOS = 256;
    /** Distância horizontal máxima (em blocos), a partir do tronco base, da busca da árvore. */
    public static final int RAIO_ARVORE = 10;
    /** Mínimo de folhas não persistentes encontradas para considerar os troncos uma árvore. */
    private static final int FOLHAS_MINIMAS = 4;

    // ── Estado da máquina ────────────────────────────────────────────────
    public static final int ST_PARADO = 0;
    public static final int ST_TRABALHANDO = 1;
    public static final int ST_SEM_FERRAMENTA = 2;
    public static final int ST_SEM_AGUIX = 3;
    public static final int ST_PRECISA_PICARETA = 4;
    public static final int ST_PRECISA_MACHADO = 5;
    public static final int ST_PRECISA_PA = 6;
    public static final int ST_PRECISA_ENXADA = 7;
    public static final int ST_FERRAMENTA_FRACA = 8;
    public static final int ST_INQUEBRAVEL = 9;
    public static final int ST_PROTEGIDO = 10;
    public static final int ST_MOD_PROIBE = 11;

    /** Blocos que o quebrador nunca quebra (tag `selrivio:demolidor_nao_quebra`). */
    public static final TagKey<Block> NAO_QUEBRA =
            TagKey.create(
                    Registries.BLOCK,
                    SelriVio.id("demolidor_nao_quebra"));
    public int aguixArmazenado = 0;
    /**
     * Instance field, not static, even though it holds a constant.
     */
    public final int MAX_AGUIX = 8000;
    public int tickDelay = 20;
    private int tickCounter = 0;
    /** Configuração "corta árvore inteira". */
    public boolean arvoreInteira = true;
    public int status = ST_PARADO;
    /** Dono da máquina: dá identidade ao jogador falso usado nas proteções. Pode ser nulo. */
    @Nullable
    public UUID dono;

    /** Último golpe: momento (no cliente) e slot da ferramenta usada. */
    public long tempoGolpe = -100L;
    public int slotGolpe = -1;
    public static final int EVENTO_GOLPE = 1;

    /**
     * Runs on both sides for the block event; the server only consumes it (returns true) so the
     * event is delivered, and only the client records the swing for the animation.
     */
    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENTO_GOLPE) {
            if (level != null && level.isClientSide) {
                // Uses game time, so how long ago the swing happened can be measured against the
                // current game time.
                tempoGolpe = level.getGameTime();
                slotGolpe = param;
            }
            return true;
        }
        return super.triggerEvent(id, param);
    }

    /** Ferramenta do último golpe ou, sem ela, a primeira disponível. */
    public net.minecraft.world.item.ItemStack ferramentaVisivel() {
        // The slot is checked against the bounds because the value arrives in an event parameter
        // and the inventory can have more than 4 slots after loading.
        if (slotGolpe >= 0 && slotGolpe < inventario.getSlots()
                && !inventario.getStackInSlot(slotGolpe).isEmpty())
            return inventario.getStackInSlot(slotGolpe);
        int p = primeiraFerramenta();
        return p < 0 ? net.minecraft.world.item.ItemStack.EMPTY : inventario.getStackInSlot(p);
    }

    /** Slots de ferramenta: só ferramentas, uma por slot. */
    public final ItemStackHandler inventario = new ItemStackHandler(SLOTS_FERRAMENTA) {
        // Every inventory change also pushes the update to clients, because the tool shown on the
        // machine is drawn from this inventory.
        @Override protected void onContentsChanged(int slot) {
            setChanged();
            avisarClientes();
        }
        @Override public boolean isItemValid(int slot, @NotNull net.minecraft.world.item.ItemStack stack) {
            return ehFerramenta(stack); // só aceita ferramentas
        }
        @Override public int getSlotLimit(int slot) { return 1; } // ferramenta = 1 por slot, nunca pilha
        /** Nunca encolhe abaixo de 4 slots: dados antigos com menos são ignorados. */
        @Override public void setSize(int size) { super.setSize(Math.max(size, SLOTS_FERRAMENTA)); }
    };

    public QuebradorBlocosBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.QUEBRADOR_BE.get(), pos, state);
    }

    /** É ferramenta? */
    public static boolean ehFerramenta(net.minecraft.world.item.ItemStack stack) {
        return stack.has(DataComponents.TOOL)
                || stack.canPerformAction(ItemAbilities.PICKAXE_DIG)
                || stack.canPerformAction(ItemAbilities.AXE_DIG)
                || stack.canPerformAction(ItemAbilities.SHOVEL_DIG)
                || stack.canPerformAction(ItemAbilities.HOE_DIG)
                || stack.canPerformAction(ItemAbilities.SHEARS_DIG)
                || stack.canPerformAction(ItemAbilities.SWORD_DIG);
    }

    // ── Trabalho ──────────────────────────────────────────────────────────

    public static void tick(Level level, BlockPos pos, BlockState state, QuebradorBlocosBlockEntity entity) {
        // All work runs on the server; the client only animates.
        if (level.isClientSide()) return;

        EnergiaVisual.tick(entity);

        entity.tickCounter++;
        // The counter is not reset until tickDelay is reached, so the machine works once every
        // tickDelay ticks (20 by default, once per second).
        if (entity.tickCounter < entity.tickDelay) return;
        // Returns before resetting, so a non-ServerLevel just keeps the counter at or above the
        // delay.
        if (!(level instanceof ServerLevel serverLevel)) return;
        entity.tickCounter = 0;

        // Alvo: o bloco à frente da máquina.
        BlockPos alvo = pos.relative(state.getValue(QuebradorBlocosBlock.FACING));
        int novo = entity.trabalhar(serverLevel, alvo);
        if (novo != entity.status) {
            entity.status = novo;
            // Só marca como alterado; não envia atualização aos clientes.
            entity.setChanged();
        }
    }

    /**
     * Quebra o bloco à frente e devolve o novo status: verifica proteções,
     * escolhe a ferramenta e, se for tronco e houver machado, pode derrubar
     * a árvore inteira.
     */
    private int trabalhar(ServerLevel level, BlockPos alvo) {
        BlockState bloco = level.getBlockState(alvo);
        // Air and blocks holding fluid (including waterlogged ones) are ignored without reporting
        // an error.
        if (bloco.isAir() || !bloco.getFluidState().isEmpty()) return ST_PARADO;
        // Blocos da tag NAO_QUEBRA nunca são quebrados.
        if (bloco.is(NAO_QUEBRA)) return ST_MOD_PROIBE;
        // A negative hardness marks unbreakable blocks, such as bedrock.
        if (bloco.getDestroySpeed(level, alvo) < 0) return ST_INQUEBRAVEL;
        // Checked before choosing a tool so that an empty inventory gives its own status instead
        // of a "needs tool X" message.
        if (primeiraFerramenta() < 0) return ST_SEM_FERRAMENTA;
        int slot = escolherFerramenta(bloco);
        if (slot < 0) {
            // Nenhuma ferramenta serve: se o bloco pede ferramenta própria, informa
            // qual falta; senão quebra com a primeira ferramenta.
            boolean precisaDaSua = bloco.requiresCorrectToolForDrops()
                    || (temFerramentaPropria(bloco) && bloco.getDestroySpeed(level, alvo) > 0);
            if (precisaDaSua) return ferramentaQueFalta(bloco);
            slot = primeiraFerramenta();
        }
        // AGUIX is checked only after the tool is chosen, so a missing tool is reported ahead of
        // missing energy.
        if (aguixArmazenado < CUSTO_AGUIX) return ST_SEM_AGUIX;

        ItemStack ferramenta = inventario.getStackInSlot(slot);
        // The fake player holds the tool so that protections and drops (enchantments, silk touch)
        // see the same tool that will wear down.
        FakePlayer jogadorFalso = DonoMaquina.jogadorFalso(level, dono);
        jogadorFalso.setItemInHand(InteractionHand.MAIN_HAND, ferramenta);

        try {
            // Proteções do mundo, verificadas com o jogador falso do dono.
            if (!DonoMaquina.podeQuebrar(level, alvo, bloco, jogadorFalso))
                return ST_PROTEGIDO;

            // The protection check can trigger events that change the world; comparing the state
            // again avoids breaking something different from what was approved.
            if (level.getBlockState(alvo) != bloco) return ST_PROTEGIDO; // o bloco mudou durante a verificação

            // Avisa os clientes do golpe (animação da ferramenta).
            level.blockEvent(worldPosition, getBlockState().getBlock(), EVENTO_GOLPE, slot);

            // Felling a whole tree only happens with an axe on a log; if the search does not
            // confirm a tree, a single block is broken below.
            if (arvoreInteira && bloco.is(BlockTags.LOGS)
                    && ferramenta.canPerformAction(ItemAbilities.AXE_DIG)) {
                List<BlockPos> arvore = acharArvore(level, alvo);
                if (arvore != null) {
                    derrubar(level, arvore, alvo, slot, jogadorFalso);
                    return ST_TRABALHANDO;
                }
            }

            quebrar(level, alvo, bloco, slot, jogadorFalso, alvo);
            setChanged(); // ferramenta gastou durabilidade
            return ST_TRABALHANDO;
        } finally {
            // The tool is always taken out of the fake player's hand, even on an early return, so
            // the fake player is never left holding the real stack.
            jogadorFalso.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /** Slot da ferramenta mais rápida que serve para o bloco: se o bloco exige a
     *  ferramenta correta, só ela serve; senão serve a correta ou qualquer uma mais
     *  rápida que a mão. -1 se nenhuma serve. */
    private int escolherFerramenta(BlockState bloco) {
        boolean exigeCerta = bloco.requiresCorrectToolForDrops();
        int melhor = -1;
        float velocidadeMelhor = 0;
        for (int i = 0; i < inventario.getSlots(); i++) {
            ItemStack f = inventario.getStackInSlot(i);
            if (f.isEmpty()) continue;
            boolean certa = f.isCorrectToolForDrops(bloco);
            float velocidade = f.getDestroySpeed(bloco);
            // Strict comparison above 1.0 (the bare-hand speed): a tool that does not speed up the
            // break only counts if it is correct for the drops.
            boolean serve = exigeCerta ? certa : (certa || velocidade > 1.0f);
            // With equal speeds the lower slot stays, because the comparison is strict.
            if (serve && velocidade > velocidadeMelhor) {
                melhor = i;
                velocidadeMelhor = velocidade;
            }
        }
        return melhor;
    }

    /** Slot da primeira ferramenta guardada; -1 se não há nenhuma. */
    private int primeiraFerramenta() {
        for (int i = 0; i < inventario.getSlots(); i++) if (ehFerramenta(inventario.getStackInSlot(i))) return i;
        return -1;
    }

    /** O bloco é minerável por picareta/machado/pá/enxada (pelas tags)? */
    private static boolean temFerramentaPropria(BlockState bloco) {
        return bloco.is(BlockTags.MINEABLE_WITH_PICKAXE)
                || bloco.is(BlockTags.MINEABLE_WITH_AXE)
                || bloco.is(BlockTags.MINEABLE_WITH_SHOVEL)
                || bloco.is(BlockTags.MINEABLE_WITH_HOE);
    }

    /** Status da ferramenta que falta: "fraca" se alguma ferramenta ao menos acelera
     *  a quebra; senão o tipo pedido pela tag do bloco. */
    private int ferramentaQueFalta(BlockState bloco) {
        // Any tool faster than the hand means the right type is present but its tier is too low
        // for the drops.
        for (int i = 0; i < inventario.getSlots(); i++) {
            ItemStack ferramenta = inventario.getStackInSlot(i);
            if (!ferramenta.isEmpty() && ferramenta.getDestroySpeed(bloco) > 1.0f)
                return ST_FERRAMENTA_FRACA;
        }
        if (bloco.is(BlockTags.MINEABLE_WITH_PICKAXE))
            return ST_PRECISA_PICARETA;
        if (bloco.is(BlockTags.MINEABLE_WITH_AXE))
            return ST_PRECISA_MACHADO;
        if (bloco.is(BlockTags.MINEABLE_WITH_SHOVEL))
            return ST_PRECISA_PA;
        if (bloco.is(BlockTags.MINEABLE_WITH_HOE))
            return ST_PRECISA_ENXADA;
        return ST_FERRAMENTA_FRACA;
    }

    private void quebrar(ServerLevel level, BlockPos pos, BlockState bloco, int slot,
                         FakePlayer jogadorFalso, BlockPos ondeCair) {
        ItemStack ferramenta = inventario.getStackInSlot(slot);
        jogadorFalso.setItemInHand(InteractionHand.MAIN_HAND, ferramenta);
        BlockEntity beAlvo = level.getBlockEntity(pos);

        // O bloco em ondeCair solta os drops no lugar; os demais troncos da árvore
        // soltam os drops em ondeCair (o tronco base).
        if (pos.equals(ondeCair)) {
            // dropResources also drops experience and runs the block's own drop logic; the other
            // logs only have their items moved to the base.
            Block.dropResources(bloco, level, pos, beAlvo, jogadorFalso, ferramenta);
        } else {
            for (ItemStack item : Block.getDrops(bloco, level, pos, beAlvo, jogadorFalso, ferramenta))
                Block.popResource(level, ondeCair, item);
        }
        // Passing false keeps destroyBlock from dropping items a second time.
        level.destroyBlock(pos, false); // drops já tratados acima
        // The cost is charged per block broken, so felling a tree of N logs spends N times
        // CUSTO_AGUIX.
        aguixArmazenado -= CUSTO_AGUIX;
        ferramenta.mineBlock(level, bloco, pos, jogadorFalso); // durabilidade
        if (ferramenta.isEmpty()) inventario.setStackInSlot(slot, ItemStack.EMPTY);
    }

    /**
     * Busca os troncos conectados (26 vizinhos) a partir da base, sem descer abaixo
     * dela e dentro de {@link #RAIO_ARVORE} na horizontal. Só é árvore se forem
     * encontradas ao menos {@link #FOLHAS_MINIMAS} folhas não persistentes junto
     * aos troncos. Devolve os troncos em ordem de corte (mais altos primeiro) ou null.
     */
    @Nullable
    static List<BlockPos> acharArvore(Level level, BlockPos base) {
        Set<BlockPos> troncos = new HashSet<>();
        Set<BlockPos> folhas = new HashSet<>();
        ArrayDeque<BlockPos> fila = new ArrayDeque<>();
        troncos.add(base);
        fila.add(base);

        // The log limit caps the search; with 256 logs the loop ends even if the queue is not
        // empty.
        while (!fila.isEmpty() && troncos.size() < MAX_TRONCOS) {
            BlockPos atual = fila.poll();
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos v = atual.offset(dx, dy, dz);
                        // Neighbours below the base are never visited, so logs next to the base do
                        // not pull in trees or structures below it.
                        if (v.getY() < base.getY()   // nada abaixo da base
                                || Math.abs(v.getX() - base.getX()) > RAIO_ARVORE
                                || Math.abs(v.getZ() - base.getZ()) > RAIO_ARVORE
                                || troncos.contains(v)) continue;
                        BlockState s = level.getBlockState(v);
                        if (s.is(BlockTags.LOGS)) {
                            // Stops only the innermost dz loop; the outer loops keep going but add
                            // no more logs.
                            if (troncos.size() >= MAX_TRONCOS) break;
                            troncos.add(v);
                            fila.add(v);
                        } else if (s.is(BlockTags.LEAVES)
                                && (!s.hasProperty(LeavesBlock.PERSISTENT)
                                    || !s.getValue(LeavesBlock.PERSISTENT))) {
                            folhas.add(v); // folhas persistentes não contam
                        }
                    }
        }

        // Fewer than 4 natural leaves means log constructions (houses, placed logs) are not felled
        // as trees.
        if (folhas.size() < FOLHAS_MINIMAS) return null;
        List<BlockPos> lista = new ArrayList<>(troncos);
        // Highest first, and at the same height the farthest from the base first, so the base log
        // is cut last.
        lista.sort(Comparator.<BlockPos>comparingInt(p -> -p.getY())
                .thenComparingDouble(p -> -p.distSqr(base)));
        return lista;
    }

    private void derrubar(ServerLevel level, List<BlockPos> arvore, BlockPos base,
                          int slot, FakePlayer jogadorFalso) {
        for (BlockPos p : arvore) {
            // Stops partway through when AGUIX or the tool runs out; whatever logs remain stay
            // standing.
            if (aguixArmazenado < CUSTO_AGUIX) break;                // sem AGUIX
            // mineBlock can break the tool and empty the slot; checking before each log avoids
            // breaking with an empty stack.
            if (inventario.getStackInSlot(slot).isEmpty()) break;    // ferramenta quebrou
            BlockState s = level.getBlockState(p);
            // O bloco pode ter deixado de ser tronco desde a busca.
            if (!s.is(BlockTags.LOGS)) continue;
            // A base já foi verificada em trabalhar; os demais troncos são verificados aqui.
            if (!p.equals(base) && !DonoMaquina.podeQuebrar(level, p, s, jogadorFalso))
                continue;
            quebrar(level, p, s, slot, jogadorFalso, base); // drops caem na base
        }
        setChanged();
    }

    // ── Estado ────────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("aguix", aguixArmazenado);
        tag.putInt("tickDelay", tickDelay);
        tag.putBoolean("arvoreInteira", arvoreInteira);
        tag.put("inventario", inventario.serializeNBT(registries));
        DonoMaquina.salvar(tag, dono);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inventario.deserializeNBT(registries, tag.getCompound("inventario"));
        // Without "aguix" the other fields are not read either, so a tag holding only the
        // inventory (the client update) keeps the current values.
        if (!tag.contains("aguix")) return;
        aguixArmazenado = tag.getInt("aguix");
        tickDelay = tag.getInt("tickDelay");
        // A zero delay is replaced by 20.
        if (tickDelay == 0) tickDelay = 20;
        // An absent key means true, the default.
        arvoreInteira = !tag.contains("arvoreInteira") || tag.getBoolean("arvoreInteira");
        this.dono = DonoMaquina.ler(tag);
    }

    // ── Transmissão ao cliente ────────────────────────────────────────────
    // Os clientes recebem só o inventário, enviado quando ele muda.

    private void avisarClientes() {
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends only the inventory; AGUIX, status and owner do not reach the client through this
        // tag.
        CompoundTag tag = new CompoundTag();
        tag.put("inventario", inventario.serializeNBT(registries));
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create uses getUpdateTag, so the packet carries only the inventory.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ── Interface gráfica ─────────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        return Component.translatable("selrivio.quebrador_blocos.quebrador_de_blocos");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        return new QuebradorBlocosMenu(id, playerInv, this);
    }
}
