/*
 * Container for the redstone transmitter that holds no item slots and only syncs seven integers
 * and turns button clicks into changes on the block entity. The client constructor reads the block
 * position from the extra buffer, looks up the block entity, and creates an empty seven-entry data
 * array. The other constructor receives the data directly. addDataSlots links the array to the
 * synced slots, so the accessors below return current values. clickMenuButton maps each numeric
 * button id to one mutator call on the block entity.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Container do Transmissor de Redstone: nenhum slot; só dados sincronizados
 * e a troca de regras por botões.
 */
public class TransmissorRedstoneMenu extends AbstractContainerMenu {

    /**
     * Block entity whose mutators clickMenuButton calls, and whose position stillValid checks the
     * player against.
     */
    public final TransmissorRedstoneBlockEntity blockEntity;
    private final ContainerData dados;

    // Índices de clickMenuButton.
    public static final int MODO_0 = 0;                 // 0..3: escolhe o modo
    public static final int FORCA_MENOS = 10, FORCA_MAIS = 11;
    /**
     * The screen shows pulse and interval as ticks divided by 20, so the step of 2 below is 0.1 s
     * and the step of 20 is 1.0 s.
     */
    public static final int PULSO_MENOS = 12, PULSO_MAIS = 13;
    public static final int PULSO_MENOS_10 = 14, PULSO_MAIS_10 = 15;
    public static final int INTERVALO_MENOS = 16, INTERVALO_MAIS = 17;
    public static final int INTERVALO_MENOS_10 = 18, INTERVALO_MAIS_10 = 19;
    public static final int ACAO = 20;                  // apertar / ligar / pausar

    public TransmissorRedstoneMenu(int id, Inventory inv, RegistryFriendlyByteBuf extra) {
        // The size 7 must match the indices 0..6 read by the accessors, or the synced values would
        // land in the wrong fields.
        this(id, inv, inv.player.level().getBlockEntity(extra.readBlockPos()), new SimpleContainerData(7));
    }

    public TransmissorRedstoneMenu(int id, Inventory inv, BlockEntity be, ContainerData dados) {
        super(ModMenuTypes.TRANSMISSOR_REDSTONE_MENU.get(), id);
        this.blockEntity = (TransmissorRedstoneBlockEntity) be;
        this.dados = dados;
        addDataSlots(dados);
    }

    /** Campos lidos pela tela (0=modo, 1=força, 2=pulso, 3=intervalo, 4=sinal, 5=flags, 6=receptores). */
    public int modo() { return dados.get(0); }
    public int forca() { return dados.get(1); }
    public int pulso() { return dados.get(2); }
    public int intervalo() { return dados.get(3); }
    public int sinal() { return dados.get(4); }
    /**
     * Index 5 packs two flags, bit 1 for the lever and bit 2 for the timer, so a value of 3 means
     * both are on.
     */
    public boolean alavancaLigada() { return (dados.get(5) & 1) != 0; }
    public boolean timerLigado() { return (dados.get(5) & 2) != 0; }
    public int receptores() { return dados.get(6); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        TransmissorRedstoneBlockEntity be = blockEntity;
        // Ids 0 to 3 select the mode directly; for example, id 2 calls mudarModo(2).
        if (id >= MODO_0 && id <= MODO_0 + 3) {
            be.mudarModo(id - MODO_0);
        } else switch (id) {
            case FORCA_MENOS -> be.mudarForca(-1);
            case FORCA_MAIS -> be.mudarForca(1);
            case PULSO_MENOS -> be.mudarPulso(-2);
            case PULSO_MAIS -> be.mudarPulso(2);
            case PULSO_MENOS_10 -> be.mudarPulso(-20);
            case PULSO_MAIS_10 -> be.mudarPulso(20);
            case INTERVALO_MENOS -> be.mudarIntervalo(-2);
            case INTERVALO_MAIS -> be.mudarIntervalo(2);
            case INTERVALO_MENOS_10 -> be.mudarIntervalo(-20);
            case INTERVALO_MAIS_10 -> be.mudarIntervalo(20);
            case ACAO -> be.acao();
            // An unknown id changes nothing and returns false.
            default -> { return false; }
        }
        // Reached only after a known id ran its mutator, so the click counts as handled.
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(blockEntity, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots, shift-clicking has nothing to move.
        return ItemStack.EMPTY;
    }
}
