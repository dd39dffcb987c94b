/*
 * Adapts storage handlers between the legacy item, fluid and energy interfaces and the
 * transactional ResourceHandler and EnergyHandler interfaces, in both directions. itens, fluidos
 * and energia turn a new handler into a legacy one, and expor, exporFluidos and exporEnergia do
 * the reverse; each first unwraps a wrapper of the opposite kind, so a round trip gives back the
 * original object. Wrappers are cached in weak-keyed, weak-valued maps, so repeated lookups reuse
 * one wrapper while something still holds it. Legacy-facing wrappers run each call in a
 * transaction nested under the one aberta() finds, and commit only when not simulating. New-facing
 * wrappers answer from legacy simulations and queue the real call in a Pendentes journal, which
 * runs it on root commit and drops it on revert.
 */
package com.selrivio;

import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemUtil;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Ponte entre a biblioteca de armazenamento velha e a nova (transferir),
 * nas duas direções.
 *
 * <p>Na direção velho → novo, o handler antigo só é consultado em modo
 * simulado durante a transação; a operação de verdade fica agendada e roda
 * depois do commit da transação raiz.
 */
@SuppressWarnings("deprecation")
public final class PonteTransferencia {
    /**
     * Holds only static helpers and nested wrappers, so it is never instantiated.
     */
    private PonteTransferencia() {}

    /** A transação aberta agora; {@code null} se não houver nenhuma. */
    @Nullable
    static TransactionContext aberta() {
        // Only the OPEN lifecycle counts; in any other state null is returned, and
        // Transaction.open(null) in the wrappers then starts a root transaction instead of a
        // nested one.
        return Transaction.getLifecycle() == Transaction.Lifecycle.OPEN
                ? Transaction.getCurrentOpenedTransaction() : null;
    }

    // Um invólucro por objeto real, com chaves e valores fracos.
    private static final Map<ResourceHandler<ItemResource>, IItemHandler> ITENS =
            new MapMaker().weakKeys().weakValues().makeMap();
    /**
     * Guava weak keys compare by identity, so two equal but distinct handlers get separate
     * wrappers; a collected wrapper is simply rebuilt on the next lookup.
     */
    private static final Map<ResourceHandler<FluidResource>, IFluidHandler> FLUIDOS =
            new MapMaker().weakKeys().weakValues().makeMap();
    private static final Map<EnergyHandler, IEnergyStorage> ENERGIA =
            new MapMaker().weakKeys().weakValues().makeMap();

    // ---- cliente velho tentando passar na porta nova ----

    /** Devolve o handler velho se o objeto já expõe um; senão embrulha o novo uma vez. */
    @Nullable
    public static IItemHandler itens(@Nullable ResourceHandler<ItemResource> h) {
        if (h == null) return null;
        // An object already exposed from a legacy handler hands back that handler, so no wrapper
        // is stacked on another wrapper.
        if (h instanceof ItensExpostos e) return e.antigo;
        // computeIfAbsent gives every caller the same ItensLegados for h while that wrapper is
        // still reachable.
        return ITENS.computeIfAbsent(h, ItensLegados::new);
    }

    @Nullable
    public static IFluidHandler fluidos(@Nullable ResourceHandler<FluidResource> h) {
        if (h == null) return null;
        if (h instanceof FluidosExpostos e) return e.antigo;
        return FLUIDOS.computeIfAbsent(h, FluidosLegados::new);
    }

    @Nullable
    public static IEnergyStorage energia(@Nullable EnergyHandler h) {
        if (h == null) return null;
        if (h instanceof EnergiaExposta e) return e.antigo;
        return ENERGIA.computeIfAbsent(h, EnergiaLegada::new);
    }

    /**
     * Serves the legacy item interface from a ResourceHandler, turning the simulate flag into an
     * uncommitted transaction.
     */
    private static final class ItensLegados implements IItemHandler {
        private final ResourceHandler<ItemResource> novo;
        ItensLegados(ResourceHandler<ItemResource> novo) { this.novo = novo; }

        @Override public int getSlots() { return novo.size(); }

        @Override public ItemStack getStackInSlot(int slot) {
            // Reads the slot straight from the handler; no transaction is involved in queries.
            return ItemUtil.getStack(novo, slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Passes aberta() so the insertion joins a transaction already in progress, if there
            // is one.
            return ItemUtil.insertItemReturnRemaining(novo, slot, stack, simulate, aberta());
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Zero or negative requests return the empty stack before the slot is read.
            if (amount <= 0) return ItemStack.EMPTY;
            var r = novo.getResource(slot);
            if (r.isEmpty()) return ItemStack.EMPTY;
            // With 100 requested from a slot whose item stacks to 64, at most 64 are extracted.
            amount = Math.min(amount, r.getMaxStackSize()); // no máximo uma pilha
            // Closing the transaction without commit rolls the extraction back, which is how
            // simulate leaves the handler untouched.
            try (var tx = Transaction.open(aberta())) {
                int tirado = novo.extract(slot, r, amount, tx);
                if (!simulate) tx.commit();
                // A result of 0 turns into an empty stack.
                return r.toStack(tirado);
            }
        }

        @Override
        public int getSlotLimit(int slot) {
            // Capacity is asked for the empty resource, giving the slot limit without reference to
            // any particular item.
            return novo.getCapacityAsInt(slot, ItemResource.EMPTY);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return novo.isValid(slot, ItemResource.of(stack));
        }
    }

    /**
     * Serves the legacy fluid interface; every fill or drain runs in its own transaction,
     * committed only under EXECUTE.
     */
    private static final class FluidosLegados implements IFluidHandler {
        private final ResourceHandler<FluidResource> novo;
        FluidosLegados(ResourceHandler<FluidResource> novo) { this.novo = novo; }

        @Override public int getTanks() { return novo.size(); }

        @Override public FluidStack getFluidInTank(int tank) {
            return FluidUtil.getStack(novo, tank);
        }

        @Override public int getTankCapacity(int tank) {
            return novo.getCapacityAsInt(tank, FluidResource.EMPTY);
        }

        @Override public boolean isFluidValid(int tank, FluidStack stack) {
            return novo.isValid(tank, FluidResource.of(stack));
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // An empty stack inserts nothing and opens no transaction.
            if (resource.isEmpty()) return 0;
            try (var tx = Transaction.open(aberta())) {
                // The handler picks the tank itself, since the legacy fill names no tank.
                int entrou = novo.insert(FluidResource.of(resource), resource.getAmount(), tx);
                if (action.execute()) tx.commit();
                return entrou;
            }
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            if (resource.isEmpty()) return FluidStack.EMPTY;
            try (var tx = Transaction.open(aberta())) {
                int saiu = novo.extract(FluidResource.of(resource), resource.getAmount(), tx);
                if (action.execute()) tx.commit();
                // The returned stack keeps the requested fluid and its data with the drained
                // amount; draining 0 gives the empty stack.
                return saiu == 0 ? FluidStack.EMPTY : resource.copyWithAmount(saiu);
            }
        }

        // Tira o primeiro fluido que houver, até maxDrain mB.
        public FluidStack drain(int maxDrain, FluidAction action) {
            // Zero or negative limits drain nothing.
            if (maxDrain <= 0) return FluidStack.EMPTY;
            try (var tx = Transaction.open(aberta())) {
                // The predicate accepts every fluid, so the first non-empty tank supplies up to
                // maxDrain; null means nothing could be drained.
                ResourceStack<FluidResource> saiu = ResourceHandlerUtil.extractFirst(novo, f -> true, maxDrain, tx);
                if (action.execute()) tx.commit();
                return saiu == null ? FluidStack.EMPTY : saiu.resource().toStack(saiu.amount());
            }
        }
    }

    /**
     * Serves the legacy energy interface; amounts go straight to the handler, with simulate mapped
     * to an uncommitted transaction.
     */
    private static final class EnergiaLegada implements IEnergyStorage {
        private final EnergyHandler novo;
        EnergiaLegada(EnergyHandler novo) { this.novo = novo; }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            try (var tx = Transaction.open(aberta())) {
                // The handler decides how much of toReceive fits; the legacy caller gets that
                // amount back.
                int entrou = novo.insert(toReceive, tx);
                if (!simulate) tx.commit();
                return entrou;
            }
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            try (var tx = Transaction.open(aberta())) {
                int saiu = novo.extract(toExtract, tx);
                if (!simulate) tx.commit();
                return saiu;
            }
        }

        /**
         * Both values come from the handler's int-sized accessors.
         */
        @Override public int getEnergyStored() { return novo.getAmountAsInt(); }
        @Override public int getMaxEnergyStored() { return novo.getCapacityAsInt(); }
        /**
         * Both directions report true whenever capacity is above zero, without checking whether
         * the handler would actually accept or give energy.
         */
        public boolean canExtract() { return novo.getCapacityAsLong() > 0; }
        @Override public boolean canReceive() { return novo.getCapacityAsLong() > 0; }
    }

    // ---- cliente novo tentando passar na porta velha ----

    // Um invólucro por objeto exposto, com chaves e valores fracos.
    private static final Map<Object, ItensExpostos> EXPOSTOS_ITENS =
            new MapMaker().weakKeys().weakValues().makeMap();
    /**
     * Unlike the item and energy maps, this one is keyed by the caller's chave, so one chave
     * yields the wrapper first built for it even if a different handler is passed later.
     */
    private static final Map<Object, FluidosExpostos> EXPOSTOS_FLUIDOS =
            new MapMaker().weakKeys().weakValues().makeMap();
    private static final Map<Object, EnergiaExposta> EXPOSTOS_ENERGIA =
            new MapMaker().weakKeys().weakValues().makeMap();

    /**
     * The block entity is stored only when the wrapper is first built; later calls for the same
     * handler keep the first one, which is used to place dropped items and in log messages.
     */
    public static ResourceHandler<ItemResource> expor(IItemHandler antigo, BlockEntity be) {
        // An ItensLegados already wraps a new handler, so that handler is returned directly.
        if (antigo instanceof ItensLegados l) return l.novo;
        return EXPOSTOS_ITENS.computeIfAbsent(antigo, k -> new ItensExpostos(antigo, be));
    }

    public static ResourceHandler<FluidResource> exporFluidos(IFluidHandler antigo, Object chave) {
        // Unwrapping also happens before the chave lookup, so a FluidosLegados never enters the
        // map.
        if (antigo instanceof FluidosLegados l) return l.novo;
        return EXPOSTOS_FLUIDOS.computeIfAbsent(chave, k -> new FluidosExpostos(antigo));
    }

    public static EnergyHandler exporEnergia(IEnergyStorage antigo) {
        // Returns the wrapped EnergyHandler instead of wrapping a wrapper.
        if (antigo instanceof EnergiaLegada l) return l.novo;
        return EXPOSTOS_ENERGIA.computeIfAbsent(antigo, k -> new EnergiaExposta(antigo));
    }

    /** Operações adiadas até o commit da transação raiz. */
    private static final class Pendentes extends SnapshotJournal<Integer> {
        /**
         * Queued real operations in scheduling order; they only leave the list by revert or by
         * root commit.
         */
        private final List<Runnable> ops = new ArrayList<>();

        /** Já há operação pendente: nenhuma outra é aceita até o commit ou a reversão. */
        boolean ocupado() { return !ops.isEmpty(); }

        /**
         * updateSnapshots records the list size for each transaction level that has not yet been
         * snapshotted, so reverting a nested transaction removes only the operations it added.
         */
        void agendar(TransactionContext tx, Runnable op) {
            updateSnapshots(tx); // guarda o tamanho da lista para poder reverter
            ops.add(op);
        }

        /**
         * The snapshot is just the list length, since operations are only ever appended.
         */
        @Override protected Integer createSnapshot() { return ops.size(); }

        /**
         * If a nested transaction queued an op on a list of size 0 and is reverted, the list is
         * trimmed back to 0 and ocupado() becomes false again.
         */
        @Override
        protected void revertToSnapshot(Integer quantas) {
            while (ops.size() > quantas) ops.remove(ops.size() - 1);
        }

        @Override
        protected void onRootCommit(Integer original) {
            // Running from a copy lets an operation schedule onto this journal without changing
            // the list being iterated.
            List<Runnable> fazer = new ArrayList<>(ops);
            ops.clear(); // esvazia antes de rodar
            for (var op : fazer) op.run();
        }
    }

    /**
     * Exposes a legacy item handler as a ResourceHandler; reads go straight to the legacy handler,
     * while writes are answered by simulation and carried out after the root commit.
     */
    private static final class ItensExpostos implements ResourceHandler<ItemResource> {
        final IItemHandler antigo;
        private final BlockEntity be;
        /**
         * One journal per wrapper, so a pending operation blocks further writes only through this
         * wrapper.
         */
        private final Pendentes pendentes = new Pendentes();

        ItensExpostos(IItemHandler antigo, BlockEntity be) {
            this.antigo = antigo;
            this.be = be;
        }

        @Override public int size() { return antigo.getSlots(); }

        @Override public ItemResource getResource(int index) {
            return ItemResource.of(antigo.getStackInSlot(index));
        }

        public long getAmountAsLong(int index) {
            return antigo.getStackInSlot(index).getCount();
        }

        @Override public long getCapacityAsLong(int index, ItemResource resource) {
            // A non-empty resource the slot rejects gets capacity 0; otherwise the legacy slot
            // limit is reported.
            if (!resource.isEmpty() && !antigo.isItemValid(index, resource.toStack())) return 0;
            return antigo.getSlotLimit(index);
        }

        @Override public boolean isValid(int index, ItemResource resource) {
            return antigo.isItemValid(index, resource.toStack());
        }

        @Override
        public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            // Rejects an empty resource or a negative amount before anything else.
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            // While an operation is queued, every further write through this wrapper reports 0
            // until the root commit or a revert clears the journal.
            if (amount == 0 || pendentes.ocupado()) return 0;
            // If 40 are offered and the simulation returns 8 as remainder, cabe is 32 and exactly
            // 32 are queued for the real insert.
            int cabe = amount - antigo.insertItem(index, resource.toStack(amount), true).getCount();
            if (cabe > 0) pendentes.agendar(transaction, () -> inserirDeVerdade(index, resource, cabe));
            return cabe;
        }

        /**
         * Inserts into any slots, matching the legacy habit of trying slots in order.
         */
        @Override
        public int insert(ItemResource resource, int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            if (amount == 0 || pendentes.ocupado()) return 0;
            // Simula slot a slot para saber quanto cabe no total.
            var resto = resource.toStack(amount);
            // Each simulation sees the slot unchanged, so with 100 offered, slot 0 taking 64 and
            // slot 1 taking 30, 6 remain and cabe is 94.
            for (int i = 0; i < antigo.getSlots() && !resto.isEmpty(); i++)
                resto = antigo.insertItem(i, resto, true);
            int cabe = amount - resto.getCount();
            // Index -1 tells inserirDeVerdade to walk the slots again instead of using one slot.
            if (cabe > 0) pendentes.agendar(transaction, () -> inserirDeVerdade(-1, resource, cabe));
            return cabe;
        }

        /**
         * Runs after the root commit; the legacy handler may then take less than the simulation
         * promised.
         */
        private void inserirDeVerdade(int index, ItemResource resource, int n) {
            var resto = resource.toStack(n);
            if (index >= 0) {
                resto = antigo.insertItem(index, resto, false);
            } else {
                for (int i = 0; i < antigo.getSlots() && !resto.isEmpty(); i++)
                    resto = antigo.insertItem(i, resto, false);
            }
            // Whatever the real insert refuses is dropped in the world rather than lost silently.
            if (!resto.isEmpty()) sobrou(resto);
        }

        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            // Same guard as insert: a queued operation blocks every other extraction through this
            // wrapper.
            if (amount == 0 || pendentes.ocupado()) return 0;
            // Só mexe no slot se ele tem o item pedido, e confere o que a simulação devolve.
            if (!resource.matches(antigo.getStackInSlot(index))) return 0;
            // The simulated stack must be the requested item too, since the legacy handler may
            // give back whatever the slot holds.
            var t = antigo.extractItem(index, amount, true);
            if (t.isEmpty() || !resource.matches(t)) return 0;
            int sai = Math.min(amount, t.getCount());
            // A single slot uses one-element arrays so tirarDeVerdade serves both extract
            // overloads.
            pendentes.agendar(transaction, () -> tirarDeVerdade(new int[]{index}, new int[]{sai}, resource));
            return sai;
        }

        @Override
        public int extract(ItemResource resource, int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            if (amount == 0 || pendentes.ocupado()) return 0;
            // Each entry pairs a slot index with the amount promised from it.
            var de = new ArrayList<int[]>();
            int total = 0;
            // With 20 requested, slot 2 giving 12 and slot 5 giving 8, the loop stops at 20 with
            // slots [2, 5] and amounts [12, 8].
            for (int i = 0; i < antigo.getSlots() && total < amount; i++) {
                if (!resource.matches(antigo.getStackInSlot(i))) continue;
                var t = antigo.extractItem(i, amount - total, true);
                if (t.isEmpty() || !resource.matches(t)) continue;
                int n = Math.min(amount - total, t.getCount());
                de.add(new int[]{i, n});
                total += n;
            }
            // Nothing is queued when no slot matched, so a failed extraction never blocks later
            // calls.
            if (total > 0) {
                int[] espacos = de.stream().mapToInt(x -> x[0]).toArray();
                int[] quantos = de.stream().mapToInt(x -> x[1]).toArray();
                pendentes.agendar(transaction, () -> tirarDeVerdade(espacos, quantos, resource));
            }
            return total;
        }

        /**
         * Runs after the root commit; the caller already counted the promised items inside the
         * transaction, so the extracted stacks are not handed on.
         */
        private void tirarDeVerdade(int[] espacos, int[] quantos, ItemResource resource) {
            for (int k = 0; k < espacos.length; k++) {
                var t = antigo.extractItem(espacos[k], quantos[k], false);
                // Item diferente do prometido volta para o slot; o que não couber vai para o chão.
                if (!t.isEmpty() && !resource.matches(t)) {
                    // A stack that no longer matches goes back into its slot and is not counted.
                    var resto = antigo.insertItem(espacos[k], t, false);
                    if (!resto.isEmpty()) sobrou(resto);
                    t = ItemStack.EMPTY;
                }
                // A shortfall is only logged; the caller already received the promised amount.
                if (t.getCount() < quantos[k])
                    SelriVio.LOGGER.warn("Termal Astra: {} em {} deu {} de {} {} que a simulação prometeu",
                            be.getType(), be.getBlockPos(), t.getCount(), quantos[k], resource);
            }
        }

        /**
         * Items the legacy handler would not take after the commit are dropped one block above the
         * block entity.
         */
        private void sobrou(ItemStack s) {
            Level level = be.getLevel();
            SelriVio.LOGGER.warn("Termal Astra: {} em {} não aceitou {} que a simulação aceitou; vai para o chão",
                    be.getType(), be.getBlockPos(), s);
            // With no level, or on the client side, the items are only logged and not spawned.
            if (level != null && !level.isClientSide())
                Containers.dropItemStack(level,
                        be.getBlockPos().getX() + 0.5, be.getBlockPos().getY() + 1.0, be.getBlockPos().getZ() + 0.5, s);
        }
    }

    /**
     * Exposes a legacy fluid handler as a ResourceHandler, with the same pending-operation scheme
     * as ItensExpostos.
     */
    private static final class FluidosExpostos implements ResourceHandler<FluidResource> {
        final IFluidHandler antigo;
        private final Pendentes pendentes = new Pendentes();

        FluidosExpostos(IFluidHandler antigo) { this.antigo = antigo; }

        /**
         * Builds the legacy stack for a resource, keeping its fluid and data.
         */
        private static FluidStack stack(FluidResource r, int n) {
            return r.toStack(n);
        }

        @Override public int size() { return antigo.getTanks(); }

        @Override public FluidResource getResource(int index) {
            return FluidResource.of(antigo.getFluidInTank(index));
        }

        public long getAmountAsLong(int index) {
            return antigo.getFluidInTank(index).getAmount();
        }

        @Override public long getCapacityAsLong(int index, FluidResource resource) {
            // Validity is probed with a 1000 mB stack, so the answer does not depend on the amount
            // being asked about.
            if (!resource.isEmpty() && !antigo.isFluidValid(index, stack(resource, 1000))) return 0;
            return antigo.getTankCapacity(index);
        }

        @Override public boolean isValid(int index, FluidResource resource) {
            return antigo.isFluidValid(index, stack(resource, 1000));
        }

        // Tanque vazio serve se o fluido for válido nele; cheio, só se for o mesmo fluido.
        private boolean tanqueServe(int index, FluidResource resource) {
            // An empty tank accepts any fluid it allows; a filled tank only the same fluid.
            var dentro = antigo.getFluidInTank(index);
            return dentro.isEmpty()
                    ? antigo.isFluidValid(index, stack(resource, 1000))
                    : resource.matches(dentro);
        }

        @Override
        public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            // The tank is only checked; the fill itself goes through the whole legacy handler,
            // which chooses the tank.
            if (!tanqueServe(index, resource)) return 0;
            return insert(resource, amount, transaction);
        }

        @Override
        public int insert(FluidResource resource, int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            if (amount == 0 || pendentes.ocupado()) return 0;
            // The simulated fill gives the amount promised, and the same amount is filled for real
            // after the root commit.
            int cabe = antigo.fill(stack(resource, amount), IFluidHandler.FluidAction.SIMULATE);
            if (cabe > 0) pendentes.agendar(transaction, () -> {
                int entrou = antigo.fill(stack(resource, cabe), IFluidHandler.FluidAction.EXECUTE);
                if (entrou < cabe)
                    SelriVio.LOGGER.warn("Termal Astra: o tanque {} aceitou {} de {} mB de {} que a simulação aceitou",
                            antigo, entrou, cabe, resource);
            });
            return cabe;
        }

        @Override
        public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            // Só tira se o tanque indicado tem o fluido pedido.
            if (!resource.matches(antigo.getFluidInTank(index))) return 0;
            // The tank only gates the call; the drain itself is done by the legacy handler by
            // resource, not by tank.
            return extract(resource, amount, transaction);
        }

        @Override
        public int extract(FluidResource resource, int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            if (amount == 0 || pendentes.ocupado()) return 0;
            // A drain that comes back with a different fluid counts as nothing extracted.
            var t = antigo.drain(stack(resource, amount), IFluidHandler.FluidAction.SIMULATE);
            if (t.isEmpty() || !resource.matches(t)) return 0;
            // Caps the promise at the request in case the simulation reports more than was asked
            // for.
            int sai = Math.min(amount, t.getAmount());
            pendentes.agendar(transaction, () -> {
                var saiu = antigo.drain(stack(resource, sai), IFluidHandler.FluidAction.EXECUTE);
                if (saiu.getAmount() < sai)
                    SelriVio.LOGGER.warn("Termal Astra: o tanque {} deu {} de {} mB de {} que a simulação prometeu",
                            antigo, saiu.getAmount(), sai, resource);
            });
            return sai;
        }
    }

    /**
     * Exposes a legacy energy storage as an EnergyHandler, again answering by simulation and
     * applying the change after the root commit.
     */
    private static final class EnergiaExposta implements EnergyHandler {
        final IEnergyStorage antigo;
        private final Pendentes pendentes = new Pendentes();

        EnergiaExposta(IEnergyStorage antigo) { this.antigo = antigo; }

        public long getAmountAsLong() { return antigo.getEnergyStored(); }
        @Override public long getCapacityAsLong() { return antigo.getMaxEnergyStored(); }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonNegative(amount);
            if (amount == 0 || pendentes.ocupado()) return 0;
            // The simulated receive sets the promise; 0 queues nothing and leaves the journal
            // free.
            int cabe = antigo.receiveEnergy(amount, true);
            if (cabe > 0) pendentes.agendar(transaction, () -> {
                int entrou = antigo.receiveEnergy(cabe, false);
                if (entrou < cabe)
                    SelriVio.LOGGER.warn("Termal Astra: a bateria {} recebeu {} de {} FE que a simulação aceitou",
                            antigo, entrou, cabe);
            });
            return cabe;
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonNegative(amount);
            if (amount == 0 || pendentes.ocupado()) return 0;
            // If 500 FE are asked and the simulation allows 300, the caller gets 300 and a real
            // extraction of 300 is queued.
            int sai = antigo.extractEnergy(amount, true);
            if (sai > 0) pendentes.agendar(transaction, () -> {
                int saiu = antigo.extractEnergy(sai, false);
                if (saiu < sai)
                    SelriVio.LOGGER.warn("Termal Astra: a bateria {} deu {} de {} FE que a simulação prometeu",
                            antigo, saiu, sai);
            });
            return sai;
        }
    }
}
