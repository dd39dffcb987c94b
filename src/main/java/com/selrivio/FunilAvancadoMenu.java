/*
 * Container menu for the advanced funnel: nine filter slots backed by the entity's
 * filtroInventario, then the player's 27 inventory slots and 9 hotbar slots, plus two data slots
 * that send isWhitelist and modoFiltro to the client. Button presses arrive through
 * clickMenuButton, and shift-clicks are routed by quickMoveStack between the filter range and the
 * player range.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

public class FunilAvancadoMenu extends AbstractContainerMenu {

    public final FunilAvancadoBlockEntity blockEntity;

    // Painel de 9 slots de filtro + inventário do jogador. Os botões de
    // whitelist e modo chegam ao servidor via clickMenuButton (0/1).
    public FunilAvancadoMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Client-side path: the block position comes from the opening packet, and the entity is
        // looked up in the player's own level.
        this(id, playerInv, playerInv.player.level().getBlockEntity(buf.readBlockPos()));
    }

    public FunilAvancadoMenu(int id, Inventory playerInv, BlockEntity entity) {
        super(ModMenuTypes.FUNIL_AVANCADO_MENU.get(), id);
        // Precondition: the entity must be a FunilAvancadoBlockEntity, since the cast fails with a
        // ClassCastException for any other type.
        this.blockEntity = (FunilAvancadoBlockEntity) entity;

        for (int linha = 0; linha < 3; ++linha) {
            for (int coluna = 0; coluna < 3; ++coluna) {
                // Menu indices 0 to 8 form a 3x3 grid; for example index 4 (row 1, column 1) sits
                // at (80, 35).
                this.addSlot(new SlotItemHandler(blockEntity.filtroInventario, coluna + (linha * 3), 62 + coluna * 18, 17 + linha * 18));
            }
        }

        for (int linha = 0; linha < 3; ++linha) {
            for (int coluna = 0; coluna < 9; ++coluna) {
                // Player inventory indices start at 9 because 0 to 8 are the hotbar, giving menu
                // indices 9 to 35 here and 36 to 44 below.
                this.addSlot(new Slot(playerInv, coluna + (linha * 9) + 9, 8 + coluna * 18, 84 + linha * 18));
            }
        }

        for (int coluna = 0; coluna < 9; ++coluna) {
            this.addSlot(new Slot(playerInv, coluna, 8 + coluna * 18, 142));
        }

        this.addDataSlot(new DataSlot() {
            // The boolean travels as 1 or 0, and set turns any value other than 1 into false.
            @Override public int get() { return blockEntity.isWhitelist ? 1 : 0; }
            @Override public void set(int value) { blockEntity.isWhitelist = (value == 1); }
        });

        this.addDataSlot(new DataSlot() {
            @Override public int get() { return blockEntity.modoFiltro; }
            @Override public void set(int value) { blockEntity.modoFiltro = value; }
        });
    }

    @Override
    public boolean stillValid(Player player) {
        // The open menu is kept only while MenuUtil.pertoDoBloco accepts the player's position
        // relative to the block.
        return MenuUtil.pertoDoBloco(blockEntity, player);
    }

    @Override
    public boolean clickMenuButton(net.minecraft.world.entity.player.Player player, int id) {
        // Button 0 flips whitelist and blacklist; button 1 steps to the next filter mode; both
        // mark the entity dirty so the change is saved.
        if (id == 0) { blockEntity.isWhitelist = !blockEntity.isWhitelist; blockEntity.setChanged(); return true; }
        if (id == 1) { blockEntity.modoFiltro = FiltroAstra.proximoModo(blockEntity.modoFiltro); blockEntity.setChanged(); return true; }
        return super.clickMenuButton(player, id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);

        if (slot != null && slot.hasItem()) {
            ItemStack stackNoSlot = slot.getItem();
            ItemStack stackOriginal = stackNoSlot.copy();

            int numSlotsDaMaquina = 9;

            if (index < numSlotsDaMaquina) {
                // From a filter slot to menu indices 9 to 44, filled from the end, so the hotbar
                // is tried before the main inventory.
                if (!this.moveItemStackTo(stackNoSlot, numSlotsDaMaquina, numSlotsDaMaquina + 36, true)) {
                    return ItemStack.EMPTY;
                }
                slot.onQuickCraft(stackNoSlot, stackOriginal);
            } else {
                // From any player slot into the nine filter slots.
                if (!this.moveItemStackTo(stackNoSlot, 0, numSlotsDaMaquina, false)) {
                    return ItemStack.EMPTY;
                }
            }

            if (stackNoSlot.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            // Returning EMPTY when nothing moved stops the repeated shift-click transfer.
            if (stackNoSlot.getCount() == stackOriginal.getCount()) {
                return ItemStack.EMPTY;
            }

            slot.onTake(player, stackNoSlot);
            return stackOriginal;
        }
        return ItemStack.EMPTY;
    }
}
