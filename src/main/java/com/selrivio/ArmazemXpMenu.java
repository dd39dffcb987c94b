package com.selrivio;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu do armazém de XP: sem slots da máquina; a tela deposita ou retira uma quantia
 * digitada pelo XpPacket, e cada operação custa aguix, como o depósito agachado.
 */
public class ArmazemXpMenu extends AbstractContainerMenu {
    /** Aguix gasto por operação, o mesmo do depósito agachado no bloco. */
    public static final int CUSTO_AGUIX = 10;
    public static final int RETIRAR = 1, DEPOSITAR = 2;

    public final ArmazemXpBlockEntity blockEntity;
    public final ContainerData data;

    // Construtor do Cliente
    public ArmazemXpMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        this(id, playerInv, (ArmazemXpBlockEntity) playerInv.player.level().getBlockEntity(extraData.readBlockPos()),
                new SimpleContainerData(2));
    }

    public ArmazemXpMenu(int id, Inventory playerInv, ArmazemXpBlockEntity entity, ContainerData data) {
        super(ModMenuTypes.ARMAZEM_XP_MENU.get(), id);
        this.blockEntity = entity;
        this.data = data;

        // Inventário do jogador
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 9; ++j) {
                this.addSlot(new Slot(playerInv, j + i * 9 + 9, 8 + j * 18, 84 + i * 18));
            }
        }
        for (int k = 0; k < 9; ++k) {
            this.addSlot(new Slot(playerInv, k, 8 + k * 18, 142));
        }

        // 0 XP guardado, 1 aguix; cada um vai em duas metades de 16 bits, pois o valor de um
        // data slot viaja como short. Exemplo: 70000 vai como 4464 e 1 (65536 + 4464).
        for (int i = 0; i < data.getCount(); i++) {
            final int indice = i;
            this.addDataSlot(new DataSlot() {
                @Override public int get() { return data.get(indice) & 0xFFFF; }
                @Override public void set(int v) { data.set(indice, (data.get(indice) & 0xFFFF0000) | (v & 0xFFFF)); }
            });
            this.addDataSlot(new DataSlot() {
                @Override public int get() { return data.get(indice) >>> 16; }
                @Override public void set(int v) { data.set(indice, (data.get(indice) & 0xFFFF) | (v << 16)); }
            });
        }
    }

    /**
     * Move XP entre o jogador e o armazém: tipo 2 deposita, 1 retira. A quantia é limitada pelo que
     * o jogador tem, pelo espaço livre e pelo que o armazém guarda; nada movido, nada é cobrado.
     */
    public void processarXpNoServidor(ServerPlayer jogador, int tipo, int quantia) {
        if (quantia <= 0 || !stillValid(jogador)) return;
        ArmazemXpBlockEntity be = blockEntity;
        if (be.aguixArmazenado < CUSTO_AGUIX) {
            jogador.displayClientMessage(Component.translatable("selrivio.armazem_xp.armazem_sem_energia_aguix"), true);
            return;
        }
        int doJogador = ArmazemXpBlockEntity.getTotalXp(jogador);
        int mover;
        if (tipo == DEPOSITAR) {
            mover = Math.min(quantia, Math.min(doJogador, be.MAX_XP - be.xpArmazenado));
            if (mover <= 0) return;
            be.xpArmazenado += mover;
            ArmazemXpBlockEntity.setTotalXp(jogador, doJogador - mover);
        } else if (tipo == RETIRAR) {
            // Capped so the player's total cannot overflow an int.
            mover = Math.min(quantia, Math.min(be.xpArmazenado, Integer.MAX_VALUE - doJogador));
            if (mover <= 0) return;
            be.xpArmazenado -= mover;
            ArmazemXpBlockEntity.setTotalXp(jogador, doJogador + mover);
        } else {
            return;
        }
        be.aguixArmazenado -= CUSTO_AGUIX;
        be.setChanged();
        jogador.level().playSound(null, be.getBlockPos(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 1.0F, 1.0F);
        jogador.displayClientMessage(Component.translatable(tipo == DEPOSITAR
                ? "selrivio.armazem_xp.depositado_xp_no_armazem_s" : "selrivio.armazem_xp.retirado_xp_do_armazem_s",
                be.xpArmazenado), true);
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuUtil.pertoDoBloco(blockEntity, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Só há slots do jogador; nada para onde mover.
        return ItemStack.EMPTY;
    }
}
