/*
 * Hopper-like block entity that, on each server tick, pulls experience and items from the block
 * entity directly above it and pushes them to two separately stored target positions, one for XP
 * and one for items. The tick method first draws particle lines toward the targets while a
 * countdown set by setMostrarLinha runs. It then calls transferirItensEXp, which handles XP before
 * items and reports whether anything moved, so tick can emit a small portal puff. Both targets are
 * saved and loaded through NbtPos, and the static devolverResto is also used by
 * FunilAvancadoBlockEntity to put back items that a real insertion did not accept.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class FunilAstralBlockEntity extends BlockEntity {

    /**
     * Item target; while null, the item half of transferirItensEXp is skipped entirely.
     */
    private BlockPos destinoItens = null;
    /**
     * XP target; while null, no XP moves even if the source holds some.
     */
    private BlockPos destinoXp = null;
    private int tickCounter = 0;
    /**
     * Kept only in memory: saveAdditional does not write it, so it starts at 0 again after a
     * reload.
     */
    private long lastShiftClickTime = 0;
    /**
     * Countdown in ticks for showing the target lines; it is not saved either.
     */
    private int linhaTicks = 0;

    public FunilAstralBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FUNIL_ASTRAL_BE.get(), pos, state);
    }

    public BlockPos getDestinoItens() { return destinoItens; }
    public void setDestinoItens(BlockPos pos) { this.destinoItens = pos; setChanged(); }
    public BlockPos getDestinoXp() { return destinoXp; }
    public void setDestinoXp(BlockPos pos) { this.destinoXp = pos; setChanged(); }
    public long getLastShiftClickTime() { return lastShiftClickTime; }
    public void setLastShiftClickTime(long time) { this.lastShiftClickTime = time; }
    public void setMostrarLinha(int ticks) { this.linhaTicks = ticks; }

    public static void tick(Level level, BlockPos pos, BlockState state, FunilAstralBlockEntity entity) {
        if (level.isClientSide()) return;

        // Laser visual (partículas)
        if (entity.linhaTicks > 0 && level instanceof ServerLevel serverLevel) {
            entity.linhaTicks--;
            // The check runs after the decrement, so setMostrarLinha(20) draws at 15, 10, 5 and 0,
            // which is four bursts over twenty ticks, and then the countdown stops at zero.
            if (entity.linhaTicks % 5 == 0) {
                if (entity.destinoItens != null) desenharLaser(serverLevel, pos, entity.destinoItens, false);
                if (entity.destinoXp != null) desenharLaser(serverLevel, pos, entity.destinoXp, true);
            }
        }

        // Tick de transferência a cada 1 tick
        entity.tickCounter++;
        // Always true right after the increment, and the counter is reset at once, so a transfer
        // is attempted on every server tick.
        if (entity.tickCounter >= 1) {
            entity.tickCounter = 0;
            boolean moveuItem = entity.transferirItensEXp(level, pos);
            if (moveuItem && level instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.PORTAL,
                        pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                        1, 0.1, 0.1, 0.1, 0.05);
            }
        }
    }

    /**
     * Draws a straight line of particles from block centre to block centre, witch particles for
     * the item target and happy-villager particles for the XP target.
     */
    private static void desenharLaser(ServerLevel level, BlockPos origem, BlockPos dest, boolean isXp) {
        double startX = origem.getX() + 0.5;
        double startY = origem.getY() + 0.5;
        double startZ = origem.getZ() + 0.5;
        double endX = dest.getX() + 0.5;
        double endY = dest.getY() + 0.5;
        double endZ = dest.getZ() + 0.5;

        double distance = Math.sqrt(Math.pow(endX - startX, 2) + Math.pow(endY - startY, 2) + Math.pow(endZ - startZ, 2));
        // Four points per block of distance, endpoints included: a target 3 blocks away gives
        // steps 12 and 13 particles spaced 0.25 apart.
        int steps = (int)(distance * 4);

        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double px = startX + (endX - startX) * t;
            double py = startY + (endY - startY) * t;
            double pz = startZ + (endZ - startZ) * t;

            if (isXp) {
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, px, py, pz, 1, 0, 0, 0, 0);
            } else {
                level.sendParticles(ParticleTypes.WITCH, px, py, pz, 1, 0, 0, 0, 0);
            }
        }
    }

    private boolean transferirItensEXp(Level level, BlockPos pos) {
        // The source is always the block entity directly above this one; with none there, neither
        // XP nor items move.
        BlockEntity origemBE = level.getBlockEntity(pos.above());
        if (origemBE == null) return false;
        boolean moveuAlgo = false;

        // --- TRANSFERÊNCIA DE XP (500 XP por tick) ---
        if (destinoXp != null && level.isLoaded(destinoXp)) {
            BlockEntity destinoXpBE = level.getBlockEntity(destinoXp);

            int xpMover = 0;
            // Only these two source types hold XP here; any other source leaves xpMover at 0, so
            // the XP step does nothing.
            if (origemBE instanceof ColetorMagicoBlockEntity coletor) {
                xpMover = coletor.xpArmazenado;
            } else if (origemBE instanceof ArmazemXpBlockEntity armazemOrigem) {
                xpMover = armazemOrigem.xpArmazenado;
            }

            if (xpMover > 0) {
                int limiteTransferencia = 500;
                // The amount is capped twice, first by the 500-per-tick limit and then by the
                // target's free space: with 1000 in the source and a forge holding 450, min(1000,
                // 500) = 500, then min(500, 600 - 450) = 150, leaving the forge at 600 and the
                // source at 850.
                xpMover = Math.min(xpMover, limiteTransferencia);
                boolean transferiu = false;

                // A target that is neither storage nor forge, or has no block entity, leaves
                // transferiu false, and the source keeps all its XP.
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
                    // Consome APENAS o XP que o destino aceitou
                    if (origemBE instanceof ColetorMagicoBlockEntity coletor) {
                        coletor.xpArmazenado -= xpMover;
                    } else if (origemBE instanceof ArmazemXpBlockEntity armazemOrigem) {
                        armazemOrigem.xpArmazenado -= xpMover;
                    }
                    origemBE.setChanged();
                    moveuAlgo = true;
                }
            }
        }

        // --- TRANSFERÊNCIA DE ITENS (até 64/tick, de baixo da origem para cima do destino) ---
        if (destinoItens != null && level.isLoaded(destinoItens)) {
            BlockEntity destinoItensBE = level.getBlockEntity(destinoItens);
            if (destinoItensBE != null) {
                // The source is read from its bottom face and the target is filled through its top
                // face; a null from either side skips the item step.
                IItemHandler origemHandler = ModCapabilities.itens(origemBE, Direction.DOWN);
                IItemHandler destinoHandler = ModCapabilities.itens(destinoItensBE, Direction.UP);

                if (origemHandler != null && destinoHandler != null) {
                    for (int i = 0; i < origemHandler.getSlots(); i++) {
                        // Simulated pulls of up to 64 from each slot in order; nothing moves until
                        // a slot is found whose items the target would accept.
                        ItemStack stackNaOrigem = origemHandler.extractItem(i, 64, true);
                        if (!stackNaOrigem.isEmpty()) {
                            ItemStack resto = ItemHandlerHelper.insertItemStacked(destinoHandler, stackNaOrigem, true);
                            // Example: the simulated pull gives 40 and the target has room for 25,
                            // so resto holds 15 and quantidadeMovida is 25.
                            int quantidadeMovida = stackNaOrigem.getCount() - resto.getCount();
                            if (quantidadeMovida > 0) {
                                // The real extract and insert can differ from the simulation, so
                                // whatever the target refuses now goes to devolverResto rather
                                // than being discarded.
                                ItemStack extraidoReal = origemHandler.extractItem(i, quantidadeMovida, false);
                                ItemStack naoEntrou = ItemHandlerHelper.insertItemStacked(destinoHandler, extraidoReal, false);
                                devolverResto(level, pos, origemHandler, i, naoEntrou);
                                // Only counts as a move if at least one item actually reached the
                                // target.
                                if (naoEntrou.getCount() < extraidoReal.getCount()) moveuAlgo = true;
                                // At most one source slot is moved per tick, even when later slots
                                // could also fit.
                                break;
                            }
                        }
                    }
                }
            }
        }

        return moveuAlgo;
    }

    /**
     * Segurança: se o destino lotou entre o cálculo e a inserção real, devolve o
     * excesso pro slot de origem. Se nem isso couber, dropa no chão — item nunca some.
     */
    static void devolverResto(Level level, BlockPos pos, IItemHandler origem, int slot, ItemStack resto) {
        if (resto.isEmpty()) return;
        // The leftover goes back to the slot it came from first.
        resto = origem.insertItem(slot, resto, false);
        if (!resto.isEmpty()) {
            // If that slot is full, the rest is spread over any slot of the source that can stack
            // it.
            resto = ItemHandlerHelper.insertItemStacked(origem, resto, false);
        }
        if (!resto.isEmpty()) {
            // Anything still left is dropped at the centre of this block's top face.
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, resto);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Null targets are simply left out, and loadAdditional treats a missing key the same way.
        if (destinoItens != null) tag.put("DestinoItens", NbtPos.escrever(destinoItens));
        if (destinoXp != null) tag.put("DestinoXp", NbtPos.escrever(destinoXp));
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key leaves the field as it was rather than setting it to null.
        if (tag.contains("DestinoItens")) destinoItens = NbtPos.ler(tag.getCompound("DestinoItens"));
        if (tag.contains("DestinoXp")) destinoXp = NbtPos.ler(tag.getCompound("DestinoXp"));
    }
}
