/*
 * Container menu for the lava generator. Slot 0 is the machine's fuel slot, followed by the 27
 * main inventory slots and the 9 hotbar slots. quickMoveStack relies on that order. Two data slots
 * copy the stored aguix and the tank amount from the server block entity into the client one,
 * where the screen reads them.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class GeradorLavaMenu extends AbstractContainerMenu {

    public final GeradorLavaBlockEntity blockEntity;

    public GeradorLavaMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        // Client constructor: the opening packet carries the block position, and the block entity
        // found there is cast, so it must be a lava generator.
        this(id, playerInv, playerInv.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public GeradorLavaMenu(int id, Inventory playerInv, BlockEntity entity) {
        super((MenuType<?>) ModMenuTypes.GERADOR_LAVA_MENU.get(), id);
        this.blockEntity = (GeradorLavaBlockEntity) entity;

        IItemHandler handler = ModCapabilities.itensDaMaquina(blockEntity);

        // Slot Único de Combustível!
        if (handler != null) {
            // The screen draws its netherrack hint at this same position, (50, 35), while the slot
            // is empty.
            this.addSlot(new SlotItemHandler(handler, 0, 50, 35));
        }

        // Inventário do Jogador Nativo
        for (int linha = 0; linha < 3; ++linha) {
            for (int coluna = 0; coluna < 9; ++coluna) {
                // Player indices 9 to 35 are the main grid, laid out in rows of 9, 18 pixels
                // apart. Indices 0 to 8 form the hotbar row at y 142.
                this.addSlot(new Slot(playerInv, coluna + linha * 9 + 9, 8 + coluna * 18, 84 + linha * 18));
            }
        }
        for (int coluna = 0; coluna < 9; ++coluna) {
            this.addSlot(new Slot(playerInv, coluna, 8 + coluna * 18, 142));
        }

        // Variáveis Sincronizadas
        this.addDataSlot(new DataSlot() {
            @Override public int get() { return blockEntity.aguixArmazenado; }
            // On the client this writes straight into the block entity's field, which is where the
            // screen reads aguix.
            @Override public void set(int value) { blockEntity.aguixArmazenado = value; }
        });
        
        this.addDataSlot(new DataSlot() {
            @Override public int get() { return blockEntity.tanqueLava.getFluidAmount(); }
            // On the server this reads the real tank amount; on the client it stores the value in
            // lavaSincronizada, which the screen draws.
            @Override public void set(int value) { blockEntity.lavaSincronizada = value; }
        });
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(blockEntity, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stackNoSlot = slot.getItem();
        ItemStack stackOriginal = stackNoSlot.copy();
        int numSlotsDaMaquina = 1;

        // A shift-click from the machine slot goes to the player slots, last first; from the
        // player it goes to slot 0 only, where the slot's handler decides what fits.
        if (index < numSlotsDaMaquina) {
            if (!this.moveItemStackTo(stackNoSlot, numSlotsDaMaquina, numSlotsDaMaquina + 36, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stackNoSlot, stackOriginal);
        } else {
            if (!this.moveItemStackTo(stackNoSlot, 0, numSlotsDaMaquina, false)) return ItemStack.EMPTY;
        }

        if (stackNoSlot.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();

        // Returning EMPTY when nothing moved ends the vanilla shift-click loop.
        if (stackNoSlot.getCount() == stackOriginal.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stackNoSlot);
        return stackOriginal;
    }
}
