package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu da Interface Arcana: o inventário do jogador e um ContainerData de dois
 * valores da máquina (o segundo é o bitmask das opções).
 */
public class InterfaceArcanaMenu extends AbstractContainerMenu {
    public static final int INV_X = 8;
    public static final int INV_Y = 172;

    public final InterfaceArcanaBlockEntity blockEntity;
    private final ContainerData dados;

    /** Botão que troca o coração da máquina. */
    public static final int BOTAO_CORACAO = 0;

    public InterfaceArcanaMenu(int id, Inventory inv, RegistryFriendlyByteBuf extra) {
        // The client reads the position the server wrote when opening the menu, and uses two blank
        // data slots that the server fills in.
        this(id, inv, inv.player.level().getBlockEntity(extra.readBlockPos()),
                new SimpleContainerData(2));
    }

    public InterfaceArcanaMenu(int id, Inventory inv, BlockEntity be, ContainerData dados) {
        super(ModMenuTypes.INTERFACE_ARCANA_MENU.get(), id);
        // Casts without checking, so the position must hold an InterfaceArcanaBlockEntity.
        this.blockEntity = (InterfaceArcanaBlockEntity) be;
        this.dados = dados;
        addDataSlots(dados);
        // Só no servidor: avisa que o jogador abriu a interface.
        if (inv.player instanceof ServerPlayer sp) AprenderReceitasPacket.abriuInterface(sp);

        // inventário do jogador + hotbar
        for (int linha = 0; linha < 3; linha++)
            for (int coluna = 0; coluna < 9; coluna++)
                addSlot(new Slot(inv, coluna + linha * 9 + 9, INV_X + coluna * 18, INV_Y + linha * 18));
        // Slots 0-26 hold the main inventory (inventory indices 9-35), and slots 27-35 hold the
        // hotbar 58 pixels below the first row.
        for (int coluna = 0; coluna < 9; coluna++)
            addSlot(new Slot(inv, coluna, INV_X + coluna * 18, INV_Y + 58));
    }

    /** O primeiro valor sincronizado da máquina. */
    public int fogux() {
        return dados.get(0);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // BOTAO_CORACAO is the only button; other ids are rejected.
        if (id != BOTAO_CORACAO) return false;
        ItemStack mao = getCarried();
        if (mao.isEmpty()) {
            // Vazio na mão: o coração vai para o cursor.
            if (blockEntity.coracao.isEmpty()) return false;
            setCarried(blockEntity.trocarCoracao(ItemStack.EMPTY));
            return true;
        }
        // Matéria na mão: troca um por um.
        if (!(mao.getItem() instanceof MateriaObraItem)) return false;
        ItemStack antigo = blockEntity.trocarCoracao(mao.copyWithCount(1));
        // Shrinks the held stack without checking for creative mode, unlike the swap done with the
        // block.
        mao.shrink(1);
        // When the last unit is used, the old heart goes to the cursor; otherwise it goes to the
        // inventory or is dropped.
        if (mao.isEmpty()) setCarried(antigo);
        else if (!antigo.isEmpty() && !player.getInventory().add(antigo)) player.drop(antigo, false);
        InterfaceArcanaBlock.efeitoDoGrau(player.level(), blockEntity.getBlockPos(), blockEntity.grau());
        return true;
    }

    /** A opção {@code bit} está ligada? */
    public boolean opcao(int bit) {
        // Tests bit "bit" of the second synced value, e.g. bit 2 tests the value 4.
        return (dados.get(1) & (1 << bit)) != 0;
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(blockEntity, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack pilha = slot.getItem();
        ItemStack original = pilha.copy();
        // There are no machine slots, so a shift-click only moves items between the main inventory
        // (0-26) and the hotbar (27-35).
        if (index < 27) {
            if (!moveItemStackTo(pilha, 27, 36, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(pilha, 0, 27, false)) {
            return ItemStack.EMPTY;
        }
        if (pilha.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }
}
