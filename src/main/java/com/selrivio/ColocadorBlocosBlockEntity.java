/*
 * Runs a block placer. On the server, every tickDelay ticks, trabalhar takes one block item from
 * the single slot, places it on the side the block faces, charges CUSTO_FOGUX and stores the
 * outcome as an ST_* code. A successful placement fires EVENTO_COLOCOU so clients record the time
 * for a push animation. Inventory changes send a block update, and the update tag reuses
 * saveAdditional, so clients receive FOGUX, delay, inventory and owner; status and the tick
 * counter are neither saved nor part of that tag.
 */
package com.selrivio;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.DirectionalPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColocadorBlocosBlockEntity extends BlockEntity implements MenuProvider, EnergiaVisual.Energizavel {

    /**
     * Feeds EnergiaVisual with the stored FOGUX; this machine holds no AGUIX, so aguixVisual
     * always returns 0.
     */
    @Override
    public int foguxVisual() { return this.foguxArmazenado; }

    @Override
    public int aguixVisual() { return 0; }
    public int foguxArmazenado = 0;
    public final int MAX_FOGUX = 8000;
    public static final int CUSTO_FOGUX = 100;
    /**
     * Ticks between work attempts: 20 by default, and also after loading a stored 0.
     */
    public int tickDelay = 20;
    /**
     * This counter is not saved, so a reload restarts the countdown from zero.
     */
    private int tickCounter = 0;
    /** Último resultado do trabalho (ver ST_*). Sincronizado e usado pela tela. */
    public static final int ST_PARADO = 0, ST_TRABALHANDO = 1, ST_SEM_BLOCOS = 2,
            ST_SEM_FOGUX = 3, ST_FRENTE_OCUPADA = 4, ST_PROTEGIDO = 5, ST_NAO_COLOCA = 6;
    /**
     * Only tick writes this, on the server. It is not saved, so it reads ST_PARADO after a load
     * until the next attempt; the screen receives it through the menu's data slot.
     */
    public int status = ST_PARADO;
    /** Jogador que colocou a máquina — o bloco só é colocado onde ele pode construir. */
    @Nullable
    public UUID dono;

    // --- Empurrão ao colocar (animação no cliente). ---
    public long tempoEmpurrao = -100L;
    public static final int EVENTO_COLOCOU = 1;

    @Override
    public boolean triggerEvent(int id, int param) {
        // Returns true for this id on both sides, but only the client stores the time; any other
        // id falls through to the default handling.
        if (id == EVENTO_COLOCOU) {
            if (this.level != null && this.level.isClientSide) {
                this.tempoEmpurrao = this.level.getGameTime();
            }
            return true;
        }
        return super.triggerEvent(id, param);
    }

    /**
     * A single slot that accepts only BlockItems. Each change marks the entity dirty and, on the
     * server, sends a block update with flag 2 (notify clients) so clients get the new update tag.
     */
    public final ItemStackHandler inventario = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            }
        }
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return stack.getItem() instanceof BlockItem;
        }
    };

    public ColocadorBlocosBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COLOCADOR_BE.get(), pos, state);
    }

    // ================= MOTOR =================
    public static void tick(Level level, BlockPos pos, BlockState state, ColocadorBlocosBlockEntity entity) {
        if (level.isClientSide()) return;

        EnergiaVisual.tick(entity);
        entity.tickCounter++;
        // With tickDelay 20, the counter runs 1 to 20 and trabalhar fires on every 20th server
        // tick, while EnergiaVisual.tick runs on every tick.
        if (entity.tickCounter >= entity.tickDelay) {
            entity.tickCounter = 0;
            entity.status = entity.trabalhar(level, pos, state);
        }
    }

    /** Tenta colocar um bloco na frente. Devolve o status do resultado. */
    private int trabalhar(Level level, BlockPos pos, BlockState state) {
        ItemStack stackParaColocar = inventario.getStackInSlot(0);
        // The checks run in this order and the first failure is the reported status; for example,
        // an occupied front reports ST_FRENTE_OCUPADA even when FOGUX is short.
        if (stackParaColocar.isEmpty() || !(stackParaColocar.getItem() instanceof BlockItem blockItem)) return ST_SEM_BLOCOS;

        Direction direcao = state.getValue(ColocadorBlocosBlock.FACING);
        BlockPos alvo = pos.relative(direcao);

        // A frente precisa estar vazia/substituível.
        if (!level.getBlockState(alvo).canBeReplaced()) return ST_FRENTE_OCUPADA;
        if (foguxArmazenado < CUSTO_FOGUX) return ST_SEM_FOGUX;

        // The claim check asks DonoMaquina whether the player that jogadorFalso returns for dono
        // may place at alvo; dono can be null.
        if (level instanceof ServerLevel serverLevel) {
            // Territórios/claims: só coloca onde o dono pode construir.
            if (!DonoMaquina.podeColocar(serverLevel, alvo, state, DonoMaquina.jogadorFalso(serverLevel, dono)))
                return ST_PROTEGIDO;

            // place() works on a one-item copy, so a failed placement leaves the real stack
            // untouched.
            ItemStack umItem = stackParaColocar.copyWithCount(1);
            var resultado = blockItem.place(new DirectionalPlaceContext(
                    level, alvo, direcao, umItem, direcao.getOpposite()));
            // A refused placement charges no FOGUX and removes no item.
            if (!resultado.consumesAction()) return ST_NAO_COLOCA;

            // FOGUX is charged only after a successful placement; a full 8000 covers 80 placements
            // at 100 each.
            foguxArmazenado -= CUSTO_FOGUX;
            // The item is removed through the handler, which also triggers onContentsChanged and
            // its client update.
            inventario.extractItem(0, 1, false);
            setChanged();
            level.blockEvent(pos, state.getBlock(), EVENTO_COLOCOU, 0); // anima no cliente
            return ST_TRABALHANDO;
        }
        // Reached only when level is not a ServerLevel.
        return ST_PARADO; // fora do servidor
    }

    // ================= SALVAMENTO =================
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // These keys must match the ones loadAdditional reads.
        tag.putInt("fogux", this.foguxArmazenado);
        tag.putInt("tickDelay", this.tickDelay);
        tag.put("inventario", this.inventario.serializeNBT(registries));
        com.selrivio.DonoMaquina.salvar(tag, dono);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.foguxArmazenado = tag.getInt("fogux");
        this.tickDelay = tag.getInt("tickDelay");
        // getInt returns 0 for a missing key, so an absent or zero delay falls back to 20.
        if (this.tickDelay == 0) this.tickDelay = 20;
        this.inventario.deserializeNBT(registries, tag.getCompound("inventario"));
        this.dono = com.selrivio.DonoMaquina.ler(tag);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Reuses saveAdditional, so the client receives the same fields the save holds.
        saveAdditional(tag, registries);
        return tag;
    }

    // ================= TELA =================
    @Override
    public Component getDisplayName() { return Component.translatable("selrivio.colocador_blocos.colocador_de_blocos"); }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // This is the server-side menu; the client builds its copy through ColocadorBlocosMenu's
        // buffer constructor.
        return new ColocadorBlocosMenu(containerId, playerInventory, this);
    }
}
