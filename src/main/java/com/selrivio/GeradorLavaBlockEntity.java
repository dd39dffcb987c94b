/*
 * Lava generator block entity. Each server tick it updates the visual energy helper, and every
 * tenth tick it pushes lava down into the block below and then converts fuel plus stored aguix
 * into lava. Fuel enters through the one-slot inventario, while inventarioAutomatizado lets
 * automation insert into it but never extract. The menu mirrors aguixArmazenado and the tank
 * amount to the client through data slots.
 */
package com.selrivio;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GeradorLavaBlockEntity extends BlockEntity implements MenuProvider, EnergiaVisual.Energizavel {

    /**
     * These report no fogux and the stored aguix to EnergiaVisual, which is ticked at the start of
     * tick.
     */
    @Override public int foguxVisual() { return 0; }
    @Override public int aguixVisual() { return aguixArmazenado; }

    /**
     * Within this class it only decreases, by 4000 per conversion, and it is restored from the
     * "aguix" tag on load.
     */
    public int aguixArmazenado = 0;
    /**
     * The screen uses this as the maximum of the aguix bar and its tooltip.
     */
    public final int MAX_AGUIX = 16000;
    
    /**
     * This is the client-side copy of the tank amount, written by the menu's data slot; the server
     * logic reads tanqueLava instead.
     */
    public int lavaSincronizada = 0;
    
    /**
     * An 8000 mB tank that accepts only lava; each change marks the block entity dirty so the
     * level saves it.
     */
    public final FluidTank tanqueLava = new FluidTank(8000) {
        @Override protected void onContentsChanged() { GeradorLavaBlockEntity.this.setChanged(); }
        @Override public boolean isFluidValid(FluidStack stack) { return stack.getFluid() == Fluids.LAVA; }
    };

    private int tickCounter = 0;

    /**
     * A single slot restricted to netherrack and magma blocks; each change marks the block entity
     * dirty.
     */
    public final ItemStackHandler inventario = new ItemStackHandler(1) {
        @Override protected void onContentsChanged(int slot) { GeradorLavaBlockEntity.this.setChanged(); }
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return stack.is(Items.NETHERRACK) || stack.is(Items.MAGMA_BLOCK);
        }
    };

    /**
     * Automation view of inventario. Whatever slot index is asked for, it inserts into slot 0,
     * only for valid fuel. Extraction always returns empty, so fuel cannot be pulled back out.
     */
    public final IItemHandler inventarioAutomatizado = new IItemHandler() {
        @Override public int getSlots() { return 1; }
        @Override @NotNull public ItemStack getStackInSlot(int slot) { return inventario.getStackInSlot(slot); }
        @Override @NotNull public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            if (inventario.isItemValid(0, stack)) {
                return inventario.insertItem(0, stack, simulate);
            }
            // The rejected stack comes back unchanged, which tells the caller that nothing was
            // accepted.
            return stack;
        }
        @Override @NotNull public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        @Override public int getSlotLimit(int slot) { return inventario.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) { return inventario.isItemValid(0, stack); }
    };

    public GeradorLavaBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) ModBlockEntities.GERADOR_LAVA_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, GeradorLavaBlockEntity entity) {
        if (level.isClientSide()) return;

        EnergiaVisual.tick(entity);

        entity.tickCounter++;

        // This check and the reset below fire on the same tick, every 10 ticks, so lava is pushed
        // out before the new batch is made.
        if (entity.tickCounter % 10 == 0) {
            entity.transferirLavaParaBaixo(level, pos);
        }

        if (entity.tickCounter >= 10) {
            entity.tickCounter = 0;

            ItemStack combustivel = entity.inventario.getStackInSlot(0);
            
            if (!combustivel.isEmpty() && entity.tanqueLava.getSpace() >= 1000) {
                
                // Each operation costs 4000 aguix and 1000 mB of free space, and the batch is the
                // smallest limit. For example, 12000 aguix, 8000 mB free and 40 netherrack give
                // min(3, 8, 2) = 2 operations: 32 netherrack are removed, 4000 aguix remain and
                // 2000 mB of lava are added.
                int maxPorEnergia = entity.aguixArmazenado / 4000;
                int maxPorEspaco = entity.tanqueLava.getSpace() / 1000;
                int maxOperacoesPossiveis = Math.min(maxPorEnergia, maxPorEspaco);

                if (maxOperacoesPossiveis > 0) {
                    int operacoesRealizadas = 0;

                    if (combustivel.is(Items.NETHERRACK)) {
                        // Netherrack costs 16 items per operation, so a stack of fewer than 16
                        // allows zero operations and nothing is taken. A magma block costs one
                        // item.
                        int maxPorBlocos = combustivel.getCount() / 16;
                        operacoesRealizadas = Math.min(maxOperacoesPossiveis, maxPorBlocos);
                        if (operacoesRealizadas > 0) {
                            entity.inventario.extractItem(0, 16 * operacoesRealizadas, false);
                        }
                    } 
                    else if (combustivel.is(Items.MAGMA_BLOCK)) {
                        int maxPorBlocos = combustivel.getCount();
                        operacoesRealizadas = Math.min(maxOperacoesPossiveis, maxPorBlocos);
                        if (operacoesRealizadas > 0) {
                            entity.inventario.extractItem(0, operacoesRealizadas, false);
                        }
                    }

                    // The fuel was already removed above; aguix and lava change only if at least
                    // one operation ran.
                    if (operacoesRealizadas > 0) {
                        entity.aguixArmazenado -= 4000 * operacoesRealizadas;
                        entity.tanqueLava.fill(new FluidStack(Fluids.LAVA, 1000 * operacoesRealizadas), IFluidHandler.FluidAction.EXECUTE);
                        entity.setChanged();
                    }
                }
            }
        }
    }

    private void transferirLavaParaBaixo(Level level, BlockPos pos) {
        if (tanqueLava.getFluidAmount() <= 0) return;

        BlockEntity beAbaixo = level.getBlockEntity(pos.below());
        if (beAbaixo != null) {
            // Only a fluid handler exposed on the top face of the block below is used; if there is
            // none, nothing moves.
            Optional.ofNullable(ModCapabilities.fluidos(beAbaixo, Direction.UP)).ifPresent(destino -> {
                int maxTransferencia = 1000;
                
                // Simulating first and then draining exactly what the target accepted means a
                // partial fill loses no lava.
                FluidStack extraidoSimulado = tanqueLava.drain(maxTransferencia, IFluidHandler.FluidAction.SIMULATE);
                if (!extraidoSimulado.isEmpty()) {
                    int preenchido = destino.fill(extraidoSimulado, IFluidHandler.FluidAction.EXECUTE);
                    if (preenchido > 0) {
                        tanqueLava.drain(preenchido, IFluidHandler.FluidAction.EXECUTE);
                        setChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // loadAdditional reads these same three keys, so a renamed key must change in both places.
        // tickCounter is not saved, so the 10-tick cycle restarts after a load.
        tag.putInt("aguix", aguixArmazenado);
        tag.put("tanqueLava", tanqueLava.writeToNBT(registries, new CompoundTag()));
        tag.put("inventario", inventario.serializeNBT(registries));
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        aguixArmazenado = tag.getInt("aguix");
        tanqueLava.readFromNBT(registries, tag.getCompound("tanqueLava"));
        inventario.deserializeNBT(registries, tag.getCompound("inventario"));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("selrivio.gerador_lava.gerador_de_lava");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        // The server builds the menu with this instance; clients use the buffer constructor of
        // GeradorLavaMenu.
        return new GeradorLavaMenu(id, playerInv, this);
    }
}
