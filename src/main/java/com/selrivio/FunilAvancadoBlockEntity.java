/*
 * Multi-target variant of the astral funnel, with an item filter and a menu. On each server tick
 * it treats the block entity above as the source and sends up to 500 XP to each loaded XP target
 * in list order until the source runs dry. It then moves at most one slot's worth of items, up to
 * 64, to each item target, taking only items that FiltroAstra accepts for the nine-slot filter,
 * the mode and the whitelist flag. Filter settings are edited through FunilAvancadoMenu, which
 * createMenu builds on this entity, and the filter, both flags and both target lists are written
 * to NBT.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class FunilAvancadoBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Order matters: XP goes to earlier entries first, and each entry gets its own item pass per
     * tick, so a position listed twice is served twice.
     */
    public final List<BlockPos> destinosItens = new ArrayList<>();
    public final List<BlockPos> destinosXp = new ArrayList<>();

    private int tickCounter = 0;
    private long lastShiftClickTime = 0;
    private int linhaTicks = 0;

    /**
     * A new entity starts as a whitelist, but loadAdditional overwrites this with the saved value,
     * and getBoolean gives false when the key is absent.
     */
    public boolean isWhitelist = true;

    /**
     * Passed unchanged to FiltroAstra.passa and advanced by FiltroAstra.proximoModo from the menu;
     * its meaning is defined there.
     */
    public int modoFiltro = 0;

    /**
     * Marking the entity dirty on every slot change is what gets filter edits saved.
     */
    public final ItemStackHandler filtroInventario = new ItemStackHandler(9) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public FunilAvancadoBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FUNIL_AVANCADO_BE.get(), pos, state);
    }

    public long getLastShiftClickTime() { return lastShiftClickTime; }
    public void setLastShiftClickTime(long time) { this.lastShiftClickTime = time; }
    public void setMostrarLinha(int ticks) { this.linhaTicks = ticks; }

    public static void tick(Level level, BlockPos pos, BlockState state, FunilAvancadoBlockEntity entity) {
        if (level.isClientSide()) return;

        if (entity.linhaTicks > 0 && level instanceof ServerLevel serverLevel) {
            entity.linhaTicks--;
            // Same countdown as the astral funnel, but every target in both lists gets a line on
            // each fifth tick.
            if (entity.linhaTicks % 5 == 0) {
                for (BlockPos p : entity.destinosItens) desenharLaser(serverLevel, pos, p, false);
                for (BlockPos p : entity.destinosXp) desenharLaser(serverLevel, pos, p, true);
            }
        }

        entity.tickCounter++;
        // Always true after the increment, so transfers run every tick.
        if (entity.tickCounter >= 1) {
            entity.tickCounter = 0;
            boolean moveuItem = entity.transferirItensEXp(level, pos);

            if (moveuItem && level instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.END_ROD,
                        pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                        1, 0.1, 0.1, 0.1, 0.02);
            }
        }
    }

    private static void desenharLaser(ServerLevel level, BlockPos origem, BlockPos dest, boolean isXp) {
        double startX = origem.getX() + 0.5;
        double startY = origem.getY() + 0.5;
        double startZ = origem.getZ() + 0.5;
        double endX = dest.getX() + 0.5;
        double endY = dest.getY() + 0.5;
        double endZ = dest.getZ() + 0.5;

        double dist = Math.sqrt(Math.pow(endX - startX, 2) + Math.pow(endY - startY, 2) + Math.pow(endZ - startZ, 2));
        // Four particles per block of distance, including both ends.
        int steps = (int)(dist * 4);

        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            if (isXp) {
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, startX + (endX - startX) * t, startY + (endY - startY) * t, startZ + (endZ - startZ) * t, 1, 0, 0, 0, 0);
            } else {
                level.sendParticles(ParticleTypes.WITCH, startX + (endX - startX) * t, startY + (endY - startY) * t, startZ + (endZ - startZ) * t, 1, 0, 0, 0, 0);
            }
        }
    }

    private boolean passaNoFiltro(ItemStack stack) {
        // Only decides whether a stack is eligible; the filter items themselves are never moved or
        // used up.
        return FiltroAstra.passa(filtroInventario, stack, modoFiltro, isWhitelist);
    }

    private boolean transferirItensEXp(Level level, BlockPos pos) {
        BlockEntity origemBE = level.getBlockEntity(pos.above());
        if (origemBE == null) return false;
        boolean moveuAlgo = false;

        // --- TRANSFERÊNCIA DE XP ---
        int xpDisponivel = 0;
        // XP is read once into a local budget, which is then shared out across all XP targets in
        // this tick.
        if (origemBE instanceof ColetorMagicoBlockEntity coletor) xpDisponivel = coletor.xpArmazenado;
        else if (origemBE instanceof ArmazemXpBlockEntity armazemOrigem) xpDisponivel = armazemOrigem.xpArmazenado;

        if (xpDisponivel > 0) {
            for (BlockPos destXpPos : destinosXp) {
                // Stops as soon as the budget is spent, so later targets get nothing that tick.
                if (xpDisponivel <= 0) break;
                if (!level.isLoaded(destXpPos)) continue;

                BlockEntity destinoXpBE = level.getBlockEntity(destXpPos);
                // Each target is capped at 500 on its own: with 1200 available and three storages
                // with room, they get 500, 500 and 200.
                int xpMover = Math.min(xpDisponivel, 500);
                boolean transferiu = false;

                if (destinoXpBE instanceof ArmazemXpBlockEntity armazemDest) {
                    int espacoLivre = 2000000000 - armazemDest.xpArmazenado;
                    xpMover = Math.min(xpMover, espacoLivre);
                    if (xpMover > 0) {
                        armazemDest.xpArmazenado += xpMover;
                        armazemDest.setChanged();
                        transferiu = true;
                    }
                } else if (destinoXpBE instanceof ForjaAlquimicaBlockEntity forjaDest) {
                    int espacoLivre = 600 - forjaDest.xpArmazenado;
                    xpMover = Math.min(xpMover, espacoLivre);
                    if (xpMover > 0) {
                        forjaDest.xpArmazenado += xpMover;
                        forjaDest.setChanged();
                        transferiu = true;
                    }
                }

                if (transferiu) {
                    xpDisponivel -= xpMover; // Subtrai pro loop poder mandar pro próximo destino se sobrar
                    if (origemBE instanceof ColetorMagicoBlockEntity coletor) coletor.xpArmazenado -= xpMover;
                    else if (origemBE instanceof ArmazemXpBlockEntity armazemOrigem) armazemOrigem.xpArmazenado -= xpMover;

                    origemBE.setChanged();
                    moveuAlgo = true;
                }
            }
        }

        // --- TRANSFERÊNCIA DE ITENS ---
        IItemHandler origemHandler = ModCapabilities.itens(origemBE, Direction.DOWN);
        if (origemHandler != null) {
            for (BlockPos destItemPos : destinosItens) {
                if (!level.isLoaded(destItemPos)) continue;
                BlockEntity destinoItensBE = level.getBlockEntity(destItemPos);
                // A missing block entity or item handler skips only that target, not the ones
                // after it.
                if (destinoItensBE == null) continue;

                IItemHandler destinoHandler = ModCapabilities.itens(destinoItensBE, Direction.UP);
                if (destinoHandler == null) continue;

                for (int i = 0; i < origemHandler.getSlots(); i++) {
                    ItemStack stackNaOrigem = origemHandler.extractItem(i, 64, true);
                    // A slot whose items fail the filter is skipped, and the search goes on to the
                    // next slot for this target.
                    if (!stackNaOrigem.isEmpty() && passaNoFiltro(stackNaOrigem)) {
                        ItemStack resto = ItemHandlerHelper.insertItemStacked(destinoHandler, stackNaOrigem, true);
                        int quantidadeMovida = stackNaOrigem.getCount() - resto.getCount();

                        if (quantidadeMovida > 0) {
                            ItemStack extraidoReal = origemHandler.extractItem(i, quantidadeMovida, false);
                            ItemStack naoEntrou = ItemHandlerHelper.insertItemStacked(destinoHandler, extraidoReal, false);
                            // Segurança anti-perda — mesmo helper do Funil Astral.
                            FunilAstralBlockEntity.devolverResto(level, pos, origemHandler, i, naoEntrou);
                            if (naoEntrou.getCount() < extraidoReal.getCount()) moveuAlgo = true;
                            break; // Um slot por destino; segue para o próximo destino
                        }
                    }
                }
            }
        }
        return moveuAlgo;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("isWhitelist", isWhitelist);
        tag.putInt("modoFiltro", modoFiltro);
        // The filter inventory is stored as its own compound under "filtro".
        tag.put("filtro", filtroInventario.serializeNBT(registries));

        ListTag itensTag = new ListTag();
        for (BlockPos p : destinosItens) itensTag.add(NbtPos.escrever(p));
        tag.put("DestinosItens", itensTag);

        ListTag xpTag = new ListTag();
        for (BlockPos p : destinosXp) xpTag.add(NbtPos.escrever(p));
        tag.put("DestinosXp", xpTag);

        // Both lists are always written, even when empty.
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        isWhitelist = tag.getBoolean("isWhitelist");
        modoFiltro = tag.getInt("modoFiltro");
        if (tag.contains("filtro")) filtroInventario.deserializeNBT(registries, tag.getCompound("filtro"));

        // Cleared first so that loading into an existing entity replaces the targets instead of
        // adding to them.
        destinosItens.clear();
        destinosXp.clear();
        if (tag.contains("DestinosItens")) {
            // The 10 is the NBT compound tag type, matching what NbtPos.escrever puts into the
            // lists.
            ListTag list = tag.getList("DestinosItens", 10);
            for(int i = 0; i < list.size(); i++) destinosItens.add(NbtPos.ler(list.getCompound(i)));
        }
        if (tag.contains("DestinosXp")) {
            ListTag list = tag.getList("DestinosXp", 10);
            for(int i = 0; i < list.size(); i++) destinosXp.add(NbtPos.ler(list.getCompound(i)));
        }
    }

    @Override
    public Component getDisplayName() { return Component.translatable("selrivio.funil_avancado.filtro_avancado"); }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        // The menu works directly on this entity, so filter slots and button changes affect it
        // live.
        return new FunilAvancadoMenu(id, playerInv, this);
    }
}
