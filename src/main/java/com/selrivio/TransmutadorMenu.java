/*
 * Builds the transmutador's slot layout and synced data. On the server it is opened with the block
 * entity and its live data, and on the client from a block position read from the open packet.
 * Slots 0 and 1 are the machine's input and output, and slots 2 to 37 are the player's inventory,
 * an order that quickMoveStack's ranges rely on.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.SlotItemHandler;

public class TransmutadorMenu extends AbstractContainerMenu {
    public final TransmutadorBlockEntity blockEntity;
    private final ContainerData data;

    // Construtor do Cliente
    public TransmutadorMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        // The client finds its copy of the block entity at the position, and addDataSlots fills
        // the fresh four-value data from the server.
        this(id, playerInv, (TransmutadorBlockEntity) playerInv.player.level().getBlockEntity(extraData.readBlockPos()), new SimpleContainerData(4));
    }

    // Construtor Principal
    public TransmutadorMenu(int id, Inventory playerInv, TransmutadorBlockEntity entity, ContainerData data) {
        super(ModMenuTypes.TRANSMUTADOR_MENU.get(), id);
        this.blockEntity = entity;
        this.data = data;

        // Slots do Transmutador (Entrada e Saída)
        this.addSlot(new SlotItemHandler(blockEntity.inventario, 0, 56, 35)); 
        // The output refuses placement by hand, so items only leave it.
        this.addSlot(new SlotItemHandler(blockEntity.inventario, 1, 116, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        }); 

        // Inventário do Jogador
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 9; ++j) {
                // Player slots 9 to 35 become menu slots 2 to 28; the hotbar, player slots 0 to 8,
                // becomes 29 to 37.
                this.addSlot(new Slot(playerInv, j + i * 9 + 9, 8 + j * 18, 84 + i * 18));
            }
        }
        for (int k = 0; k < 9; ++k) {
            this.addSlot(new Slot(playerInv, k, 8 + k * 18, 142));
        }

        this.addDataSlots(data);
    }

    /**
     * Scales the counter to 24 arrow pixels, so counter 20 of delay 40 gives 12; a zero delay
     * returns 0 rather than dividing by zero.
     */
    public int getProgressoSeta() {
        int progresso = this.data.get(2);
        int maxProgresso = this.data.get(3);
        if (maxProgresso == 0 || progresso == 0) return 0;
        return progresso * 24 / maxProgresso;
    }

    public int getEnergiaFogux() {
        return this.data.get(0);
    }

    public int getEnergiaAguix() {
        return this.data.get(1);
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()), player, ModBlocks.TRANSMUTADOR_BLOCK.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackNoSlot = slot.getItem();
            itemstack = stackNoSlot.copy();
            // Machine slots go to the player slots, filling from the end, and player slots go only
            // into the input slot, where the handler's check refuses non-recipe items.
            if (index < 2) {
                if (!this.moveItemStackTo(stackNoSlot, 2, 38, true)) return ItemStack.EMPTY;
            } else {
                if (!this.moveItemStackTo(stackNoSlot, 0, 1, false)) return ItemStack.EMPTY;
            }
            if (stackNoSlot.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // Returning empty when nothing moved stops the repeated shift-click loop.
            if (stackNoSlot.getCount() == itemstack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stackNoSlot);
        }
        return itemstack;
    }
}
