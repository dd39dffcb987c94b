/*
 * Builds the collector's container on both server and client. When the capability lookup returns a
 * handler, menu indices 0–53 are the 9×6 grid, 54–89 are the player slots and 90–98 are the filter
 * slots. Grid slots count as active only below 27 + 9 × nivelMelhoria, and shift-click uses the
 * same limit, so both the view and quick-move reach only the unlocked part of the grid. Six data
 * slots mirror the block entity's settings; both sides run the same constructor, so slot order and
 * data-slot order match.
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
 * Contêiner ("menu") do Coletor Mágico. Exibe os slots conforme a melhoria
 * desbloqueada, os slots de filtro e sincroniza os valores de configuração
 * da tela do coletor.
 */
public class ColetorMagicoMenu extends AbstractContainerMenu {

    public final ColetorMagicoBlockEntity blockEntity;

    // Construtor do menu para o Cliente
    public ColetorMagicoMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        // Reads the block position from the opening packet; the cast in the main constructor
        // requires a ColetorMagicoBlockEntity at that position.
        this(id, playerInv, playerInv.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    // Construtor Principal
    public ColetorMagicoMenu(int id, Inventory playerInv, BlockEntity entity) {
        super(ModMenuTypes.COLETOR_MENU.get(), id);
        this.blockEntity = (ColetorMagicoBlockEntity) entity;

        // Grade de itens da máquina 9x6 = 54 slots
        IItemHandler handler = ModCapabilities.itensDaMaquina(this.blockEntity);
        if (handler != null) {
            int filtroX = 8;
            int filtroY = 18;
            for (int linha = 0; linha < 6; linha++) {
                for (int coluna = 0; coluna < 9; coluna++) {
                    // Row-major order: for example, row 1, column 1 gives index 10, drawn at x 26,
                    // y 36.
                    int index = coluna + (linha * 9);
                    int x = filtroX + (coluna * 18);
                    int y = filtroY + (linha * 18);
                    // Slot ativo conforme o nível de melhoria
                    this.addSlot(new SlotItemHandler(handler, index, x, y) {
                        @Override
                        public boolean isActive() {
                            // The grid is added first, so this slot's menu index equals its grid
                            // index. Level 0 opens 27 slots, each level adds a row of 9, and level
                            // 3 opens all 54; the level is read live, so a synced upgrade takes
                            // effect without rebuilding the menu.
                            return this.index < (27 + (ColetorMagicoMenu.this.blockEntity.nivelMelhoria * 9));
                        }
                    });
                }
            }
        }

        // Inventário do Jogador
        int playerInvY = 140;
        for (int linha = 0; linha < 3; ++linha) {
            for (int coluna = 0; coluna < 9; ++coluna) {
                // Container indices 9–35 are the three main inventory rows; the hotbar (0–8) sits
                // 58 pixels lower, at y 198.
                this.addSlot(new Slot(playerInv, coluna + (linha + 1) * 9, 8 + coluna * 18, playerInvY + linha * 18));
            }
        }
        for (int i = 0; i < 9; ++i) {
            this.addSlot(new Slot(playerInv, i, 8 + i * 18, playerInvY + 58));
        }

        // Slots do painel de filtro (3x3) à esquerda
        for (int linha = 0; linha < 3; linha++) {
            for (int coluna = 0; coluna < 3; coluna++) {
                int index = coluna + (linha * 3);
                // A negative x places the 3×3 filter grid left of the main background; these slots
                // use filterHandler directly, not the capability handler.
                this.addSlot(new SlotItemHandler(this.blockEntity.filterHandler, index, -60 + coluna * 18, 18 + linha * 18));
            }
        }

        // Sincronização dos botões na GUI
        this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return blockEntity.areaRadius; }
            @Override public void set(int val) { blockEntity.areaRadius = val; }
        });
        this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return blockEntity.tickDelay; }
            @Override public void set(int val) { blockEntity.tickDelay = val; }
        });
        this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return blockEntity.isWhitelist ? 1 : 0; }
            @Override public void set(int val) { blockEntity.isWhitelist = val == 1; }
        });
        this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return blockEntity.foguxArmazenado; }
            @Override public void set(int val) { blockEntity.foguxArmazenado = val; }
        });
        this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return blockEntity.nivelMelhoria; }
            @Override public void set(int val) { blockEntity.nivelMelhoria = val; }
        });
        this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return blockEntity.modoFiltro; }
            @Override public void set(int val) { blockEntity.modoFiltro = val; }
        });
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(this.blockEntity, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returns a copy of the stack as it was before the move, or EMPTY when nothing moved.
        // Vanilla shift-click repeats the call while the result is non-empty and matches the
        // slot's item.
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackNoSlot = slot.getItem();
            ItemStack stackOriginal = stackNoSlot.copy();

            // These ranges assume all 54 grid slots were added. Filter slots (90 and up) match
            // neither branch, move nothing and return EMPTY through the count check below.
            int totalSlotsMaquina = 54;
            int inicioPlayer = totalSlotsMaquina;      // Inventário começa DEPOIS dos slots da máquina
            int fimPlayer = totalSlotsMaquina + 36;

            // Itens da Maquina -> Inventario Jogador
            if (index < totalSlotsMaquina) {
                // Tenta mover para o inventário do jogador...
                if (!this.moveItemStackTo(stackNoSlot, inicioPlayer, fimPlayer, true)) {
                    // The reverse fill (true) tries the hotbar end first; a stack that fits
                    // nowhere aborts here.
                    return ItemStack.EMPTY;
                }
                slot.onQuickCraft(stackNoSlot, stackOriginal);
            }
            // Mover do inventário do jogador para a máquina (Apenas nos slots ativos!)
            else if (index >= inicioPlayer && index < fimPlayer) {
                // Only the unlocked prefix is a target; for example, level 2 allows slots 0–44, so
                // locked slots are never filled this way.
                int slotsAtivos = 27 + (this.blockEntity.nivelMelhoria * 9); // 27, 36, 45 ou 54
                if (!this.moveItemStackTo(stackNoSlot, 0, slotsAtivos, false)) {
                    return ItemStack.EMPTY;
                }
            }

            // moveItemStackTo shrinks stackNoSlot in place, so an emptied stack clears the slot
            // and a partial move only marks it changed.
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
