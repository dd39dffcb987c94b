/*
 * Builds the book duplicator's container: the machine's single slot, then the player's 27 main
 * slots and 9 hotbar slots, then two data slots that copy fogux and aguix from the block entity on
 * the server into the same fields on the client. The client constructor reads a block position
 * from the buffer and fetches the block entity there, while the server passes it directly. Slot
 * order matters, because quickMoveStack treats index 0 as the machine and indices 1 to 36 as the
 * player.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu do duplicador de livros: um slot para o livro encantado, o inventario do jogador e a
 * sincronizacao de fogux e aguix armazenados.
 */
public class DuplicadorLivrosMenu extends AbstractContainerMenu {

    public final DuplicadorLivrosBlockEntity blockEntity;

    public DuplicadorLivrosMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        // Client path: the position the server wrote picks the block entity in the client's level,
        // and the other constructor casts it to the duplicator type.
        this(id, playerInv, playerInv.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public DuplicadorLivrosMenu(int id, Inventory playerInv, BlockEntity entity) {
        super(ModMenuTypes.DUPLICADOR_LIVROS_MENU.get(), id);
        this.blockEntity = (DuplicadorLivrosBlockEntity) entity;
        IItemHandler handler = ModCapabilities.itensDaMaquina(blockEntity);
        if (handler != null) addSlot(new SlotItemHandler(handler, 0, 48, 35));

        // Main inventory uses player indices 9 to 35; for example row 1, column 2 is index 20,
        // drawn at (8+36, 84+18) = (44, 102).
        for (int linha = 0; linha < 3; linha++)
            for (int coluna = 0; coluna < 9; coluna++)
                addSlot(new Slot(playerInv, coluna + linha * 9 + 9, 8 + coluna * 18, 84 + linha * 18));
        // Hotbar uses player indices 0 to 8 on one row at y 142, below the main rows.
        for (int coluna = 0; coluna < 9; coluna++)
            addSlot(new Slot(playerInv, coluna, 8 + coluna * 18, 142));

        // sincroniza fogux/aguix com o cliente
        addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            // get is read on the server side; on the client, set writes the received value into
            // the block entity field that the screen's bars and checks read.
            @Override public int get() { return blockEntity.foguxArmazenado; }
            @Override public void set(int value) { blockEntity.foguxArmazenado = value; }
        });
        addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return blockEntity.aguixArmazenado; }
            @Override public void set(int value) { blockEntity.aguixArmazenado = value; }
        });
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(blockEntity, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stackNoSlot = slot.getItem();
        ItemStack stackOriginal = stackNoSlot.copy();

        int numSlotsDaMaquina = 1;
        // From the machine slot the stack goes to player slots 1 to 36, filled from the end
        // because of the reverse flag; from any player slot it tries only slot 0, which accepts
        // only enchanted books.
        if (index < numSlotsDaMaquina) {
            if (!moveItemStackTo(stackNoSlot, numSlotsDaMaquina, numSlotsDaMaquina + 36, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stackNoSlot, stackOriginal);
        } else {
            if (!moveItemStackTo(stackNoSlot, 0, numSlotsDaMaquina, false)) return ItemStack.EMPTY;
        }

        if (stackNoSlot.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count means nothing moved, so EMPTY is returned to end the shift-click.
        if (stackNoSlot.getCount() == stackOriginal.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stackNoSlot);
        return stackOriginal;
    }
}
