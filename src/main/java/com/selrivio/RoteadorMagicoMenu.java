/*
 * Opens the router's block entity in a container screen with eight channel tabs. Each channel has
 * a 3x3 cargo buffer and a 3x3 filter grid, followed by the player's inventory. Only the active
 * tab's slots report themselves active. Button clicks edit the block entity's per-channel settings
 * through the active tab, and data slots pack those settings into small integers so the client
 * sees the server's values. Shift-clicking moves cargo out to the player, or hands player items to
 * the block entity's own distribution on the server, while filter slots only take one-item copies.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class RoteadorMagicoMenu extends AbstractContainerMenu {

    /**
     * Shared with the slots and data slots, which read and write its arrays directly, so every
     * setting edited here lives on the block entity rather than in the menu.
     */
    public final RoteadorMagicoBlockEntity blockEntity;
    /**
     * Tab (channel index 0-7) currently shown; it is per-menu state, not saved on the block, and
     * reaches the client through the first data slot.
     */
    public int abaAtiva = 0;

    /**
     * Slot index boundaries: 8 channels times 9 cargo slots end at 72, the 72 filter slots end at
     * 144, and the 36 player slots end at 180 (exclusive).
     */
    public static final int INICIO_FILTROS = 72;
    public static final int INICIO_JOGADOR = 144;
    public static final int FIM_JOGADOR = 180;

    public RoteadorMagicoMenu(int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        this(id, inv, inv.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public RoteadorMagicoMenu(int id, Inventory playerInv, BlockEntity entity) {
        super(ModMenuTypes.ROTEADOR_MAGICO_MENU.get(), id);
        this.blockEntity = (RoteadorMagicoBlockEntity) entity;

        // A. CARGO (Buffers dos 8 Canais) - Slots 0-71
        for (int canal = 0; canal < RoteadorMagicoBlockEntity.CANAIS; canal++) {
            for (int l = 0; l < 3; l++) {
                for (int c = 0; c < 3; c++) {
                    // All eight channels' cargo grids share the same screen coordinates;
                    // SlotDaAba.isActive decides which channel's grid is shown. Channel 2, row 1,
                    // column 0 gets slot index 2*9 + 3 = 21.
                    this.addSlot(new SlotDaAba(blockEntity.buffersCanais[canal], c + l * 3,
                            16 + c * 18, 18 + l * 18, canal, this));
                }
            }
        }

        // B. FILTROS (Fantasmas dos 8 Canais) - Slots 72-143
        for (int canal = 0; canal < RoteadorMagicoBlockEntity.CANAIS; canal++) {
            for (int l = 0; l < 3; l++) {
                for (int c = 0; c < 3; c++) {
                    // Same overlapping layout as the cargo grids, shifted right, but backed by the
                    // filter handlers, so channel c's filters sit at indices 72 + c*9 onward.
                    this.addSlot(new SlotFiltro(blockEntity.filtros[canal], c + l * 3,
                            108 + c * 18, 18 + l * 18, canal, this));
                }
            }
        }

        // C. INVENTÁRIO JOGADOR - Slots 144-179
        for (int l = 0; l < 3; l++) {
            for (int c = 0; c < 9; c++) {
                // Main inventory rows use player inventory indices 9-35; the hotbar added below
                // uses 0-8 and becomes menu slots 171-179.
                this.addSlot(new Slot(playerInv, c + l * 9 + 9, 8 + c * 18, 84 + l * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            this.addSlot(new Slot(playerInv, c, 8 + c * 18, 142));
        }

        // D. DATA SLOTS (Sincronização de Dados)
        this.addDataSlot(new DataSlot() {
            // Mirrors abaAtiva so the client draws the tab that the server has switched to through
            // the buttons.
            @Override public int get() { return abaAtiva; }
            @Override public void set(int v) { abaAtiva = v; }
        });

        // Sincroniza a Whitelist de cada canal (máscara de 8 bits)
        this.addDataSlot(new DataSlot() {
            // One bit per channel: whitelist on channels 0 and 3 gives 1 + 8 = 9, and set()
            // rebuilds all eight booleans from the mask.
            @Override public int get() {
                int mascara = 0;
                for (int i = 0; i < 8; i++) if (blockEntity.isWhitelist[i]) mascara |= (1 << i);
                return mascara;
            }
            @Override public void set(int v) {
                for (int i = 0; i < 8; i++) blockEntity.isWhitelist[i] = (v & (1 << i)) != 0;
            }
        });

        // Sincroniza Modo Filtro (2 blocos com 12 bits cada)
        for (int g = 0; g < 2; g++) {
            // Each of two data slots carries four channels at 3 bits each, so modes are limited to
            // 0-7; modes [2,5,0,7] pack to 2 + 40 + 0 + 3584 = 3626.
            final int base = g * 4;
            this.addDataSlot(new DataSlot() {
                @Override public int get() {
                    int v = 0;
                    for (int i = 0; i < 4; i++) v |= (blockEntity.modoFiltro[base + i] & 0x7) << (i * 3);
                    return v;
                }
                @Override public void set(int v) {
                    for (int i = 0; i < 4; i++) blockEntity.modoFiltro[base + i] = (v >> (i * 3)) & 0x7;
                }
            });
        }

        // Sincroniza Prioridade (2 blocos com 16 bits cada)
        for (int g = 0; g < 2; g++) {
            final int base = g * 4;
            this.addDataSlot(new DataSlot() {
                @Override public int get() {
                    int v = 0;
                    // Four channels at 4 bits each per data slot; priorities [3,0,9,1] pack to 3 +
                    // 0 + 2304 + 4096 = 6403, and set() recovers each value by shifting and
                    // masking with 0xF.
                    for (int i = 0; i < 4; i++) v |= (blockEntity.prioridade[base + i] & 0xF) << (i * 4);
                    return v;
                }
                @Override public void set(int v) {
                    for (int i = 0; i < 4; i++) blockEntity.prioridade[base + i] = (v >> (i * 4)) & 0xF;
                }
            });
        }

        // Modo de distribuição e máscaras de destino
        this.addDataSlot(new DataSlot() {
            @Override public int get() { return blockEntity.modoDistribuicao; }
            @Override public void set(int v) { blockEntity.modoDistribuicao = v; }
        });
        this.addDataSlot(new DataSlot() {
            // Eight-bit masks kept by the block entity; only the low byte is sent, and it is
            // masked again on receipt.
            @Override public int get() { return blockEntity.bitsDestinoCheio & 0xFF; }
            @Override public void set(int v) { blockEntity.bitsDestinoCheio = v & 0xFF; }
        });
        this.addDataSlot(new DataSlot() {
            @Override public int get() { return blockEntity.bitsSemLigacao & 0xFF; }
            @Override public void set(int v) { blockEntity.bitsSemLigacao = v & 0xFF; }
        });
        this.addDataSlot(new DataSlot() {
            @Override public int get() {
                int mascara = 0;
                for (int i = 0; i < 8; i++) if (blockEntity.canalAtivo[i]) mascara |= (1 << i);
                return mascara;
            }
            @Override public void set(int v) {
                for (int i = 0; i < 8; i++) blockEntity.canalAtivo[i] = (v & (1 << i)) != 0;
            }
        });
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button ids 0-7 pick the tab and 10-15 change the active channel's settings; any other id
        // falls through to the superclass.
        boolean mudou = mudarPeloBotao(id);
        // Mudanças de configuração (botões 10 em diante) reenviam o bloco aos clientes
        if (mudou && id >= 10
                && blockEntity.getLevel() != null) {
            // Flag 2 pushes the changed block to clients; tab switches are skipped here because
            // they touch only this menu.
            blockEntity.getLevel().sendBlockUpdated(
                    blockEntity.getBlockPos(), blockEntity.getBlockState(),
                    blockEntity.getBlockState(), 2);
        }
        return mudou || super.clickMenuButton(player, id);
    }

    private boolean mudarPeloBotao(int id) {
        // Switching tabs only changes which channel the later buttons and the visible slots refer
        // to.
        if (id >= 0 && id <= 7) {
            // MUDAR ABA (Botões 0, 1, 2...) - Apenas muda o que o usuário está editando
            this.abaAtiva = id;
            return true;
        }

        if (id == 10) {
            // Alterna whitelist/blacklist do canal atual
            blockEntity.isWhitelist[this.abaAtiva] = !blockEntity.isWhitelist[this.abaAtiva];
            blockEntity.setChanged();
            return true;
        }

        // Prioridade +/- (circular entre 0 e 9)
        if (id == 13
                || id == 14) {
            // Button 13 adds one and 14 subtracts one; floorMod wraps it, so 0 minus 1 becomes 9
            // and 9 plus 1 becomes 0.
            int p = blockEntity.prioridade[this.abaAtiva]
                    + (id == 13 ? 1 : -1);
            blockEntity.prioridade[this.abaAtiva] = Math.floorMod(p, 10);
            blockEntity.setChanged();
            return true;
        }
        if (id == 15) {
            // Cycles through as many modes as there are names, returning to 0 after the last.
            blockEntity.modoDistribuicao = (blockEntity.modoDistribuicao + 1)
                    % RoteadorMagicoBlockEntity.NOMES_MODO_DISTRIBUICAO.length;
            blockEntity.setChanged();
            return true;
        }

        // Avança para o próximo modo de filtro do canal atual
        if (id == 12) {
            // The sequence of filter modes comes from FiltroAstra.proximoModo; the result must fit
            // in 3 bits to survive the packed data slot.
            blockEntity.modoFiltro[this.abaAtiva] =
                    FiltroAstra.proximoModo(blockEntity.modoFiltro[this.abaAtiva]);
            blockEntity.setChanged();
            return true;
        }

        // Liga/desliga o canal atual
        if (id == 11) {
            blockEntity.canalAtivo[this.abaAtiva] = !blockEntity.canalAtivo[this.abaAtiva];
            blockEntity.setChanged();
            return true;
        }

        // Unknown ids report no change, so no block update is sent.
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(blockEntity, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY tells the caller that nothing more can move, which ends a shift-click
        // loop.
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stackNoSlot = slot.getItem();
        ItemStack stackOriginal = stackNoSlot.copy();

        // Dos Canais (Carga) para o Inventário do jogador
        if (index < INICIO_JOGADOR) {
            // Filter slots hold only one-item copies and are never shift-moved.
            if (index >= INICIO_FILTROS) return ItemStack.EMPTY; // Não faz SHIFT em filtros
            // Passing true fills the player range from its end, so the hotbar is tried before the
            // main inventory.
            if (!this.moveItemStackTo(stackNoSlot, INICIO_JOGADOR, FIM_JOGADOR, true)) return ItemStack.EMPTY;
            if (stackNoSlot.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
            // If the count did not shrink, nothing left the slot, so onTake is not fired.
            if (stackNoSlot.getCount() == stackOriginal.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stackNoSlot);
            return stackOriginal;
        }

        // Do Inventário, os itens são distribuídos pelos canais apenas no servidor
        if (player.level().isClientSide()) return ItemStack.EMPTY;

        // Player items go to the block entity's distribution only on the server; the slot keeps
        // its original stack until the remainder comes back.
        ItemStack nomeMuda = stackNoSlot.copy();
        ItemStack resto = blockEntity.distribuirEntrada(nomeMuda, false);
        // Calcula o que sobrou
        if (resto.getCount() == stackNoSlot.getCount()) return ItemStack.EMPTY;

        // The slot receives whatever distribuirEntrada did not place. Returning EMPTY in every
        // case keeps the shift-click to a single pass.
        slot.set(resto);
        return ItemStack.EMPTY;
    }

    // Clique em slot de filtro: grava uma cópia fantasma (1 item) do cursor ou limpa o filtro
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Any click type on a filter slot is handled here, and the cursor stack is never used up
        // or changed.
        if (slotId >= INICIO_FILTROS && slotId < INICIO_JOGADOR) {
            Slot slot = this.slots.get(slotId);
            ItemStack itemNoCursor = this.getCarried();
            if (!itemNoCursor.isEmpty()) {
                // Only one item of the cursor stack is stored, marking which item the filter
                // refers to.
                ItemStack fantasma = itemNoCursor.copy();
                fantasma.setCount(1);
                slot.set(fantasma);
            } else {
                slot.set(ItemStack.EMPTY);
            }
        } else {
            super.clicked(slotId, button, clickType, player);
        }
    }

    // Impede que o "PickAll" (duplo clique) arraste itens dos filtros
    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Double-click collecting must never pull from filter slots or from hidden tabs' cargo,
        // since those share screen positions with the visible ones.
        if (slot instanceof SlotFiltro) return false;

        // Impede o PickAll de arrastar itens de abas que não estão sendo visualizadas
        if (slot instanceof SlotDaAba && !slot.isActive()) return false;

        return super.canTakeItemForPickAll(stack, slot);
    }

    // --- CLASSES INTERNAS ---

    public static class SlotDaAba extends SlotItemHandler {
        /**
         * Channel index whose tab must be active for this slot to be shown and usable.
         */
        public final int abaDesteSlot;
        private final RoteadorMagicoMenu menu;
        public SlotDaAba(IItemHandler ih, int idx, int x, int y, int aba, RoteadorMagicoMenu m) {
            super(ih, idx, x, y);
            this.abaDesteSlot = aba;
            this.menu = m;
        }
        /**
         * Because it reads the menu's current tab, changing abaAtiva shows or hides all 144
         * channel slots at once.
         */
        @Override public boolean isActive() { return menu.abaAtiva == abaDesteSlot; }
    }

    public static class SlotFiltro extends SlotDaAba {
        public SlotFiltro(IItemHandler ih, int idx, int x, int y, int aba, RoteadorMagicoMenu m) {
            super(ih, idx, x, y, aba, m);
        }
        /**
         * Blocks normal pickup; filter contents change only through RoteadorMagicoMenu.clicked.
         */
        @Override public boolean mayPickup(Player playerIn) { return false; }
    }
}
