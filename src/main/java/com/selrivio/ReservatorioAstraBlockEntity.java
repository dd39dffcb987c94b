package com.selrivio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Estado do Reservatório Astra: handler de fluidos com 4 tanques independentes de
 * 64000 mB. O conteúdo salva no BE e viaja no item ({@code FLUIDOS_GUARDADOS}).
 * Fluidos são comparados com {@code FluidStack.isSameFluidSameComponents} em toda entrada.
 *
 * <p>Luz: a mistura dos fluidos guardados dita 0–15 (o maior
 * {@code getLightLevel} entre os tanques), sincronizada na blockstate {@code LUZ}
 * depois de cada mudança de conteúdo (no máximo 4x/s) — o bloco vazio não emite nada.
 */
public class ReservatorioAstraBlockEntity extends BlockEntity {

    /** Tanques independentes: cada fluido num tanque próprio. */
    public static final int TANQUES = 4;
    /**
     * Capacity per tank in mB; the whole block holds TANQUES × CAPACIDADE = 256000 mB.
     */
    public static final int CAPACIDADE = 64_000;

    private final FluidStack[] tanques = new FluidStack[TANQUES];
    /** Mudou algo → reavaliar a luz na próxima janela do tick (cadência ≤4x/s). */
    private boolean sujo = false;

    public final IFluidHandler handler = new Handler();

    public ReservatorioAstraBlockEntity(BlockPos pos, BlockState state) {
        super(ModReservatorio.RESERVATORIO_ASTRA_BE.get(), pos, state);
        // Tanks are never null; the code below calls isEmpty() on every slot without checking.
        Arrays.fill(tanques, FluidStack.EMPTY);
    }

    // ------------- consultas (GUI, renderer, comparador) -------------

    public FluidStack tanque(int i) {
        // This returns the live stack, not a copy, so callers must not mutate it, or the block
        // entity changes without being marked dirty or synced.
        return tanques[i];
    }

    /** Cópia dos 4 tanques — sem expor o array. */
    public List<FluidStack> conteudo() {
        List<FluidStack> l = new ArrayList<>(TANQUES);
        for (FluidStack f : tanques) l.add(f.copy());
        return l;
    }

    public long total() {
        long t = 0;
        for (FluidStack f : tanques) t += f.getAmount();
        return t;
    }

    public boolean vazio() {
        for (FluidStack f : tanques) if (!f.isEmpty()) return false;
        return true;
    }

    /** 0 vazio … 15 cheio — sinal do comparador. */
    public int sinalComparador() {
        long cap = (long) TANQUES * CAPACIDADE;
        long t = total();
        if (t <= 0) return 0;
        // Any fluid at all gives at least 1, and full gives 15. Example: 128000 of 256000 gives 1
        // + 7 = 8.
        return 1 + (int) (t * 14 / cap);
    }

    /** Maior emissão de luz entre os tanques (0–15) — a mistura faz a luz. */
    public int luzDosFluidos() {
        int l = 0;
        for (FluidStack f : tanques) {
            if (!f.isEmpty()) l = Math.max(l, f.getFluidType().getLightLevel(f));
        }
        return Math.min(15, l);
    }

    // ------------- mutação -------------

    /** Substitui TODO o conteúdo (até {@link #TANQUES} tanques; o resto zera). Sem regra
     *  de mistura: cada FluidStack ocupa um tanque independente. */
    public void definirConteudo(List<FluidStack> fluidos) {
        for (int i = 0; i < TANQUES; i++) {
            // Extra entries past TANQUES are ignored, and missing ones empty their tanks.
            FluidStack f = i < fluidos.size() ? fluidos.get(i) : FluidStack.EMPTY;
            // cada tanque fica limitado à capacidade
            tanques[i] = f.isEmpty() ? FluidStack.EMPTY : f.copyWithAmount(Math.min(CAPACIDADE, f.getAmount()));
        }
        mudou();
    }

    private void mudou() {
        // o tick() faz o broadcast e reavalia a luz juntos
        sujo = true;
        // setChanged marks the chunk for saving now; the light update and sync are deferred until
        // tick().
        setChanged();
    }

    /** A cada 5 ticks, se algo mudou: atualiza a blockstate de luz e envia o
     *  conteúdo ao cliente. Não-sujo ⇒ nada acontece. */
    public static void tick(Level level, BlockPos pos, BlockState state, ReservatorioAstraBlockEntity be) {
        // The position is added to the game time so that many reservoirs spread their updates
        // across the 5 ticks instead of all firing on the same tick.
        if (level.isClientSide || !be.sujo || (level.getGameTime() + pos.asLong()) % 5 != 0L) return;
        be.sujo = false;
        int luz = be.luzDosFluidos();
        if (state.hasProperty(ReservatorioAstraBlock.LUZ)
                && state.getValue(ReservatorioAstraBlock.LUZ) != luz) {
            // Flag 3 updates neighbours and clients, so the light level and comparators react.
            level.setBlock(pos, state.setValue(ReservatorioAstraBlock.LUZ, luz), 3);
        }
        // broadcast do conteúdo ao cliente, mesmo sem mudança de luz
        level.sendBlockUpdated(pos, be.getBlockState(), be.getBlockState(), 2);
    }

    // ------------- handler exposto (4 tanques) -------------

    /** Preenche primeiro os tanques que já tiverem o fluido, depois os vazios;
     *  esvazia a partir do último tanque. Compara por fluido+componentes. */
    private class Handler implements IFluidHandler {

        @Override public int getTanks() { return TANQUES; }

        @Override public FluidStack getFluidInTank(int tanque) {
            return tanque >= 0 && tanque < TANQUES ? tanques[tanque] : FluidStack.EMPTY;
        }

        @Override public int getTankCapacity(int tanque) { return CAPACIDADE; }

        @Override public boolean isFluidValid(int tanque, FluidStack stack) {
            if (tanque < 0 || tanque >= TANQUES) return false;
            FluidStack t = tanques[tanque];
            return t.isEmpty() || FluidStack.isSameFluidSameComponents(t, stack);
        }

        @Override
        public int fill(FluidStack recurso, FluidAction acao) {
            // Planned amounts are worked out first and only written on execute, so a simulate call
            // returns the same number without touching the tanks.
            if (recurso.isEmpty()) return 0;
            int falta = recurso.getAmount();
            int[] entra = new int[TANQUES];
            // 1) tanques que JÁ guardam este fluido (completa sem abrir um tanque vazio)
            for (int i = 0; i < TANQUES && falta > 0; i++) {
                FluidStack t = tanques[i];
                // Tanks holding a different fluid are skipped entirely; two tanks may end up
                // holding the same fluid only when stage 2 opens a new one after stage 1 is full.
                if (t.isEmpty() || !FluidStack.isSameFluidSameComponents(t, recurso)) continue;
                entra[i] = Math.min(falta, CAPACIDADE - t.getAmount());
                falta -= entra[i];
            }
            // 2) tanques vazios, em ordem
            for (int i = 0; i < TANQUES && falta > 0; i++) {
                if (!tanques[i].isEmpty()) continue;
                entra[i] = Math.min(falta, CAPACIDADE);
                falta -= entra[i];
            }
            // Partial fills are allowed: whatever fits is accepted, and the rest is reported
            // through the smaller return value.
            int cheio = recurso.getAmount() - falta;
            if (acao.execute() && cheio > 0) {
                for (int i = 0; i < TANQUES; i++) {
                    if (entra[i] <= 0) continue;
                    if (tanques[i].isEmpty()) tanques[i] = recurso.copyWithAmount(entra[i]);
                    else tanques[i].grow(entra[i]);
                }
                mudou();
            }
            return cheio;
        }

        @Override
        public FluidStack drain(FluidStack recurso, FluidAction acao) {
            if (recurso.isEmpty()) return FluidStack.EMPTY;
            int falta = recurso.getAmount();
            int tirado = 0;
            // This loop reads t.getAmount() on simulate too, and the amount is unchanged there, so
            // the simulated total matches what execute would drain.
            for (int i = TANQUES - 1; i >= 0 && falta > 0; i--) { // últimos primeiro
                FluidStack t = tanques[i];
                if (t.isEmpty() || !FluidStack.isSameFluidSameComponents(t, recurso)) continue;
                int sai = Math.min(falta, t.getAmount());
                if (acao.execute()) {
                    t.shrink(sai);
                    // Replace a drained stack with the shared EMPTY constant so empty tanks stay
                    // uniform.
                    if (t.isEmpty()) tanques[i] = FluidStack.EMPTY;
                }
                falta -= sai;
                tirado += sai;
            }
            if (tirado <= 0) return FluidStack.EMPTY;
            if (acao.execute()) mudou();
            return recurso.copyWithAmount(tirado);
        }

        @Override
        public FluidStack drain(int maximo, FluidAction acao) {
            if (maximo <= 0) return FluidStack.EMPTY;
            // sonda com o fluido do primeiro tanque não vazio, limitada ao máximo pedido
            for (FluidStack t : tanques) {
                // Only the first non-empty tank's fluid is drained, though drain(FluidStack) may
                // also take the same fluid from other tanks, last ones first.
                if (!t.isEmpty()) return drain(t.copyWithAmount(maximo), acao);
            }
            return FluidStack.EMPTY;
        }
    }

    // ------------- persistência (4 tanques) -------------

    private void salvarTanques(CompoundTag tag, HolderLookup.Provider registos) {
        ListTag l = new ListTag();
        for (FluidStack f : tanques) l.add(f.saveOptional(registos));
        tag.put("Tanques", l);
    }

    private void carregarTanques(CompoundTag tag, HolderLookup.Provider registos) {
        // A tag without the key leaves the current contents untouched, which matters for update
        // tags that omit it.
        if (!tag.contains("Tanques")) return;
        ListTag l = tag.getList("Tanques", Tag.TAG_COMPOUND);
        for (int i = 0; i < TANQUES; i++) {
            tanques[i] = i < l.size() ? FluidStack.parseOptional(registos, l.getCompound(i)) : FluidStack.EMPTY;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registos) {
        super.saveAdditional(tag, registos);
        salvarTanques(tag, registos);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registos) {
        super.loadAdditional(tag, registos);
        carregarTanques(tag, registos);
    }

    // ------------- sincronização cliente → renderer -------------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registos) {
        // The update tag carries only the tanks, which is enough for the renderer and the summary
        // on the client.
        CompoundTag tag = new CompoundTag();
        salvarTanques(tag, registos);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ------------- componentes do item (cópia ao quebrar) -------------

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder componentes) {
        super.collectImplicitComponents(componentes);
        // An empty reservoir sets no component, so its dropped item stacks with fresh ones.
        if (vazio()) return;
        List<SimpleFluidContent> l = new ArrayList<>(TANQUES);
        for (FluidStack f : tanques) l.add(SimpleFluidContent.copyOf(f));
        componentes.set(ModReservatorio.FLUIDOS_GUARDADOS.get(), l);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput entrada) {
        super.applyImplicitComponents(entrada);
        List<SimpleFluidContent> l = entrada.get(ModReservatorio.FLUIDOS_GUARDADOS.get());
        if (l == null) return;
        for (int i = 0; i < TANQUES; i++) {
            tanques[i] = i < l.size() ? l.get(i).copy() : FluidStack.EMPTY;
        }
        // Only sujo is set, not setChanged, because components are applied while the block entity
        // is being placed.
        sujo = true; // o próximo tick reavalia a luz e sincroniza
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // The tanks already travel in the component, so the NBT copy is dropped to avoid storing
        // them twice on the item.
        tag.remove("Tanques");
    }
}
