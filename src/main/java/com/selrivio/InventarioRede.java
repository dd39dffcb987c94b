package com.selrivio;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.jetbrains.annotations.NotNull;

/**
 * Um inventário virtual que enxerga os baús conectados à Interface Arcana
 * como se fossem um baú só.
 * Suporta cofres com slots parcialmente travados via interface SlotsLiberados.
 */
public class InventarioRede implements IItemHandlerModifiable {

    // Limite máximo de slots absolutos (27648 slots = 1024 baús pequenos)
    public static final int MAX_SLOTS = 27648;

    // Interface para cofres que possuem slots travados dinamicamente
    public interface SlotsLiberados {
        int slotsLiberados();
    }

    // Lista de cofres conectados
    private final List<IItemHandler> cofres;
    // Soma dos slots de todos os cofres conectados
    private final int totalSlotsReais;
    // Tabela de índices de início de cada cofre para busca binária O(log n)
    private final int[] mapasDeInicio;

    /**
     * Slot counts are read once here, and lookups and getSlots use these counts. Example: chests
     * of 27, 54 and 27 slots give starts {0, 27, 81} and a total of 108.
     */
    public InventarioRede(List<IItemHandler> cofres) {
        this.cofres = cofres;
        this.mapasDeInicio = new int[cofres.size()];
        
        int slotsCarregados = 0;
        for (int i = 0; i < cofres.size(); i++) {
            mapasDeInicio[i] = slotsCarregados;
            slotsCarregados += cofres.get(i).getSlots();
        }
        this.totalSlotsReais = slotsCarregados;
    }

    // O total real de slots da rede
    public int getSlotsReais() {
        return totalSlotsReais;
    }

    private static int slotsUsaveis(IItemHandler h) {
        // The unlocked count is capped at the handler's real size.
        return h instanceof SlotsLiberados s
                ? Math.min(h.getSlots(), s.slotsLiberados()) : h.getSlots();
    }

    /**
     * Conta {livres, total} considerando SÓ os slots já liberados de cada cofre
     * (slot travado não é vaga). {0, 0} sem cofres.
     */
    public int[] contarSlotsUsaveis() {
        int livres = 0;
        int total = 0;
        for (IItemHandler h : cofres) {
            int n = slotsUsaveis(h);
            total += n;
            for (int s = 0; s < n; s++) {
                if (h.getStackInSlot(s).isEmpty()) livres++;
            }
        }
        return new int[] { livres, total };
    }

    @Override
    public int getSlots() {
        // Reports every real slot, locked ones included, so access through this handler can reach
        // locked slots.
        return totalSlotsReais;
    }

    // Traduz o slot virtual global no cofre real correspondente e no slot local do cofre
    private IItemHandler encontrarCofreESlotLocal(int slotVirtual, int[] slotLocalOut) {
        // An out-of-range slot returns null. Callers then read EMPTY, get the stack back, or get
        // limit 0.
        if (slotVirtual < 0 || slotVirtual >= totalSlotsReais) return null;
        
        // Busca binária para encontrar o último cofre que tem o slot inicial menor ou igual ao slotVirtual
        int esquerda = 0;
        int direita = mapasDeInicio.length - 1;
        int indiceCofre = -1;
        // Takes the last start that is at most the slot. With starts {0, 27, 81}, slot 30 maps to
        // chest 1, local slot 3. A zero-slot chest shares its start with the next one, and picking
        // the last match skips it.
        while (esquerda <= direita) {
            int meio = esquerda + (direita - esquerda) / 2;
            if (mapasDeInicio[meio] <= slotVirtual) {
                indiceCofre = meio;
                esquerda = meio + 1;
            } else {
                direita = meio - 1;
            }
        }
        
        if (indiceCofre != -1) {
            slotLocalOut[0] = slotVirtual - mapasDeInicio[indiceCofre];
            return cofres.get(indiceCofre);
        }
        return null;
    }

    @Override
    public void setStackInSlot(int slot, @NotNull ItemStack stack) {
        int[] slotLocal = new int[1];
        IItemHandler cofre = encontrarCofreESlotLocal(slot, slotLocal);
        // Writes that land on a non-modifiable chest are ignored.
        if (cofre instanceof IItemHandlerModifiable h) h.setStackInSlot(slotLocal[0], stack);
    }

    /**
     * Organiza todos os itens da lista de cofres conectados.
     * Agrupa os itens iguais e os reinsere sistematicamente nos cofres físicos.
     */
    @SuppressWarnings("java:S135")
    public void organizar() {
        // With zero or one slot there is nothing to organize.
        if (totalSlotsReais <= 1) return;

        List<ItemStack> itensAgrupados = new java.util.ArrayList<>();
        
        // 1. Varre todos os slots dos cofres conectados e agrupa os itens similares
        for (IItemHandler cofre : cofres) {
            // Non-modifiable chests are neither emptied nor refilled.
            if (!(cofre instanceof IItemHandlerModifiable modifiable)) continue;
            for (int s = 0; s < cofre.getSlots(); s++) {
                ItemStack stack = modifiable.getStackInSlot(s);
                if (stack.isEmpty()) continue;
                
                boolean fundiu = false;
                for (ItemStack item : itensAgrupados) {
                    if (ItemStack.isSameItemSameComponents(item, stack)) {
                        // Merged counts can exceed the max stack size; tentarInserirNoSlot splits
                        // them back into legal stacks.
                        item.setCount(item.getCount() + stack.getCount());
                        fundiu = true;
                        break;
                    }
                }
                if (!fundiu) {
                    // A copy is kept because the slot is emptied right after.
                    itensAgrupados.add(stack.copy());
                }
                // Every slot is emptied, locked ones included, since this loop uses getSlots.
                modifiable.setStackInSlot(s, ItemStack.EMPTY);
            }
        }

        // 2. Reinsere os itens agrupados de forma sistemática nos slots das caixas conectadas
        for (ItemStack item : itensAgrupados) {
            // Refill runs in three passes: unlocked slots that accept the item, then unlocked
            // slots without the isItemValid check, then all slots.
            ItemStack restante = item.copy();
            
            // Tenta encher cofre por cofre, slot por slot (apenas slots liberados)
            for (IItemHandler cofre : cofres) {
                if (!(cofre instanceof IItemHandlerModifiable modifiable)) continue;
                int slots = slotsUsaveis(cofre);
                for (int s = 0; s < slots; s++) {
                    if (!modifiable.isItemValid(s, restante)) continue;
                    restante = tentarInserirNoSlot(modifiable, s, restante);
                    if (restante.isEmpty()) break;
                }
                if (restante.isEmpty()) break;
            }
            
            // Se sobrou item, tenta de novo nos slots liberados sem checar isItemValid
            if (!restante.isEmpty()) {
                for (IItemHandler cofre : cofres) {
                    if (!(cofre instanceof IItemHandlerModifiable modifiable)) continue;
                    for (int s = 0; s < slotsUsaveis(cofre); s++) {
                        restante = tentarInserirNoSlot(modifiable, s, restante);
                        if (restante.isEmpty()) break;
                    }
                    if (restante.isEmpty()) break;
                }
            }
            
            // Por fim, usa também os slots travados
            if (!restante.isEmpty()) {
                for (IItemHandler cofre : cofres) {
                    if (!(cofre instanceof IItemHandlerModifiable modifiable)) continue;
                    for (int s = 0; s < cofre.getSlots(); s++) {
                        restante = tentarInserirNoSlot(modifiable, s, restante);
                        if (restante.isEmpty()) break;
                    }
                    if (restante.isEmpty()) break;
                }
            }
        }
    }

    private ItemStack tentarInserirNoSlot(IItemHandlerModifiable modifiable, int slot, ItemStack inserir) {
        ItemStack noSlot = modifiable.getStackInSlot(slot);
        // Respeita também o tamanho máximo de pilha do próprio item
        int limite = Math.min(modifiable.getSlotLimit(slot), inserir.getMaxStackSize());
        
        if (noSlot.isEmpty()) {
            int transferir = Math.min(inserir.getCount(), limite);
            ItemStack novo = inserir.copy();
            novo.setCount(transferir);
            modifiable.setStackInSlot(slot, novo);
            inserir.setCount(inserir.getCount() - transferir);
        } else if (ItemStack.isSameItemSameComponents(noSlot, inserir)) {
            int espacoLivre = limite - noSlot.getCount();
            if (espacoLivre > 0) {
                int transferir = Math.min(inserir.getCount(), espacoLivre);
                // The slot's own stack is grown and written back through setStackInSlot.
                noSlot.setCount(noSlot.getCount() + transferir);
                modifiable.setStackInSlot(slot, noSlot);
                inserir.setCount(inserir.getCount() - transferir);
            }
        }
        // Returns EMPTY once everything is placed, so callers can test isEmpty.
        return inserir.getCount() <= 0 ? ItemStack.EMPTY : inserir;
    }

    @Override
    public @NotNull ItemStack getStackInSlot(int slot) {
        int[] slotLocal = new int[1];
        IItemHandler cofre = encontrarCofreESlotLocal(slot, slotLocal);
        return cofre != null ? cofre.getStackInSlot(slotLocal[0]) : ItemStack.EMPTY;
    }

    @Override
    public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
        int[] slotLocal = new int[1];
        IItemHandler cofre = encontrarCofreESlotLocal(slot, slotLocal);
        return cofre != null ? cofre.insertItem(slotLocal[0], stack, simulate) : stack;
    }

    @Override
    public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
        int[] slotLocal = new int[1];
        IItemHandler cofre = encontrarCofreESlotLocal(slot, slotLocal);
        return cofre != null ? cofre.extractItem(slotLocal[0], amount, simulate) : ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int slot) {
        int[] slotLocal = new int[1];
        IItemHandler cofre = encontrarCofreESlotLocal(slot, slotLocal);
        return cofre != null ? cofre.getSlotLimit(slotLocal[0]) : 0;
    }

    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack) {
        int[] slotLocal = new int[1];
        IItemHandler cofre = encontrarCofreESlotLocal(slot, slotLocal);
        return cofre != null && cofre.isItemValid(slotLocal[0], stack);
    }
}
