/*
 * Block entity for a storage chest whose capacity, per-slot limit and extra behaviours come from
 * four upgrade slots, with a nine-slot filter deciding what may enter. Each change to the upgrade
 * handler runs calcularMelhorias, which turns the upgrade stacks into the shared fields
 * slotsAtivos, multiplicadorStack, temVoid and temCompressao. The main 72-slot handler reads those
 * fields on every insert, extract and limit query. With the void upgrade that handler shows one
 * extra slot that spreads incoming items over the active slots and discards what does not fit;
 * with compression, each real insert may turn nine items into their 3x3 crafting result. Save,
 * load and the client update tag all go through saveAdditional and loadAdditional, and loading
 * recomputes the upgrade fields.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * As a MenuProvider, it opens a CofreAstraMenu bound to this block entity.
 */
public class CofreAstraBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Defaults match calcularEfeitoMelhorias with no upgrades: 27 slots, multiplier 1, no void, no
     * compression; they are overwritten whenever the upgrades are recalculated.
     */
    private int slotsAtivos = 27;
    private int multiplicadorStack = 1;
    private boolean temVoid = false;
    private boolean temCompressao = false;
    /**
     * Passed unchanged to FiltroAstra.corresponde for every filter comparison, and saved as
     * ModoFiltro.
     */
    public int modoFiltro = 0;

    public static final int HOLOGRAMA_FRENTE = -1;
    public static final int HOLOGRAMA_DESLIGADO = -2;
    // 0..5 = valor 3D da Direction; -1 = frente do bloco; -2 = desligado
    public int ladoHolograma = HOLOGRAMA_FRENTE;

    /**
     * Returns null when the hologram is off. Values 0 to 5 pick that absolute direction, and
     * anything else, including -1 or an out-of-range saved value, falls back to the block's front.
     */
    @Nullable
    public Direction faceDoHolograma() {
        if (ladoHolograma == HOLOGRAMA_DESLIGADO) return null;
        if (ladoHolograma >= 0 && ladoHolograma < 6) return Direction.from3DDataValue(ladoHolograma);
        return frenteDoBloco();
    }

    /**
     * Blocks without HORIZONTAL_FACING are treated as facing south.
     */
    public Direction frenteDoBloco() {
        BlockState st = getBlockState();
        return st.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? st.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.SOUTH;
    }

    /**
     * Values outside -2..5 are ignored silently. On the server, sendBlockUpdated pushes the new
     * side to clients through getUpdateTag.
     */
    public void definirLadoHolograma(int lado) {
        if (lado < -2 || lado > 5) return;
        ladoHolograma = lado;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Per-instance compression cache keyed by Item only, so item components are not part of the
     * key. Hits are stored in the first collection and misses in the second, so each item's
     * crafting lookup runs at most once until the block entity is reloaded; neither collection is
     * saved.
     */
    private final Map<Item, ItemStack> mapaCompressao = new HashMap<>();
    private final Set<Item> itensQueNaoComprimem = new HashSet<>();

    /**
     * Filter edits are synced to clients right away, unlike edits to the upgrade slots.
     */
    public final ItemStackHandler inventarioFiltro = new ItemStackHandler(9) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    };

    /**
     * Slot 0 takes stack-multiplier upgrades, slot 1 slot upgrades, slot 2 void and slot 3
     * compression, because isItemValid only accepts a stack in the slot that slotDaMelhoria names
     * for it.
     */
    public final ItemStackHandler inventarioMelhorias = new ItemStackHandler(4) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return slotDaMelhoria(stack) == slot;
        }

        @Override
        public int getSlotLimit(int slot) {
            // Up to three stack upgrades fit, matching the cap of three multipliers in
            // calcularEfeitoMelhorias.
            if (slot == 0) return 3;
            if (slot == 1) return 1;
            if (slot == 2) return 1;
            if (slot == 3) return 1;
            return super.getSlotLimit(slot);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Recalculating here keeps the main handler's limits in step with the upgrades as soon
            // as one is added or removed.
            calcularMelhorias();
            setChanged();
        }

        // Builds the upgrade list as it would look after the removal and refuses, by returning
        // empty, when the stored items would no longer fit. For example, with items in slot 40,
        // removing the slot upgrade that lifted capacity above 27 is blocked.
        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack stackNoSlot = getStackInSlot(slot);
            if (stackNoSlot.isEmpty()) return ItemStack.EMPTY;
            List<ItemStack> futuras = copiarMelhorias();
            ItemStack restante = stackNoSlot.copy();
            restante.shrink(Math.min(amount, stackNoSlot.getCount()));
            futuras.set(slot, restante);
            if (!melhoriasSuportamConteudo(futuras)) return ItemStack.EMPTY;
            return super.extractItem(slot, amount, simulate);
        }
    };

    /**
     * Index of the virtual void slot, one past the 72 real stacks, which is what isSlotVoid tests
     * against.
     */
    public static final int SLOT_VOID = 72;

    /**
     * 72 real stacks always exist, but only the first slotsAtivos accept items. getSlots adds one
     * virtual void slot when the void upgrade is present.
     */
    public ItemStackHandler inventarioPrincipal = new ItemStackHandler(72) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        private boolean isSlotVoid(int slot) {
            return slot >= this.stacks.size();
        }

        // O total de slots visíveis para o jogador soma o tamanho base do handler com 1 se tiver Void.
        @Override
        public int getSlots() {
            return this.stacks.size() + (temVoid ? 1 : 0);
        }

        @Override
        public @NotNull ItemStack getStackInSlot(int slot) {
            if (isSlotVoid(slot)) return ItemStack.EMPTY;
            return super.getStackInSlot(slot);
        }

        @Override
        public void setStackInSlot(int slot, @NotNull ItemStack stack) {
            if (isSlotVoid(slot)) return;
            super.setStackInSlot(slot, stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            // With multiplier 8 each slot holds 512 items.
            return 64 * multiplicadorStack;
        }

        // The default ItemStackHandler caps a slot at the item's own max stack size as well; this
        // override drops that cap, so even items that normally stack to 16 or 1 fill up to the
        // upgraded limit.
        @Override
        protected int getStackLimit(int slot, @NotNull ItemStack stack) {
            return getSlotLimit(slot);
        }

        @Override
        public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            if (stack.isEmpty()) return ItemStack.EMPTY;

            // Void slot: the stack is offered to every active slot through this same method, so
            // the filter and compression still apply. The first pass tops up non-empty slots and
            // the second fills empty ones.
            if (isSlotVoid(slot)) {
                if (!temVoid || !isItemPermitidoPeloFiltro(stack)) return stack;

                ItemStack resto = stack.copy();
                for (int pass = 0; pass < 2 && !resto.isEmpty(); pass++) {
                    for (int i = 0; i < slotsAtivos && !resto.isEmpty(); i++) {
                        boolean vazio = super.getStackInSlot(i).isEmpty();
                        if (pass == 0 != vazio) resto = insertItem(i, resto, simulate);
                    }
                }
                // Whatever the two passes could not place is discarded, and the caller sees the
                // whole stack accepted, in simulation too.
                return ItemStack.EMPTY;
            }

            // Slots at or above the active count refuse everything, so items are never placed in
            // locked slots.
            if (slot >= slotsAtivos) return stack;
            if (!isItemPermitidoPeloFiltro(stack)) return stack;

            // Empilhar respeitando o limite dado pelo multiplicador de Upgrades
            ItemStack sobra = super.insertItem(slot, stack, simulate);
            
            // Compression runs only on real inserts, so simulations such as cabeTudo never change
            // the slot.
            if (!simulate && temCompressao) {
                verificarEComprimirSlot(slot);
            }
            return sobra;
        }

        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (isSlotVoid(slot)) return ItemStack.EMPTY;
            ItemStack stackNoSlot = getStackInSlot(slot);
            if (stackNoSlot.isEmpty()) return ItemStack.EMPTY;

            // One extraction hands out at most the item's normal max stack. For example, asking
            // for 256 from a slot of 200 cobblestone yields 64.
            int limiteSeguro = Math.min(amount, stackNoSlot.getMaxStackSize());
            return super.extractItem(slot, limiteSeguro, simulate);
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            if (isSlotVoid(slot)) return temVoid && isItemPermitidoPeloFiltro(stack);
            if (slot >= slotsAtivos) return false;
            return isItemPermitidoPeloFiltro(stack) && super.isItemValid(slot, stack);
        }

        // Each stack is written with count 1 and its real count goes in ExtendedCount, so the item
        // encoder never receives an enlarged count such as 512.
        @Override
        public CompoundTag serializeNBT(HolderLookup.Provider registries) {
            ListTag nbtTagList = new ListTag();
            for (int i = 0; i < this.stacks.size(); i++) {
                ItemStack s = this.stacks.get(i);
                if (!s.isEmpty()) {
                    CompoundTag itemTag = (CompoundTag) s.copyWithCount(1).save(registries, new CompoundTag());
                    itemTag.putInt("Slot", i);
                    itemTag.putInt("ExtendedCount", s.getCount());
                    nbtTagList.add(itemTag);
                }
            }
            CompoundTag nbt = new CompoundTag();
            nbt.put("Items", nbtTagList);
            nbt.putInt("Size", this.stacks.size());
            return nbt;
        }

        @Override
        public void deserializeNBT(HolderLookup.Provider registries, CompoundTag nbt) {
            // NBT type 3 is int and type 10 is compound. Without a Size entry the current size is
            // kept.
            setSize(nbt.contains("Size", 3) ? nbt.getInt("Size") : this.stacks.size());
            ListTag tagList = nbt.getList("Items", 10);
            for (int i = 0; i < tagList.size(); i++) {
                CompoundTag itemTags = tagList.getCompound(i);
                int slot = itemTags.getInt("Slot");
                if (slot >= 0 && slot < this.stacks.size()) {
                    CompoundTag copia = itemTags.copy();
                    copia.remove("Slot");
                    copia.remove("ExtendedCount");
                    // The stack is parsed as a single item, then the real count is restored from
                    // ExtendedCount. Entries whose Slot is out of range, or whose item fails to
                    // parse, are skipped.
                    copia.putInt("count", 1);
                    ItemStack stack = ItemStack.parseOptional(registries, copia);
                    if (!stack.isEmpty()) {
                        if (itemTags.contains("ExtendedCount", 3)) stack.setCount(itemTags.getInt("ExtendedCount"));
                        this.stacks.set(slot, stack);
                    }
                }
            }
            onLoad();
        }
    };

    public CofreAstraBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COFRE_ASTRA_BE.get(), pos, state);
    }

    /**
     * Server only. It fills a 3x3 grid with nine single copies of the item and asks the recipe
     * manager for a matching crafting recipe. It returns a copy of the assembled result, or empty
     * when no recipe fits or assembling throws, and caches the outcome either way.
     */
    private ItemStack obterResultadoCompressao(ItemStack input) {
        if (level == null || level.isClientSide) return ItemStack.EMPTY;

        MinecraftServer server = level.getServer();
        if (server == null) return ItemStack.EMPTY;

        Item item = input.getItem();
        if (itensQueNaoComprimem.contains(item)) return ItemStack.EMPTY;
        if (mapaCompressao.containsKey(item)) return mapaCompressao.get(item).copy();

        ItemStack teste = input.copyWithCount(1);
        List<ItemStack> grelha = new ArrayList<>();
        for (int i = 0; i < 9; i++) grelha.add(teste.copy());
        CraftingInput entrada = CraftingInput.of(3, 3, grelha);

        Optional<RecipeHolder<CraftingRecipe>> opt = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, entrada, level);
        if (opt.isPresent()) {
            ItemStack res;
            try {
                res = opt.get().value().assemble(entrada, level.registryAccess());
            } catch (Exception e) {
                res = ItemStack.EMPTY;
            }

            if (!res.isEmpty()) {
                mapaCompressao.put(item, res.copy());
                return res.copy();
            }
        }

        itensQueNaoComprimem.add(item);
        return ItemStack.EMPTY;
    }

    /**
     * Compresses whole groups of nine. For example, 200 items give lotes 22, consumo 198 and a
     * remainder of 2, and the result stack gets 22 times the recipe output count.
     */
    private void verificarEComprimirSlot(int slot) {
        if (level == null || level.isClientSide) return;

        ItemStack stack = inventarioPrincipal.getStackInSlot(slot);
        if (stack.getCount() < 9) return;

        ItemStack resultado = obterResultadoCompressao(stack);
        if (resultado.isEmpty()) return;

        int lotes = stack.getCount() / 9;
        int consumo = lotes * 9;

        ItemStack gerado = resultado.copy();
        gerado.setCount(lotes * resultado.getCount());

        ItemStack original = stack.copy();
        // The stack from getStackInSlot is the live one, so it is shrunk directly; original is
        // copied first so the slot can be restored.
        stack.shrink(consumo);
        inventarioPrincipal.setStackInSlot(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);

        // If the crafted items cannot all fit in the active slots, the slot gets its original
        // stack back and nothing is compressed.
        if (!cabeTudo(gerado)) {
            inventarioPrincipal.setStackInSlot(slot, original);
            return;
        }

        // This goes through the overridden insertItem, so the result can compress again when it
        // also has a 3x3 recipe. Anything still left over is dropped one block above the chest.
        ItemStack sobra = ItemHandlerHelper.insertItemStacked(inventarioPrincipal, gerado, false);
        if (!sobra.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY() + 1, worldPosition.getZ(), sobra);
        }
    }

    /**
     * A dry run over the active slots only, carrying the remainder from slot to slot.
     */
    private boolean cabeTudo(ItemStack stack) {
        ItemStack resto = stack.copy();
        for (int i = 0; i < slotsAtivos && !resto.isEmpty(); i++) {
            resto = inventarioPrincipal.insertItem(i, resto, true);
        }
        return resto.isEmpty();
    }

    /**
     * Merges equal stacks (same item and components) from the active slots, sorts them by registry
     * id and repacks them from slot 0 in chunks of the current slot limit. Every trailing slot is
     * cleared, and setStackInSlot bypasses the filter.
     */
    public void organizarInventario() {
        int max = slotsAtivos;
        int limite = Math.max(1, inventarioPrincipal.getSlotLimit(0));

        List<ItemStack> juntos = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            ItemStack s = inventarioPrincipal.getStackInSlot(i);
            if (s.isEmpty()) continue;

            ItemStack igual = null;
            for (ItemStack j : juntos) {
                if (ItemStack.isSameItemSameComponents(j, s)) { igual = j; break; }
            }
            if (igual != null) {
                igual.grow(s.getCount());
            } else {
                juntos.add(s.copy());
            }
        }

        juntos.sort(Comparator.comparing(s1 -> BuiltInRegistries.ITEM.getKey(s1.getItem()).toString()));

        int precisos = 0;
        // Ceiling division: 130 items at a limit of 64 need 3 slots.
        for (ItemStack s : juntos) precisos += (s.getCount() + limite - 1) / limite;
        // If the packed layout needs more slots than are active, nothing is touched.
        if (precisos > max) return;

        int slot = 0;
        for (ItemStack s : juntos) {
            int resto = s.getCount();
            while (resto > 0) {
                int n = Math.min(resto, limite);
                inventarioPrincipal.setStackInSlot(slot++, s.copyWithCount(n));
                resto -= n;
            }
        }
        while (slot < max) inventarioPrincipal.setStackInSlot(slot++, ItemStack.EMPTY);
    }

    /**
     * The full saved state, with all three inventories, the filter mode and the hologram side,
     * goes to clients on chunk load and on every sendBlockUpdated.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        this.saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Only items in the selrivio namespace count. The path prefix or exact path chooses the
     * upgrade slot, and -1 means the item is not an upgrade.
     */
    public static int slotDaMelhoria(ItemStack stack) {
        if (stack.isEmpty()) return -1;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!id.getNamespace().equals("selrivio")) return -1;
        String p = id.getPath();
        if (p.startsWith("upgrade_stack_")) return 0;
        if (p.startsWith("upgrade_slot_")) return 1;
        if (p.equals("upgrade_void")) return 2;
        if (p.equals("upgrade_compressao")) return 3;
        return -1;
    }

    /**
     * Returns four values: active slots, stack multiplier, void flag (1 or 0) and compression flag
     * (1 or 0).
     */
    public static int[] calcularEfeitoMelhorias(List<ItemStack> melhorias) {
        int bonusSlots = 0;
        int mult = 1;
        boolean voidEncontrado = false;
        boolean compEncontrada = false;
        int multiplicadoresLidos = 0;

        for (ItemStack melhoria : melhorias) {
            int tipo = slotDaMelhoria(melhoria);
            if (tipo < 0) continue;

            String nomeItem = BuiltInRegistries.ITEM.getKey(melhoria.getItem()).getPath();
            int quantidade = melhoria.getCount();

            if (tipo == 2) { voidEncontrado = true; continue; }
            if (tipo == 3) { compEncontrada = true; continue; }

            // Tratamento de Slots
            if (nomeItem.startsWith("upgrade_slot_")) {
                try {
                    // The number after upgrade_slot_ times the stack count is added. For example,
                    // a suffix of 9 with count 2 gives 27 + 18 = 45 slots, capped at 72 overall. A
                    // non-numeric suffix adds nothing.
                    int valor = Integer.parseInt(nomeItem.substring("upgrade_slot_".length()));
                    bonusSlots += (valor * quantidade);
                } catch (NumberFormatException ignored) {}
            }
            // Tratamento de Multiplicadores (no máximo 3 aplicados)
            else if (nomeItem.startsWith("upgrade_stack_")) {
                if (multiplicadoresLidos < 3) {
                    // At most three multipliers apply in total. A suffix such as 2x loses its x
                    // and parses as 2, so three of them give 2*2*2 = 8. A non-numeric suffix still
                    // uses up its share of the three.
                    int disponiveis = Math.min(quantidade, 3 - multiplicadoresLidos);
                    try {
                        int fator = Integer.parseInt(nomeItem.substring("upgrade_stack_".length()).replace("x", ""));
                        for (int k = 0; k < disponiveis; k++) mult *= fator;
                    } catch (NumberFormatException ignored) {}
                    multiplicadoresLidos += disponiveis;
                }
            }
        }
        return new int[]{Math.min(72, 27 + bonusSlots), Math.max(1, mult),
                voidEncontrado ? 1 : 0, compEncontrada ? 1 : 0};
    }

    public List<ItemStack> copiarMelhorias() {
        List<ItemStack> lista = new ArrayList<>();
        for (int i = 0; i < inventarioMelhorias.getSlots(); i++) {
            lista.add(inventarioMelhorias.getStackInSlot(i).copy());
        }
        return lista;
    }

    /**
     * Takes a proposed upgrade list. It fails if any stored stack would sit at or beyond the
     * future slot count, or would exceed 64 times the future multiplier. The virtual void slot
     * always reads empty and is skipped.
     */
    public boolean melhoriasSuportamConteudo(List<ItemStack> melhorias) {
        int[] efeito = calcularEfeitoMelhorias(melhorias);
        int futurosSlots = efeito[0];
        int futuroMaxStack = 64 * efeito[1];
        for (int i = 0; i < inventarioPrincipal.getSlots(); i++) {
            ItemStack itemNoCofre = inventarioPrincipal.getStackInSlot(i);
            if (itemNoCofre.isEmpty()) continue;
            if (i >= futurosSlots) return false;
            if (itemNoCofre.getCount() > futuroMaxStack) return false;
        }
        return true;
    }

    /**
     * Copies the upgrade stacks and writes the four derived fields that the main handler reads.
     */
    public void calcularMelhorias() {
        int[] efeito = calcularEfeitoMelhorias(copiarMelhorias());
        slotsAtivos = efeito[0];
        multiplicadorStack = efeito[1];
        temVoid = efeito[2] == 1;
        temCompressao = efeito[3] == 1;
    }

    public int getSlotsAtivos() { return slotsAtivos; }
    public boolean temCompressao() { return temCompressao; }

    /**
     * Gives other code a 72-slot view of the main inventory that never includes the void slot,
     * whatever the upgrades.
     */
    public IItemHandlerModifiable obterInventarioSemVoid() {
        return new VisaoRede();
    }

    private final class VisaoRede implements IItemHandlerModifiable, InventarioRede.SlotsLiberados {
        @Override public int slotsLiberados() { return slotsAtivos; }
        /**
         * Fixed at 72, so slot 72, the void slot, is never reachable through this view. Every
         * other call is passed straight to inventarioPrincipal.
         */
        @Override public int getSlots() { return 72; }
        @Override public @NotNull ItemStack getStackInSlot(int slot) { return inventarioPrincipal.getStackInSlot(slot); }
        @Override public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            return inventarioPrincipal.insertItem(slot, stack, simulate);
        }
        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            return inventarioPrincipal.extractItem(slot, amount, simulate);
        }
        @Override public int getSlotLimit(int slot) { return inventarioPrincipal.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) { return inventarioPrincipal.isItemValid(slot, stack); }
        @Override public void setStackInSlot(int slot, @NotNull ItemStack stack) { inventarioPrincipal.setStackInSlot(slot, stack); }
        private CofreAstraBlockEntity dono() { return CofreAstraBlockEntity.this; }
        @Override
        public boolean equals(Object o) {
            return o == this || o == inventarioPrincipal ||
                    (o instanceof VisaoRede v && v.dono() == dono());
        }
        @Override
        public int hashCode() { return inventarioPrincipal.hashCode(); }
    }

    public boolean temFiltroAtivo() {
        for (int i = 0; i < inventarioFiltro.getSlots(); i++) {
            if (!inventarioFiltro.getStackInSlot(i).isEmpty()) return true;
        }
        return false;
    }

    /**
     * An empty filter lets everything in. Otherwise a stack passes if any filter item matches it
     * under modoFiltro.
     */
    public boolean isItemPermitidoPeloFiltro(ItemStack stack) {
        boolean filtroVazio = true;
        for (int i = 0; i < inventarioFiltro.getSlots(); i++) {
            ItemStack itemNoFiltro = inventarioFiltro.getStackInSlot(i);
            if (itemNoFiltro.isEmpty()) continue;
            filtroVazio = false;
            if (FiltroAstra.corresponde(itemNoFiltro, stack, modoFiltro)) return true;

            // With compression on, a filter item also admits its compressed forms. For example, if
            // A's 3x3 recipe gives B and B's gives C, a filter holding A lets B and C in. The walk
            // stops after 12 steps, when no recipe exists, or when it loops back to the filter
            // item.
            if (temCompressao) {
                ItemStack nivel = itemNoFiltro;
                for (int n = 0; n < 12; n++) {
                    nivel = obterResultadoCompressao(nivel);
                    if (nivel.isEmpty() || nivel.getItem() == itemNoFiltro.getItem()) break;
                    if (nivel.getItem() == stack.getItem()) return true;
                }
            }
        }
        return filtroVazio;
    }

    public void droparInventario() {
        // The 72 main slots are dropped directly, because they may hold more than a normal stack.
        // The drop container holds the 4 upgrade slots. The filter slots are not included.
        SimpleContainer inventarioParaDropar = new SimpleContainer(4);
        for (int i = 0; i < 72; i++) Containers.dropItemStack(this.level, this.worldPosition.getX(), this.worldPosition.getY(), this.worldPosition.getZ(), inventarioPrincipal.getStackInSlot(i).copy());
        for (int i = 0; i < inventarioMelhorias.getSlots(); i++) inventarioParaDropar.setItem(i, inventarioMelhorias.getStackInSlot(i));
        Containers.dropContents(this.level, this.worldPosition, inventarioParaDropar);
    }

    @Override
    public Component getDisplayName() { return Component.translatable("selrivio.cofre_astra.cofre_de_astra"); }
    @Nullable @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        return new CofreAstraMenu(id, playerInv, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Inventario", inventarioPrincipal.serializeNBT(registries));
        tag.put("Melhorias", inventarioMelhorias.serializeNBT(registries));
        tag.put("Filtro", inventarioFiltro.serializeNBT(registries));
        tag.putInt("ModoFiltro", modoFiltro);
        tag.putInt("LadoHolograma", ladoHolograma);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // ItemStackHandler.deserializeNBT does not call onContentsChanged, so the derived upgrade
        // fields are recomputed explicitly at the end of loading.
        super.loadAdditional(tag, registries);

        if (tag.contains("Inventario")) {
            inventarioPrincipal.deserializeNBT(registries, tag.getCompound("Inventario"));
            if (inventarioPrincipal.getSlots() < 72) {
                inventarioPrincipal.setSize(72);
            }

        }
        if (tag.contains("Melhorias")) inventarioMelhorias.deserializeNBT(registries, tag.getCompound("Melhorias"));
        if (tag.contains("Filtro")) inventarioFiltro.deserializeNBT(registries, tag.getCompound("Filtro"));
        modoFiltro = tag.getInt("ModoFiltro");
        // Saves without this key load with the hologram on the block's front.
        ladoHolograma = tag.contains("LadoHolograma") ? tag.getInt("LadoHolograma") : HOLOGRAMA_FRENTE;
        calcularMelhorias();
    }
}
