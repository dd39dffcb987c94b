/*
 * Binds the machine's two slots and the player's 36 inventory slots into one container, and
 * mirrors the entity's energy, progress and upgrade level to the client through four data slots.
 * On the client the entity is looked up by the position read from the open request, so the data
 * slots write straight into that entity's public fields, which the screen then draws from.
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
import net.neoforged.neoforge.items.SlotItemHandler;

public class DuplicadorBlocosMenu extends AbstractContainerMenu {
    public final DuplicadorBlocosBlockEntity blockEntity;

    public DuplicadorBlocosMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        // The block position must be the first value in the buffer, and the entity found there
        // must be a DuplicadorBlocosBlockEntity for the cast in the other constructor.
        this(id, playerInv, playerInv.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public DuplicadorBlocosMenu(int id, Inventory playerInv, BlockEntity entity) {
        super(ModMenuTypes.DUPLICADOR_MENU.get(), id);
        this.blockEntity = (DuplicadorBlocosBlockEntity) entity;

        // Slot 0 (Molde)
        this.addSlot(new SlotItemHandler(blockEntity.inventario, 0, 50, 35));
        // Slot 1 (Cópia) - estilo próprio via estiloSlot()
        this.addSlot(new SlotItemHandler(blockEntity.inventario, 1, 115, 35));

        // Menu indices 2..28 hold player slots 9..35, the main grid with rows 18 px apart from y
        // 84; indices 29..37 hold hotbar slots 0..8 at y 142.
        for (int linha = 0; linha < 3; ++linha)
            for (int coluna = 0; coluna < 9; ++coluna)
                this.addSlot(new Slot(playerInv, coluna + linha * 9 + 9, 8 + coluna * 18, 84 + linha * 18));
        for (int coluna = 0; coluna < 9; ++coluna)
            this.addSlot(new Slot(playerInv, coluna, 8 + coluna * 18, 142));

        // DataSlots sincronizam os valores entre servidor e cliente
        this.addDataSlot(new DataSlot() {
            @Override public int get() { return blockEntity.foguxArmazenado; }
            @Override public void set(int value) { blockEntity.foguxArmazenado = value; }
        });
        this.addDataSlot(new DataSlot() {
            @Override public int get() { return blockEntity.aguixArmazenado; }
            @Override public void set(int value) { blockEntity.aguixArmazenado = value; }
        });
        this.addDataSlot(new DataSlot() {
            @Override public int get() { return blockEntity.tickCounter; }
            @Override public void set(int value) { blockEntity.tickCounter = value; }
        });
        this.addDataSlot(new DataSlot() {
            @Override public int get() { return blockEntity.nivelMelhoria; }
            @Override public void set(int value) { blockEntity.nivelMelhoria = value; }
        });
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

            // Machine slots are menu indices 0 and 1, so player slots span index 2 up to, but not
            // including, 38.
            int numSlotsDaMaquina = 2;

            // From the machine, a stack goes to the player inventory and fills from the end, so
            // the hotbar comes first because of the true flag. From the player, a stack targets
            // only slot 0, whose filter rejects anything that is not a valid mold.
            if (index < numSlotsDaMaquina) {
                // shift+clique nos slots da máquina -> inventário do jogador.
                if (!this.moveItemStackTo(stackNoSlot, numSlotsDaMaquina, numSlotsDaMaquina + 36, true))
                    return ItemStack.EMPTY;
                slot.onQuickCraft(stackNoSlot, stackOriginal);
            } else {
                // shift+clique no inventário do jogador -> Slot 0 da máquina (molde)
                if (!this.moveItemStackTo(stackNoSlot, 0, 1, false))
                    return ItemStack.EMPTY;
            }

            if (stackNoSlot.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();

            // If nothing moved, returning EMPTY tells the caller to stop repeating the
            // shift-click.
            if (stackNoSlot.getCount() == stackOriginal.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stackNoSlot);
            return stackOriginal;
        }
        return ItemStack.EMPTY;
    }
}
