package com.selrivio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * As capabilities BLOCK de UMA máquina, coletadas na construção.
 */
public final class AcessoMaquina {

    private final List<IItemHandler> itens;
    private final List<IEnergyStorage> energia;

    // Posição e ordem das faces, para consultar os fluidos na hora.
    private final Level level;
    private final BlockPos pos;
    private final List<Direction> ordem;

    private AcessoMaquina(List<IItemHandler> itens, List<IEnergyStorage> energia, Level level, BlockPos pos,
            List<Direction> ordem) {
        this.itens = itens;
        this.energia = energia;
        this.level = level;
        this.pos = pos;
        this.ordem = ordem;
    }

    /**
     * A face recebida vem PRIMEIRO, antes do lado nulo e das demais faces.
     * Handlers repetidos entre faces entram uma vez só.
     */
    public static AcessoMaquina de(Level level, BlockPos pos, @Nullable Direction face) {
        List<IItemHandler> hs = new ArrayList<>();
        List<IEnergyStorage> es = new ArrayList<>();
        List<Direction> ordem = new ArrayList<>();
        // Passing a null face puts the null side first.
        if (face != null) ordem.add(face);
        ordem.add(null);
        for (Direction d : Direction.values()) if (d != face) ordem.add(d);
        for (Direction f : ordem) {
            IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, f);
            // Duplicates are found by identity, so a handler shared between faces is only counted
            // once.
            if (h != null && !contem(hs, h)) hs.add(h);
            IEnergyStorage e = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, f);
            if (e != null && !contem(es, e)) es.add(e);
        }
        // Fluid handlers are left out on purpose: only the face order is kept.
        return new AcessoMaquina(hs, es, level, pos, ordem);
    }

    /**
     * Esvazia os fluidos pedidos deste bloco para a rede, pelas faces salvas
     * na construção. A capability de fluido é consultada de novo a cada
     * chamada, não guardada. Só drena o que a rede aceita.
     */
    public int drenarFluidos(Collection<ResourceLocation> fluidos, ObservadorAstraBlockEntity obs) {
        if (fluidos.isEmpty() || obs.reservatoriosConectados.isEmpty()) return 0;
        int total = 0;
        // Each fluid handler is drained once, even when several faces return the same instance.
        List<IFluidHandler> vistos = new ArrayList<>();
        for (Direction d : ordem) {
            IFluidHandler h = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, d);
            if (h == null || contem(vistos, h)) continue;
            vistos.add(h);
            for (int t = 0; t < h.getTanks(); t++) {
                FluidStack f = h.getFluidInTank(t);
                if (f.isEmpty() || !fluidos.contains(BuiltInRegistries.FLUID.getKey(f.getFluid()))) continue;
                // Simulates how much the network can take of the whole tank content, so the drain
                // is never larger than that.
                int cabe = RedeFluidos.inserirFluido(obs, f.copy(), true);
                if (cabe <= 0) continue;
                FluidStack saiu = h.drain(f.copyWithAmount(cabe), IFluidHandler.FluidAction.EXECUTE);
                if (saiu.isEmpty()) continue;
                // The total counts what the network actually accepted, which can be less than what
                // was drained.
                int entrou = RedeFluidos.inserirFluido(obs, saiu, false);
                total += entrou;
            }
        }

        return total;
    }

    /**
     * Compares by reference (==), not equals, so two distinct handlers that are equal are both
     * kept.
     */
    private static <T> boolean contem(List<T> l, T x) {
        for (T y : l) if (y == x) return true;
        return false;
    }
    /** Tem algum depósito de itens? */
    public boolean temItens() { return !itens.isEmpty(); }
    /** Tem alguma porta de energia? */
    public boolean temEnergia() { return !energia.isEmpty(); }

    /** Insere uma cópia do stack nos depósitos, em ordem. Devolve o que não coube. */
    public ItemStack inserir(ItemStack stack, boolean simular) {
        ItemStack resto = stack.copy();
        for (IItemHandler h : itens) {
            // Each slot receives whatever the previous slot left, and the loop stops as soon as
            // nothing is left.
            for (int s = 0; s < h.getSlots() && !resto.isEmpty(); s++) {
                resto = h.insertItem(s, resto, simular);
            }
            if (resto.isEmpty()) break;
        }
        return resto;
    }

    /**
     * Tira tudo o que passa no filtro, nos primeiros 128 slots de cada depósito.
     */
    public List<ItemStack> tirar(Predicate<ItemStack> ehDaReceita) {
        List<ItemStack> tirados = new ArrayList<>();
        for (IItemHandler h : itens) {
            // Only the first 128 slots are scanned, even in larger handlers.
            for (int s = 0; s < h.getSlots() && s < 128; s++) {
                ItemStack stack = h.getStackInSlot(s);
                if (stack.isEmpty() || !ehDaReceita.test(stack)) continue;
                // Asks for the whole visible count; the handler may give back less.
                ItemStack t = h.extractItem(s, stack.getCount(), false);
                if (!t.isEmpty()) tirados.add(t);
            }
        }

        return tirados;
    }

    /**
     * Tira até {@code ate} itens que passem no filtro, JUNTANDO num monte só:
     * só entram itens iguais ao primeiro tirado.
     */
    public ItemStack tirar(Predicate<ItemStack> ehDaReceita, int ate) {
        ItemStack junto = ItemStack.EMPTY;
        for (IItemHandler h : itens) {
            for (int s = 0; s < h.getSlots() && s < 128; s++) {
                int falta = ate - junto.getCount();
                if (falta <= 0) return junto;
                ItemStack stack = h.getStackInSlot(s);
                if (stack.isEmpty() || !ehDaReceita.test(stack)) continue;
                // Once something has been taken, only stacks with the same item and components are
                // merged; the rest are skipped.
                if (!junto.isEmpty() && !ItemStack.isSameItemSameComponents(stack, junto)) continue;
                // Example: with ate=10 and 6 already gathered, at most 4 are taken from this slot.
                ItemStack t = h.extractItem(s, Math.min(falta, stack.getCount()), false);
                if (t.isEmpty()) continue;
                if (junto.isEmpty()) junto = t; else junto.grow(t.getCount());
            }
        }

        return junto;
    }

    /** O conteúdo do maior depósito da máquina. */
    public List<ItemStack> conteudo() {
        IItemHandler melhor = null;
        // Largest means most slots; on a tie the first one found stays.
        for (IItemHandler h : itens) if (melhor == null || h.getSlots() > melhor.getSlots()) melhor = h;
        List<ItemStack> l = new ArrayList<>();
        if (melhor == null) return l;
        for (int s = 0; s < melhor.getSlots() && s < 128; s++) {
            ItemStack stack = melhor.getStackInSlot(s);
            if (!stack.isEmpty()) l.add(stack);
        }

        return l;
    }

    /**
     * Quantos itens há no maior depósito da máquina, sem mexer em nada.
     */
    public int contarItens() {
        int n = 0;
        for (ItemStack s : conteudo()) n += s.getCount();
        return n;
    }

    /**
     * Dá até {@code quanto} de energia, distribuída pelos reservatórios que
     * aceitam receber.
     */
    public int darEnergia(int quanto, boolean simular) {
        int dado = 0;
        for (IEnergyStorage e : energia) {
            if (dado >= quanto) break;
            if (!e.canReceive()) continue;
            // Each storage is only asked for what is still missing, so the sum never passes quanto
            // unless a storage reports more than it was asked.
            dado += e.receiveEnergy(quanto - dado, simular);
        }
        return dado;
    }

    /**
     * A energia guardada e a capacidade do maior reservatório da máquina. Sem
     * reservatório, zero e zero.
     */
    public int[] energiaGuardada() {
        int[] r = {0, 0};
        for (IEnergyStorage e : energia) {
            // Largest means greatest capacity; on a tie the first one found stays.
            if (e.getMaxEnergyStored() > r[1]) { r[0] = e.getEnergyStored(); r[1] = e.getMaxEnergyStored(); }
        }

        return r;
    }
}
