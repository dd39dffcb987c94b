/*
 * Runs a server-side machine that copies one ore-like item from a mold slot into an output slot
 * after a delay set by its upgrade level, paying 100 fogux and 100 aguix for each copy. The static
 * tick checks the mold, then the output, then the energy, advances tickCounter, and on completion
 * grows the output and fires a block event that the client's triggerEvent turns into a timestamp.
 * Mold changes push the whole saved state to clients through getUpdateTag, while the menu reads
 * energy, progress and level straight from the public fields.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DuplicadorBlocosBlockEntity extends BlockEntity implements MenuProvider, EnergiaVisual
        .Energizavel {

    /**
     * Hands the stored fogux amount, unscaled, to EnergiaVisual through the Energizavel interface;
     * aguixVisual below does the same for aguix.
     */
    @Override
    public int foguxVisual() { return foguxArmazenado; }
    @Override
    public int aguixVisual() { return aguixArmazenado; }

    // Armazenamento duplo de energia
    public int  foguxArmazenado = 0;
    public int  aguixArmazenado = 0;
    /**
     * Capacity the screen uses for both bars; at 100 of each per copy, a full store of both covers
     * 160 copies.
     */
    public final int MAX_ENERGIA = 16000;
    
    // Contador para o delay de criação
    public int  tickCounter     = 0;

    // Velocidades por nível de melhoria (índice = nível).
    public static final int[] TICKS_POR_NIVEL = {12000, 9600, 6000, 3600, 1800};
    /**
     * With five entries this is 4, so nivelMelhoria runs 0..4: level 0 waits 12000 ticks per copy
     * and level 4 waits 1800.
     */
    public static final int NIVEL_MAXIMO = TICKS_POR_NIVEL.length - 1;
    public int nivelMelhoria = 0;

    /** Quanto dura UMA cópia no nível atual. */
    public int tickDelay() {
        // Clamping before indexing makes any out-of-range level read the nearest end of the table
        // instead of throwing, e.g. level 2 gives 6000 and level 9 gives 1800.
        return TICKS_POR_NIVEL[Math.max(0, Math.min(NIVEL_MAXIMO, nivelMelhoria))];
    }

    /** Aplica uma melhoria. => efeito imediato */
    public boolean aplicarMelhoria() {
        // Returns false at level 4 without changing anything, so the caller can tell whether the
        // upgrade took effect.
        if (nivelMelhoria >= NIVEL_MAXIMO) return false;
        nivelMelhoria++;
        // Keeps progress no larger than the new, shorter delay: 7000 ticks done at level 1 (9600)
        // becomes 6000 at level 2, so the next powered tick finishes the copy and the counter
        // never sits above the delay.
        tickCounter = Math.min(tickCounter, tickDelay());
        setChanged();
        return true;
    }

    // Tags: cristal e runa
    private static final TagKey<Item> CRISTAL_ARCANO_TAG = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("forbidden_arcanus", "arcane_crystal_ores"));
    private static final TagKey<Item> RUNICA_TAG = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("forbidden_arcanus", "runic_stones"));
    
    /** Blocos que não podem ser duplicados. */
    public static final TagKey<Item> NAO_DUPLICAVEL = TagKey.create(Registries.ITEM,
            SelriVio.id("nao_duplicavel"));

    // Verifica se o item é um bloco permitido para duplicar
    private boolean isBlocoPermitido(ItemStack stack) {
        // The deny tag is checked first, so it overrides every allowing tag below, even for an
        // item that is also an ore.
        if (stack.is(NAO_DUPLICAVEL)) return false;
        return stack.is(Tags.Items.ORES)
                || stack.is(Items.ANCIENT_DEBRIS)
                || stack.is(CRISTAL_ARCANO_TAG)
                || stack.is(RUNICA_TAG);
    }

    // Tempo de jogo da cópia mais recente (cliente).
    public long tempoCopia = -100L;

    /**
     * Block-event id sent with each finished copy and matched in triggerEvent.
     */
    public static final int EVENTO_COPIA = 1;

    // Inventário: Slot 0 (Molde), Slot 1 (Cópia)
    public final ItemStackHandler inventario = new ItemStackHandler(2) {
        // Every change marks the entity dirty for saving; only mold changes also send a block
        // update with flag 2, so clients receive the update tag and see the new mold.
        @Override protected void onContentsChanged(int slot) {
            setChanged();
            // Sincroniza com o cliente quando o molde (slot 0) muda
            if (slot == 0 && level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            }
        }

        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Only the mold slot is filtered here; slot 1 accepts any stack at this level, and the
            // rule that nothing goes into the output applies through inventarioAutomatizado.
            if (slot == 0) return isBlocoPermitido(stack);
            return true;
        }
    };

    // === GATEWAY P/ AUTOMAÇÃO ===
    // Molde só entra no slot 0 (e só se for permitido); cópia só sai do slot 1.
    public final IItemHandler inventarioAutomatizado = new IItemHandler() {
        @Override public int getSlots() { return 2; }

        @Override @NotNull
        public ItemStack getStackInSlot(int slot) { return inventario.getStackInSlot(slot); }

        @Override @NotNull
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // A refused stack is returned whole, meaning nothing was inserted; slot 1 never
            // accepts insertion through this view.
            if (slot == 0 && isBlocoPermitido(stack)) return inventario.insertItem(slot, stack, simulate);
            return stack;
        }

        @Override @NotNull
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Only the output can be pulled, so automation cannot take the mold back out.
            if (slot == 1) return inventario.extractItem(slot, amount, simulate);
            return ItemStack.EMPTY;
        }

        @Override public int getSlotLimit(int slot) { return inventario.getSlotLimit(slot); }

        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return slot == 0 && isBlocoPermitido(stack);
        }
    };

    public DuplicadorBlocosBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DUPLICADOR_BLOCOS_BE.get(), pos, state);
    }

    /**
     * Server only. A missing or forbidden mold and a blocked output both reset progress to zero,
     * while a lack of energy only pauses it and keeps the counter.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, DuplicadorBlocosBlockEntity entity) {
        if (level.isClientSide()) return;

        // Runs before any early return, so the EnergiaVisual step happens on every tick, even
        // while nothing is being copied.
        EnergiaVisual.tick(entity);

        ItemStack molde = entity.inventario.getStackInSlot(0);
        ItemStack saida = entity.inventario.getStackInSlot(1);

        // Se não houver molde válido na entrada, reseta o progresso
        if (molde.isEmpty() || !entity.isBlocoPermitido(molde)) {
            entity.tickCounter = 0;
            return;
        }

        // Se o slot de saída está cheio ou o item não bate, trava a produção
        if (!saida.isEmpty() && (!ItemStack.isSameItemSameComponents(molde, saida) || saida.getCount() >= saida.getMaxStackSize())) {
            // The output blocks when it holds a different item or different components, or is
            // already at its max stack size, e.g. 64 of the same ore.
            entity.tickCounter = 0;
            return;
        }

        // Requer 100 de cada energia por cópia
        boolean temEnergiaSuficiente = entity.foguxArmazenado >= 100 && entity.aguixArmazenado >= 100;

        // Returns without resetting, so the copy resumes where it stopped once both stores reach
        // 100 again.
        if (!temEnergiaSuficiente) return;

        // Progresso do delay
        entity.tickCounter++;

        // The >= test also finishes a copy whose counter was left at or above the delay.
        if (entity.tickCounter >= entity.tickDelay()) {
            entity.tickCounter = 0;
            
            // Subtrai a energia (custo total de 200 por cópia)
            entity.foguxArmazenado -= 100;
            entity.aguixArmazenado -= 100;

            // Cria a cópia
            if (saida.isEmpty()) {
                // copy() keeps the mold's components, so later copies pass the
                // same-item-same-components check above and stack onto this one.
                ItemStack novaSaida = molde.copy();
                novaSaida.setCount(1);
                entity.inventario.setStackInSlot(1, novaSaida);
            } else {
                // grow changes the stack held by the handler directly and skips onContentsChanged;
                // the setChanged below is what marks the entity dirty on this path.
                saida.grow(1);
            }

            entity.setChanged();
            // evento de cópia -> o cliente marca o momento em tempoCopia.
            level.blockEvent(pos, state.getBlock(), EVENTO_COPIA, 0);
        }
    }

    // --- LÓGICA DE SALVAGEM DE DADOS (NBT) ---

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // These keys must match the ones loadAdditional reads; the same tag is also what
        // getUpdateTag sends to clients.
        tag.putInt("fogux", foguxArmazenado);
        tag.putInt("aguix", aguixArmazenado);
        tag.putInt("tickCounter", tickCounter);
        tag.put("inventario", inventario.serializeNBT(registries));
        tag.putInt("nivelMelhoria", nivelMelhoria);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        foguxArmazenado = tag.getInt("fogux");
        aguixArmazenado = tag.getInt("aguix");
        // Without the key the current counter is kept; getInt would otherwise yield 0.
        if (tag.contains("tickCounter")) tickCounter = tag.getInt("tickCounter");
        inventario.deserializeNBT(registries, tag.getCompound("inventario"));
        // Clamped so a stored level outside 0..4 cannot index past the table, e.g. 7 loads as 4.
        nivelMelhoria = Math.max(0, Math.min(NIVEL_MAXIMO, tag.getInt("nivelMelhoria")));
        // Runs after the level is read, because tickDelay depends on it.
        tickCounter = Math.min(tickCounter, tickDelay());
    }

    // eventos de bloco invocados pelo server -> o cliente chega aqui.
    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENTO_COPIA) {
            // The event also reaches the server's copy of the entity, where no time is recorded;
            // returning true for this id on both sides marks it as handled.
            if (level != null && level.isClientSide) tempoCopia = level.getGameTime();
            return true;
        }
        return super.triggerEvent(id, param);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state (energy, progress, inventory and level) to clients, both on
        // chunk load and with each block update.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's contents come from getUpdateTag above.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("selrivio.duplicador_blocos.forja_de_materia");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        // The server-side menu is built with this entity directly, not looked up by position.
        return new DuplicadorBlocosMenu(id, playerInv, this);
    }
}
