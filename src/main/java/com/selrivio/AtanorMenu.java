package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import com.selrivio.CofreAstraMenu.SlotFiltro;

/**
 * A tela do Atanor. Slots 0..5 são do forno (calcinador, trisma, matéria de trabalho,
 * resultado), 6..11 os filtros e, a partir do 12, o inventário do jogador.
 */
public class AtanorMenu extends AbstractContainerMenu {
    // posições dos slots na textura
    public static final int CALC_X = 8, CALC_Y = 114;   // o calcinador
    public static final int TRIA_X = 54, TRIA_Y = 114;   // o trisma
    public static final int MAT_X = 134, MAT_Y = 18;     // a matéria de trabalho
    public static final int RES_X = 134, RES_Y = 56;     // o resultado
    public static final int FILTRO_X = -50, FILTRO_Y = 54; // a grade 2×3 dos filtros, à esquerda
    public static final int INV_X = 8, INV_Y = 162;
    public static final int PRIMEIRO_FILTRO = 6, PRIMEIRO_INV = 12;

    /** slot do forno: só se mexe com a forja parada; a matéria de trabalho (slot 4)
     *  também só com a Obra na fase 0. */
    private class SlotTravado extends SlotItemHandler {
        SlotTravado(IItemHandler h, int i, int x, int y) {
            super(h, i, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // The result slot (5) also goes through this lock. Only the working matter (slot 4)
            // depends on the phase.
            return podeMexer() && (fase() == 0 || getSlotIndex() != 4) && super.mayPlace(stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            return podeMexer() && (fase() == 0 || getSlotIndex() != 4) && super.mayPickup(player);
        }
    }

    public final AtanorBlockEntity blockEntity;
    public final ContainerData dados;

    public AtanorMenu(int id, Inventory inv, RegistryFriendlyByteBuf extra) {
        // The 30 client-side data values must match what the block entity sends.
        this(id, inv, inv.player.level().getBlockEntity(extra.readBlockPos()), new SimpleContainerData(AtanorBlockEntity.D_TOTAL));
    }

    public AtanorMenu(int id, Inventory inv, BlockEntity be, ContainerData dados) {
        super((MenuType<?>) ModMenuTypes.ATANOR_MENU.get(), id);
        this.blockEntity = (AtanorBlockEntity) be;
        this.dados = dados;
        addDataSlots(dados);

        IItemHandler h = blockEntity.inventario;
        // The order of addSlot defines the indices: 0 calcinator, 1..3 trisma, 4 matter, 5 result,
        // 6..11 filters, 12..38 inventory, 39..47 hotbar.
        addSlot(new SlotTravado(h, AtanorBlockEntity.CALCINAR, CALC_X, CALC_Y));
        for (int i = 0; i < 3; i++) addSlot(new SlotTravado(h, AtanorBlockEntity.SAL + i, TRIA_X + i * 18, TRIA_Y));
        addSlot(new SlotTravado(h, AtanorBlockEntity.MATERIA, MAT_X, MAT_Y));
        addSlot(new SlotTravado(h, AtanorBlockEntity.RESULTADO, RES_X, RES_Y));
        for (int i = 0; i < AtanorBlockEntity.ESPACOS; i++)  // os filtros, em duas colunas
            addSlot(new SlotFiltro(blockEntity.filtros, i, FILTRO_X + (i % 2) * 18, FILTRO_Y + (i / 2) * 18));

        for (int l = 0; l < 3; l++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inv, c + l * 9 + 9, INV_X + c * 18, INV_Y + l * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(inv, c, INV_X + c * 18, 220));
    }

    /** lê um dado sincronizado do forno. */
    public int dado(int i) {
        return dados.get(i);
    }

    /** a fase da Obra. */
    public int fase() {
        return dados.get(AtanorBlockEntity.D_FASE);
    }

    /** se o bit de modo está ligado. */
    public boolean modo(int bit) {
        return (dados.get(AtanorBlockEntity.D_MODOS) & bit) != 0;
    }

    /** se o forno aceita mexer nos slots e nos filtros. */
    public boolean podeMexer() {
        return dados.get(AtanorBlockEntity.D_TRAVADO) == 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        return blockEntity.botao(id, player);
    }

    @Override
    public void clicked(int slotId, int button, ClickType tipo, Player player) {
        // os filtros guardam só uma cópia: a mão vazia limpa, a mão cheia grava um item
        // (itens da Obra não viram filtro)
        if (slotId >= PRIMEIRO_FILTRO && slotId < PRIMEIRO_INV) {
            if (!podeMexer()) return;
            ItemStack mao = getCarried();
            Slot s = this.slots.get(slotId);
            if (mao.isEmpty()) {
                s.set(ItemStack.EMPTY);
            } else if (!AtanorBlockEntity.ehDaObra(mao)) {
                // A one-item copy, so the carried stack never leaves the hand.
                s.set(mao.copyWithCount(1));
            }
            // Returns without going to super, so no item moves in or out of a filter.
            return;
        }
        super.clicked(slotId, button, tipo, player);
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(blockEntity, player);
    }

    /** shift-clique: do forno vai ao inventário; do inventário tenta os slots 1..4,
     *  depois o 0, e por fim troca entre inventário e barra. Filtros não se movem. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        if (index >= PRIMEIRO_FILTRO && index < PRIMEIRO_INV) return ItemStack.EMPTY;
        if (!slot.mayPickup(player)) return ItemStack.EMPTY;

        ItemStack s = slot.getItem();
        ItemStack original = s.copy();
        // 12 + 36 inventory slots. The range ends at 48, exclusive.
        int fimInv = 48;
        if (index < PRIMEIRO_FILTRO) {
            // With reverse set to true, items from the furnace fill the hotbar first, starting
            // from its end.
            if (!moveItemStackTo(s, PRIMEIRO_INV, fimInv, true)) return ItemStack.EMPTY;
        } else {
            boolean foi = false;
            for (int i = 1; i <= 4 && !foi; i++)
                if (this.slots.get(i).mayPlace(s)) foi = moveItemStackTo(s, i, i + 1, false);
            if (!foi && this.slots.get(0).mayPlace(s)) foi = moveItemStackTo(s, 0, 1, false);
            if (!foi) {
                // 39 is the first hotbar slot.
                if (index < 39) {
                    if (!moveItemStackTo(s, 39, fimInv, false)) return ItemStack.EMPTY;
                } else if (!moveItemStackTo(s, PRIMEIRO_INV, 39, false)) return ItemStack.EMPTY;
            }
        }
        if (s.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        // Returning empty when nothing moved stops the shift-click loop from repeating.
        if (s.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, s);
        return original;
    }
}
