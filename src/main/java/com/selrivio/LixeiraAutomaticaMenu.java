/*
 * Provides the container menu for one machine slot plus the player's inventory. The client
 * constructor reads a block position from the buffer, finds the block entity at that position, and
 * hands it to the server-side constructor. Slots are added in a fixed order: the machine slot
 * first, when its item handler exists, then the 27 main inventory slots, then the 9 hotbar slots.
 * quickMoveStack depends on that order, so the machine slot is index 0 and the player slots follow
 * it.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class LixeiraAutomaticaMenu extends AbstractContainerMenu {

    public final LixeiraAutomaticaBlockEntity blockEntity;

    public LixeiraAutomaticaMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        // Client path: the block position comes from the extra data the server wrote when it
        // opened the menu, and the block entity is looked up in the player's own level.
        this(id, playerInv, playerInv.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public LixeiraAutomaticaMenu(int id, Inventory playerInv, BlockEntity entity) {
        super((MenuType<?>) ModMenuTypes.LIXEIRA_MENU.get(), id);
        this.blockEntity = (LixeiraAutomaticaBlockEntity) entity;

        IItemHandler handler = ModCapabilities.itensDaMaquina(blockEntity);
        // The machine slot is only added when the capability returns a handler, and it always uses
        // handler slot 0.
        if (handler != null) {
            addSlot(new SlotItemHandler(handler, 0, 80, 35));
        }

        for (int linha = 0; linha < 3; linha++) {
            for (int coluna = 0; coluna < 9; coluna++) {
                // Player inventory indices 9–35 form the main grid in rows of 18 pixels. For
                // example, row 1, column 2 gives index 20, drawn at x=44, y=102.
                addSlot(new Slot(playerInv, coluna + linha * 9 + 9, 8 + coluna * 18, 84 + linha * 18));
            }
        }
        for (int coluna = 0; coluna < 9; coluna++) {
            // Hotbar indices 0–8 sit in a separate row at y=142, below the main grid.
            addSlot(new Slot(playerInv, coluna, 8 + coluna * 18, 142));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(blockEntity, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {

        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackNoSlot = slot.getItem();
            ItemStack stackOriginal = stackNoSlot.copy();
            // This must equal the number of machine slots added first, because it sets the
            // boundary between the machine range and the player range.
            int numSlotsDaMaquina = 1;

            if (index < numSlotsDaMaquina) {

                // Moves from the machine into the 36 player slots [1, 37), filling them in reverse
                // order.
                if (!this.moveItemStackTo(stackNoSlot, numSlotsDaMaquina, numSlotsDaMaquina + 36, true)) {
                    return ItemStack.EMPTY;
                }
                slot.onQuickCraft(stackNoSlot, stackOriginal);
            } else {

                // Moves from any player slot into the single machine slot.
                if (!this.moveItemStackTo(stackNoSlot, 0, numSlotsDaMaquina, false)) {
                    return ItemStack.EMPTY;
                }
            }

            if (stackNoSlot.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            // If the count did not change, nothing moved. Returning EMPTY here tells the caller to
            // stop.
            if (stackNoSlot.getCount() == stackOriginal.getCount()) {
                return ItemStack.EMPTY;
            }
            slot.onTake(player, stackNoSlot);
            return stackOriginal;
        }
        return ItemStack.EMPTY;
    }
}
