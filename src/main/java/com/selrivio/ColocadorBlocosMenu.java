/*
 * Container for the block placer. Menu slot 0 is the machine's single slot when the capability
 * lookup yields a handler, followed by the 36 player slots at 1–36. Three data slots mirror
 * tickDelay, foguxArmazenado and status for the screen. Shift-click moves slot 0 to the player
 * inventory and any other slot into slot 0, subject to that slot's placement check.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

public class ColocadorBlocosMenu extends AbstractContainerMenu {
    public final ColocadorBlocosBlockEntity blockEntity;

    // --- Coordenadas do Slot do Itemhandler ---
    public static final int POS_SLOT_X = 44;
    public static final int POS_SLOT_Y = 31;

    // Construtor para o Cliente (Recebe Bytes do Servidor)
    public ColocadorBlocosMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        // Reads the block position from the opening packet; the main constructor then requires a
        // ColocadorBlocosBlockEntity at that position.
        this(id, playerInv, playerInv.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    // Construtor Principal
    public ColocadorBlocosMenu(int id, Inventory playerInv, BlockEntity entity) {
        super(ModMenuTypes.COLOCADOR_MENU.get(), id);
        this.blockEntity = (ColocadorBlocosBlockEntity) entity;

        // Conecta no IItemHandler via capabilities.
        var handler = ModCapabilities.itensDaMaquina(this.blockEntity);

        if (handler != null) {
            // Slot do Coloca Blocos
            this.addSlot(new SlotItemHandler(handler, 0, POS_SLOT_X, POS_SLOT_Y));
        }

        // Inventário do Jogador
        int playerInvY = 84;
        for (int linha = 0; linha < 3; ++linha) {
            for (int coluna = 0; coluna < 9; ++coluna) {
                // The main inventory (container 9–35) fills three rows from y 84, and the hotbar
                // (0–8) follows at y 142.
                this.addSlot(new Slot(playerInv, coluna + (linha + 1) * 9, 8 + coluna * 18, playerInvY + linha * 18));
            }
        }
        for (int i = 0; i < 9; ++i) {
            this.addSlot(new Slot(playerInv, i, 8 + i * 18, playerInvY + 58));
        }

        // Sincronização dos dados na tela
        this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return blockEntity.tickDelay; }
            @Override public void set(int val) { blockEntity.tickDelay = val; }
        });
        this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return blockEntity.foguxArmazenado; }
            @Override public void set(int val) { blockEntity.foguxArmazenado = val; }
        });
        this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return blockEntity.status; }
            @Override public void set(int val) { blockEntity.status = val; }
        });
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(this.blockEntity, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returns the copy taken before the move, or EMPTY when nothing moved, which stops the
        // vanilla shift-click loop.
        Slot slot = this.slots.get(index);

        if (slot != null && slot.hasItem()) {
        ItemStack stackNoSlot = slot.getItem();
        ItemStack stackOriginal = stackNoSlot.copy();

        // Quantidade de slots da máquina (um só)
        int numSlotsDaMaquina = 1;

        // Máquina -> Inventario
        if (index < numSlotsDaMaquina) {
            // The range 1–36 assumes slot 0 exists; the reverse fill tries the hotbar first.
            if (!this.moveItemStackTo(stackNoSlot, numSlotsDaMaquina, numSlotsDaMaquina + 36, true)) {
                return ItemStack.EMPTY;
                }
                slot.onQuickCraft(stackNoSlot, stackOriginal);
            }
            // Inventario -> Máquina
            else {
                // Targets only slot 0, where the slot's own placement check decides what it takes.
                if (!this.moveItemStackTo(stackNoSlot, 0, numSlotsDaMaquina, false)) {
                    return ItemStack.EMPTY;
                }
            }

            // moveItemStackTo shrinks the stack in place, so an emptied stack clears the slot and
            // a partial move only marks it changed.
            if (stackNoSlot.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

        if (stackNoSlot.getCount() == stackOriginal.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stackNoSlot);

        return stackOriginal;
        }
        return ItemStack.EMPTY;
    }
}
