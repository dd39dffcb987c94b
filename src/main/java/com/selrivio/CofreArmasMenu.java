package com.selrivio;

import net.minecraft.core.BlockPos;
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

import org.jetbrains.annotations.Nullable;

/**
 * Container do Cofre Espiritual / Cofre de Almas.
 *
 * <p>6 linhas de 9 espaços do cofre ({@link CofreArmasBlockEntity#inventario}) seguidas do
 * inventário do jogador. O estado da rede chega via {@link #dados}.
 */
public class CofreArmasMenu extends AbstractContainerMenu {

    /** Linhas de espaços do cofre. */
    public static final int LINHAS = 6;

    /** y da primeira linha de espaços do cofre. */
    public static final int TOPO = 18;
    /** y da primeira linha do inventário do jogador; a barra rápida fica 58 abaixo. */
    public static final int INV_Y = 140;
    public final CofreArmasBlockEntity cofre;
    public final ContainerData dados;

    /** Construtor do cliente (lê o {@code BlockPos} do buffer). */
    public CofreArmasMenu(int id, Inventory jogador, RegistryFriendlyByteBuf dados) {
        // The position comes from the buffer the server wrote when opening.
        this(id, jogador, jogador.player.level().getBlockEntity(dados.readBlockPos()),
             new SimpleContainerData(CofreArmasBlockEntity.DADOS));
    }

    public CofreArmasMenu(int id, Inventory jogador, BlockEntity be, ContainerData dadosJuntos) {
        super(ModArsenal.COFRE_ARMAS_MENU.get(), id);
        // Fails with ClassCastException if the block entity at that position is not a weapons
        // vault.
        this.cofre = (CofreArmasBlockEntity) be;
        this.dados = dadosJuntos;
        for (int l = 0; l < LINHAS; l++)
            for (int c = 0; c < 9; c++)
                addSlot(new SlotItemHandler(cofre.inventario, c + l * 9, 8 + c * 18, TOPO + l * 18));
        for (int l = 0; l < 3; l++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(jogador, c + l * 9 + 9, 8 + c * 18, INV_Y + l * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(jogador, c, 8 + c * 18, INV_Y + 58));
        // Registers the values with the menu so the server's changes reach the client.
        addDataSlots(dadosJuntos);
        // Abrir o menu abre a porta do cofre; fechar (removed) a fecha.
        cofre.abriu(jogador.player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        cofre.fechou(player);
    }

    /** Há observador da rede (qualquer estado diferente de {@link CofreArmasBlockEntity#SEM_REDE}). */
    public boolean temRede() { return dados.get(0) != CofreArmasBlockEntity.SEM_REDE; }
    /** A rede é a do observador do dono mais perto ({@link CofreArmasBlockEntity#REDE_DO_DONO}). */
    public boolean redeDoDono() { return dados.get(0) == CofreArmasBlockEntity.REDE_DO_DONO; }
    /** Quantos espaços do cofre estão ocupados. */
    public int quantidade() { return dados.get(1); }

    /**
     * Posição do observador da rede, remontada dos {@link #dados}: x e z em duas partes de 16 bits,
     * y num short. Null sem rede.
     */
    @Nullable
    public BlockPos posRede() {
        if (!temRede()) return null;
        // The low half is masked because it arrives sign-extended as a short. The high half keeps
        // its sign, which rebuilds negative coordinates.
        int x = (dados.get(3) << 16) | (dados.get(2) & 0xFFFF);
        int z = (dados.get(6) << 16) | (dados.get(5) & 0xFFFF);
        // Casting to short restores the sign of y, which is sent as-is.
        return new BlockPos(x, (short) dados.get(4), z);
    }

    @Override public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(cofre, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack s = slot.getItem(), original = s.copy();
        int n = ArsenalLogica.SLOTS_COFRE;
        // From the vault, items go to the player slots, filling from the end.
        if (index < n) { if (!moveItemStackTo(s, n, n + 36, true)) return ItemStack.EMPTY; } // cofre → jogador
        else if (!moveItemStackTo(s, 0, n, false)) return ItemStack.EMPTY;                   // jogador → cofre
        // An emptied source slot is cleared; otherwise it is marked changed so the new count is
        // synced.
        if (s.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return original;
    }
}
