/*
 * Server-side collector that, on a fixed tick interval, spends stored fogux to pull dropped items
 * and experience orbs from a box around the block. The static tick counts ticks, and when the
 * interval is reached with enough fogux it calls coletarItens, which sends each filtered item
 * through inserirComLimite into the unlocked part of the 54-slot inventory and adds orb XP to a
 * counter. Fogux is charged only when that pass removed or shrank at least one entity. Inventory,
 * filter, settings, fogux, upgrade level and XP are written to NBT and read back, and the block
 * opens a ColetorMagicoMenu bound to this instance.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class ColetorMagicoBlockEntity extends BlockEntity implements MenuProvider, EnergiaVisual.Energizavel {
    @Override
    public int foguxVisual() {
        // The visual energy reading reports stored fogux directly; aguix is always reported as
        // zero.
        return foguxArmazenado;
    }

    @Override
    public int aguixVisual() {
        return 0;
    }

    /**
     * Ticks between collection attempts; the default 20 means one attempt every 20 ticks.
     */
    public int tickDelay = 20;
    /**
     * The 1x1x1 block box is grown by this on every side, so radius 2 scans a 5x5x5 box.
     */
    public int areaRadius = 2;
    public boolean isWhitelist = true;
    public int modoFiltro = 0;

    /**
     * Not saved, so the countdown restarts from zero after a load.
     */
    private int tickCounter = 0;
    public int nivelMelhoria = 0;
    public int foguxArmazenado = 0;
    public int xpArmazenado = 0;
    public final int MAX_FOGUX = 8000;
    public final int CUSTO_POR_COLETA = 16;

    /**
     * Collection only fills the first 27 + 9 * nivelMelhoria slots.
     */
    public final ItemStackHandler itemHandler = new ItemStackHandler(54) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public final ItemStackHandler filterHandler = new ItemStackHandler(9) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public ColetorMagicoBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COLETOR_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ColetorMagicoBlockEntity entity) {
        // Collection, orb removal and fogux accounting happen only on the server.
        if (level.isClientSide()) return;

        EnergiaVisual.tick(entity);

        entity.tickCounter++;

        if (entity.tickCounter >= entity.tickDelay) {
            entity.tickCounter = 0;

            // Below 16 fogux the counter still resets and the cycle is skipped.
            if (entity.foguxArmazenado >= entity.CUSTO_POR_COLETA) {
                boolean sugouAlgo = entity.coletarItens(level, pos);

                if (sugouAlgo) {
                    // The cost is charged once per cycle, however many entities were absorbed.
                    entity.foguxArmazenado -= entity.CUSTO_POR_COLETA;
                    entity.setChanged();
                }
            }
        }
    }

    private boolean coletarItens(Level level, BlockPos pos) {
        AABB area = new AABB(pos).inflate(areaRadius);
        boolean operacaoBemSucedida = false;

        List<ItemEntity> itensNoChao = level.getEntitiesOfClass(ItemEntity.class, area);

        // Example: nivelMelhoria 1 unlocks 27 + 9 = 36 slots.
        int slotsDesbloqueados = 27 + (nivelMelhoria * 9);

        for (ItemEntity itemEntity : itensNoChao) {
            ItemStack stackNoChao = itemEntity.getItem();
            // Insertion works on a copy, so this count is still the pre-insert size and can reveal
            // a partial insert.
            int quantOriginal = stackNoChao.getCount();

            if (passaNoFiltro(stackNoChao)) {
                ItemStack resto = inserirComLimite(itemHandler, stackNoChao, slotsDesbloqueados);

                if (resto.isEmpty()) {
                    // All of it fit: the entity is removed; if only part fit it keeps the
                    // remainder, and if nothing fit it is left as is and does not count as
                    // success.
                    itemEntity.discard();
                    operacaoBemSucedida = true;
                } else if (resto.getCount() < quantOriginal) {
                    itemEntity.setItem(resto);
                    operacaoBemSucedida = true;
                }
            }
        }


        List<ExperienceOrb> orbs = level.getEntitiesOfClass(ExperienceOrb.class, area);
        for (ExperienceOrb orb : orbs) {
            if (orb.isAlive()) {
                // Orbs skip the item filter and any capacity check; all of their XP is added.
                // Merged orbs keep their count only in the saved data, so it is read back from there.
                int quantOrbs = Math.max(1, orb.saveWithoutId(new CompoundTag()).getInt("Count"));
                xpArmazenado += orb.getValue() * quantOrbs;
                orb.discard();
                operacaoBemSucedida = true;
                setChanged();
            }
        }

        return operacaoBemSucedida;
    }

    private ItemStack inserirComLimite(ItemStackHandler handler, ItemStack stack, int limiteSlots) {
        // Copying keeps the ground entity's stack unchanged until the caller applies the result.
        ItemStack restante = stack.copy();
        for (int i = 0; i < limiteSlots; i++) {
            if (restante.isEmpty()) break;
            // Slots are tried in order and each insert returns what did not fit, which is passed
            // to the next slot.
            restante = handler.insertItem(i, restante, false);
        }
        return restante;
    }

    private boolean passaNoFiltro(ItemStack stackNoChao) {
        return FiltroAstra.passa(filterHandler, stackNoChao, modoFiltro, isWhitelist);
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // These keys must match the ones read in loadAdditional.
        tag.put("inventario", itemHandler.serializeNBT(registries));
        tag.put("filtro", filterHandler.serializeNBT(registries));
        tag.putInt("tickDelay", tickDelay);
        tag.putInt("areaRadius", areaRadius);
        tag.putBoolean("isWhitelist", isWhitelist);
        tag.putInt("modoFiltro", modoFiltro);
        tag.putInt("fogux", foguxArmazenado);
        tag.putInt("nivelMelhoria", nivelMelhoria);
        tag.putInt("xpArmazenado", xpArmazenado);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        itemHandler.deserializeNBT(registries, tag.getCompound("inventario"));
        filterHandler.deserializeNBT(registries, tag.getCompound("filtro"));
        this.tickDelay = tag.getInt("tickDelay");
        this.areaRadius = tag.getInt("areaRadius");
        this.isWhitelist = tag.getBoolean("isWhitelist");
        this.modoFiltro = tag.getInt("modoFiltro");
        this.foguxArmazenado = tag.getInt("fogux");
        this.nivelMelhoria = tag.getInt("nivelMelhoria");
        // Without this key the field keeps its current value.
        if (tag.contains("xpArmazenado")) {
            this.xpArmazenado = tag.getInt("xpArmazenado");
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("selrivio.coletor_magico.coletor_magico");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        return new ColetorMagicoMenu(id, playerInv, this);
    }
}
