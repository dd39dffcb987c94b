/*
 * Sets up the panel of the obelisk core: slot 0 is bound to the entity's heart item handler, and
 * slots 1 to 36 hold the player inventory. The server builds it with the entity's real
 * ContainerData, while the client rebuilds it from the block position in the extra buffer and a
 * blank data holder that the synced data slots fill. Button clicks and the reach check are handed
 * to the entity and MenuUtil.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu do núcleo do obelisco: UM SLOT, o Coração, mais o inventário do
 * jogador.
 */
public class ObeliscoNucleoMenu extends AbstractContainerMenu {

    public final ObeliscoNucleoBlockEntity blockEntity;
    public final ContainerData dados;

    public static final int CORACAO_X = 36;
    public static final int CORACAO_Y = 22;
    public static final int INV_X = 8;
    public static final int INV_Y = 112;

    /** Lado do cliente: lê a posição do bloco do buffer extra. */
    public ObeliscoNucleoMenu(int id, Inventory inv, RegistryFriendlyByteBuf extra) {
        // Fifteen slots are made so every index the server's data sends has a place on the client.
        this(id, inv, inv.player.level().getBlockEntity(extra.readBlockPos()),
                new SimpleContainerData(15));
    }

    public ObeliscoNucleoMenu(int id, Inventory inv, BlockEntity be, ContainerData dados) {
        super(ModObelisco.NUCLEO_MENU.get(), id);
        this.blockEntity = (ObeliscoNucleoBlockEntity) be;
        this.dados = dados;
        addDataSlots(dados);

        addSlot(new SlotItemHandler(blockEntity.coracao, 0, CORACAO_X, CORACAO_Y));

        for (int linha = 0; linha < 3; linha++) {
            for (int coluna = 0; coluna < 9; coluna++) {
                // Row 0, column 0 maps to inventory index 9; indexes 0 to 8 are the hotbar, placed
                // at y 112 + 58 = 170, four pixels below the three 18-pixel rows.
                addSlot(new Slot(inv, coluna + linha * 9 + 9, INV_X + coluna * 18, INV_Y + linha * 18));
            }
        }
        for (int coluna = 0; coluna < 9; coluna++) {
            addSlot(new Slot(inv, coluna, INV_X + coluna * 18, INV_Y + 58));
        }
    }

    public int dado(int i) {
        // On the client this holds the last value synced from the server.
        return dados.get(i);
    }

    /** O painel manda TODO botão por UMA via só: o servidor é quem decide. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The result of botao decides whether the click counts as handled.
        return blockEntity.botao(id);
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(blockEntity, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack s = slot.getItem();
        ItemStack original = s.copy();
        // The heart moves into player slots 1 to 36 (end 37 is exclusive), filled from the hotbar
        // end; items from the player move only into slot 0, and only if that slot's mayPlace
        // accepts them.
        if (index == 0) {
            if (!moveItemStackTo(s, 1, 37, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!slots.get(0).mayPlace(s) || !moveItemStackTo(s, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        if (s.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY when nothing moved ends the shift-click loop.
        if (s.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, s);
        return original;
    }
}
