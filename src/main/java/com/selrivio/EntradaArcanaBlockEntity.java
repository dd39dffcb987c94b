package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Entrada Arcana: guarda a posição da Interface a que está ligada, uma
 * bateria própria e o fluido escolhido para abastecer.
 */
public class EntradaArcanaBlockEntity extends BlockEntity {
    // Guarda só a posição da Interface, que persiste no NBT.
    private @Nullable BlockPos interfacePos;

    /** Capacidade da bateria, em FE. */
    public static final int CAPACIDADE = 10000;

    /** Bateria sem entrada externa: só enche por {@link #encher}. */
    public final class Bateria extends EnergyStorage {
        Bateria() {
            // Zero max receive shuts out outside inserts, while extraction can take up to the
            // whole capacity in one call.
            super(CAPACIDADE, 0, CAPACIDADE);
        }
        void definir(int fe) {
            // Clamps to 0..capacity, so bad saved values or overfill never go out of range.
            this.energy = Math.max(0, Math.min(capacity, fe));
        }

        @Override
        public int extractEnergy(int quanto, boolean simular) {
            int tirado = super.extractEnergy(quanto, simular);
            // Only real, non-empty extractions mark the block dirty; simulated ones change
            // nothing.
            if (tirado > 0 && !simular) {
                setChanged(); // a carga mudou — salva
            }
            return tirado;
        }
    }
    public final Bateria energia = new Bateria();

    public int espacoEnergia() {
        return energia.getMaxEnergyStored() - energia.getEnergyStored();
    }

    /** Recebe até {@code quanto} de carga; devolve quanto entrou. */
    public int encher(int quanto) {
        // Clamped to the free space and never negative. Example: 9500 stored and 1000 offered lets
        // 500 in.
        int entra = Math.max(0, Math.min(quanto, espacoEnergia()));
        if (entra > 0) {
            energia.definir(energia.getEnergyStored() + entra);
            setChanged();
        }
        return entra;
    }

    /** O fluido escolhido para abastecer. Vazio enquanto nada é escolhido. */
    public FluidStack abastecer = FluidStack.EMPTY;

    public void escolherFluido(FluidStack fluido) {
        // Only the fluid type matters, so it is stored with an amount of 1.
        abastecer = fluido.isEmpty() ? FluidStack.EMPTY : fluido.copyWithAmount(1);
        setChanged();
        // Sends the change to clients so the renderer can draw the new fluid.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public EntradaArcanaBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENTRADA_ARCANA_BE.get(), pos, state);
    }

    /** A Interface que recebe a energia da entrada (null = sem ligação). */
    public @Nullable BlockPos interfacePos() {
        return interfacePos;
    }

    public boolean ligado() {
        return interfacePos != null;
    }

    /** Liga à Interface dada, ou desliga (null). */
    public void ligar(@Nullable BlockPos iface) {
        // Stores an immutable copy so a mutable position passed in cannot change later.
        interfacePos = iface == null ? null : iface.immutable();
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState st = getBlockState();
            // Syncs the ATIVO blockstate with the link, writing only when the value differs.
            if (st.hasProperty(EntradaArcanaBlock.ATIVO) && st.getValue(EntradaArcanaBlock.ATIVO) != ligado()) {
                level.setBlock(worldPosition, st.setValue(EntradaArcanaBlock.ATIVO, ligado()), Block.UPDATE_ALL);
            }
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registos) {
        super.saveAdditional(tag, registos);
        if (interfacePos != null) {
            tag.put("Interface", NbtPos.escrever(interfacePos));
        }
        tag.putInt("Energia", energia.getEnergyStored());
        if (!abastecer.isEmpty()) {
            tag.put("Abastecer", abastecer.save(registos));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registos) {
        super.loadAdditional(tag, registos);
        // A missing key means unlinked, matching saveAdditional, which skips the key when
        // unlinked.
        interfacePos = tag.contains("Interface") ? NbtPos.ler(tag.getCompound("Interface")) : null;
        // Goes through definir, so a saved value above capacity is clamped on load.
        energia.definir(tag.getInt("Energia"));
        abastecer = tag.contains("Abastecer")
                ? FluidStack.parseOptional(registos, tag.getCompound("Abastecer"))
                : FluidStack.EMPTY;
    }

    // Sincroniza com o cliente, que precisa do fluido e do estado para desenhar.
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registos) {
        // Sends the full save data, link, energy and fluid included, to the client.
        return saveWithoutMetadata(registos);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
