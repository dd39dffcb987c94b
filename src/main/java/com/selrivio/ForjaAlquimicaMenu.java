package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu da forja alquímica: o slot da ferramenta a reparar e os dados FOGUX e XP.
 */
public class ForjaAlquimicaMenu extends AbstractContainerMenu {
    private static final int SLOTS_MAQUINA = 1;

    public final ForjaAlquimicaBlockEntity blockEntity;
    public final ContainerData data;

    // Construtor do Cliente
    public ForjaAlquimicaMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        this(id, playerInv, (ForjaAlquimicaBlockEntity) playerInv.player.level().getBlockEntity(extraData.readBlockPos()),
                new SimpleContainerData(2));
    }

    public ForjaAlquimicaMenu(int id, Inventory playerInv, ForjaAlquimicaBlockEntity entity, ContainerData data) {
        super(ModMenuTypes.FORJA_ALQUIMICA_MENU.get(), id);
        this.blockEntity = entity;
        this.data = data;

        // Só aceita itens com Mending (o handler decide).
        this.addSlot(new SlotItemHandler(blockEntity.inventario, 0, 80, 35));

        // Inventário do jogador
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 9; ++j) {
                this.addSlot(new Slot(playerInv, j + i * 9 + 9, 8 + j * 18, 84 + i * 18));
            }
        }
        for (int k = 0; k < 9; ++k) {
            this.addSlot(new Slot(playerInv, k, 8 + k * 18, 142));
        }

        // 0 FOGUX, 1 XP.
        this.addDataSlots(data);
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
        ItemStack original = stackNoSlot.copy();
        // Machine slots go to the player inventory (hotbar first); player items try the machine slots,
        // whose handler refuses what it cannot hold.
        if (index < SLOTS_MAQUINA) {
            if (!this.moveItemStackTo(stackNoSlot, SLOTS_MAQUINA, SLOTS_MAQUINA + 36, true)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(stackNoSlot, 0, SLOTS_MAQUINA, false)) {
            return ItemStack.EMPTY;
        }
        if (stackNoSlot.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        if (stackNoSlot.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stackNoSlot);
        return original;
    }
}
