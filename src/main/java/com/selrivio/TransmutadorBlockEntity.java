/*
 * Runs a two-slot machine that turns cobblestone, netherrack, dirt or sand into another block.
 * Each item costs 25 of one of two stored energies. The static tick runs on the server, picks a
 * recipe from the input item and the energy on hand, and counts tickCounter up while a batch is
 * possible. After tickDelay ticks it converts as many items at once as input, energy and output
 * room allow. TransmutadorMenu shares the handler, the energies and the four-value ContainerData,
 * and the energies, counter and items are kept through NBT.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransmutadorBlockEntity extends BlockEntity implements MenuProvider, EnergiaVisual.Energizavel {
    /**
     * Hands the stored energy to EnergiaVisual; aguixVisual below does the same for the second
     * energy.
     */
    @Override
    public int foguxVisual() {
        return this.foguxArmazenado;
    }

    @Override
    public int aguixVisual() {
        return this.aguixArmazenado;
    }
    public int foguxArmazenado = 0;
    public int aguixArmazenado = 0;
    public final int MAX_ENERGIA = 16000;
    
    /**
     * Counts ticks toward the next batch and drops to 0 whenever no batch is possible, so with the
     * default delay of 40 a conversion takes two seconds at 20 ticks per second.
     */
    public int tickCounter = 0;
    public int tickDelay = 40;

    /**
     * Fixed indices are 0 and 1 for the energies, 2 for the counter and 3 for the delay; the menu
     * reads these same indices, so the order must match there.
     */
    protected final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> TransmutadorBlockEntity.this.foguxArmazenado;
                case 1 -> TransmutadorBlockEntity.this.aguixArmazenado;
                case 2 -> TransmutadorBlockEntity.this.tickCounter;
                case 3 -> TransmutadorBlockEntity.this.tickDelay;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> TransmutadorBlockEntity.this.foguxArmazenado = value;
                case 1 -> TransmutadorBlockEntity.this.aguixArmazenado = value;
                case 2 -> TransmutadorBlockEntity.this.tickCounter = value;
                case 3 -> TransmutadorBlockEntity.this.tickDelay = value;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    /**
     * Slot 0 is the input and slot 1 the result; every change marks the entity for saving.
     */
    public final ItemStackHandler inventario = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            TransmutadorBlockEntity.this.setChanged();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Slot 1 refuses every item, so results reach it only through tick's setStackInSlot
            // and grow, which skip this check.
            if (slot == 0) {
                return stack.is(Items.COBBLESTONE) || stack.is(Items.NETHERRACK) || stack.is(Items.DIRT) || stack.is(Items.SAND);
            }
            return false;
        }
    };

    /**
     * Lets other blocks insert only valid input into slot 0 and extract only from slot 1.
     */
    public final IItemHandler inventarioAutomatizado = new IItemHandler() {
        @Override
        public int getSlots() {
            return 2;
        }

        @Override
        @NotNull
        public ItemStack getStackInSlot(int slot) {
            return TransmutadorBlockEntity.this.inventario.getStackInSlot(slot);
        }

        @Override
        @NotNull
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            if (slot == 0 && TransmutadorBlockEntity.this.inventario.isItemValid(0, stack)) {
                return TransmutadorBlockEntity.this.inventario.insertItem(0, stack, simulate);
            }
            return stack;
        }

        @Override
        @NotNull
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (slot == 1) {
                return TransmutadorBlockEntity.this.inventario.extractItem(1, amount, simulate);
            }
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return TransmutadorBlockEntity.this.inventario.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return slot == 0 && TransmutadorBlockEntity.this.inventario.isItemValid(0, stack);
        }
    };

    public TransmutadorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRANSMUTADOR_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, TransmutadorBlockEntity entity) {
        // Conversion happens on the server only, and the client gets the values through the menu's
        // data sync.
        if (level.isClientSide()) return;
        EnergiaVisual.tick(entity);

        ItemStack input = entity.inventario.getStackInSlot(0);
        if (input.isEmpty()) {
            entity.tickCounter = 0;
            return;
        }

        Item resultado = null;
        boolean usaFogux = false, usaAguix = false;
        int custoEnergia = 25;

        // Cobblestone prefers the first energy, giving netherrack, and falls back to the second,
        // giving dirt; every other input has a single energy, and if there is too little of it
        // resultado stays null.
        if (input.is(Items.COBBLESTONE)) {
            if (entity.foguxArmazenado >= custoEnergia) { resultado = Items.NETHERRACK; usaFogux = true; }
            else if (entity.aguixArmazenado >= custoEnergia) { resultado = Items.DIRT; usaAguix = true; }
        } else if (input.is(Items.NETHERRACK) && entity.foguxArmazenado >= custoEnergia) {
            resultado = Items.MAGMA_BLOCK; usaFogux = true;
        } else if (input.is(Items.DIRT) && entity.aguixArmazenado >= custoEnergia) {
            resultado = Items.SAND; usaAguix = true;
        } else if (input.is(Items.SAND) && entity.aguixArmazenado >= custoEnergia) {
            resultado = Items.GRAVEL; usaAguix = true;
        }

        if (resultado != null) {
            ItemStack outputSlot = entity.inventario.getStackInSlot(1);
            ItemStack stackResultado = new ItemStack(resultado);
            // A different item or components already in the output resets progress, so the machine
            // waits.
            if (outputSlot.isEmpty() || ItemStack.isSameItemSameComponents(outputSlot, stackResultado)) {
                // Example: 10 cobblestone, 100 first energy and 60 netherrack in slot 1 give
                // min(10, 100/25 = 4, 64 - 60 = 4) = 4 items, which cost 100 energy.
                int maxOperacoes = input.getCount();
                if (usaFogux) maxOperacoes = Math.min(maxOperacoes, entity.foguxArmazenado / custoEnergia);
                if (usaAguix) maxOperacoes = Math.min(maxOperacoes, entity.aguixArmazenado / custoEnergia);
                int espacoSaida = outputSlot.isEmpty() ? stackResultado.getMaxStackSize() : outputSlot.getMaxStackSize() - outputSlot.getCount();
                maxOperacoes = Math.min(maxOperacoes, espacoSaida);

                // The batch size is recomputed each tick, so the amount converted is whatever is
                // allowed on the tick the counter reaches tickDelay.
                if (maxOperacoes > 0) {
                    entity.tickCounter++;
                    if (entity.tickCounter >= entity.tickDelay) {
                        entity.tickCounter = 0;
                        if (usaFogux) entity.foguxArmazenado -= (custoEnergia * maxOperacoes);
                        if (usaAguix) entity.aguixArmazenado -= (custoEnergia * maxOperacoes);
                        // shrink and grow change the handler's stacks directly, bypassing
                        // onContentsChanged, so setChanged is called explicitly.
                        input.shrink(maxOperacoes);
                        if (outputSlot.isEmpty()) { stackResultado.setCount(maxOperacoes); entity.inventario.setStackInSlot(1, stackResultado); }
                        else { outputSlot.grow(maxOperacoes); }
                        entity.setChanged();
                    }
                } else { entity.tickCounter = 0; }
            } else { entity.tickCounter = 0; }
        } else { entity.tickCounter = 0; }
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // tickDelay is not saved, so a loaded entity keeps its initial 40.
        tag.putInt("fogux", foguxArmazenado);
        tag.putInt("aguix", aguixArmazenado);
        tag.putInt("tickCounter", tickCounter);
        tag.put("inventario", inventario.serializeNBT(registries));
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Absent keys read as 0 or an empty compound, so a bare tag starts with no energy,
        // progress or items.
        foguxArmazenado = tag.getInt("fogux");
        aguixArmazenado = tag.getInt("aguix");
        tickCounter = tag.getInt("tickCounter");
        inventario.deserializeNBT(registries, tag.getCompound("inventario"));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("selrivio.transmutador.transmutador_alquimico");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        // The live data object lets this server menu send its four values to the client's
        // SimpleContainerData.
        return new TransmutadorMenu(id, playerInv, this, this.data);
    }
}
