/*
 * Keeps two energy stores, fogux and aguix, on a pillar block, each held between zero and
 * ObeliscoLogica.MAX_PILAR. On the server it pulls from adjacent crystal blocks every 20 ticks,
 * accepts pushes through receberFogux and receberAguix, and is drained by gastar. Each of these
 * paths ends in mudou, which marks the entity dirty, syncs the ENERGIA block-state property, and
 * resends the block to clients only when the packed visual levels change. It also stores an owner
 * UUID and a reserved core position, which nucleoValido and serve check against that core's own
 * state.
 */
package com.selrivio;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ObeliscoPilarBlockEntity extends BlockEntity implements ReceptorEnergiaAstra {
    public int fogux = 0;
    public int aguix = 0;
    @Nullable
    public UUID dono;
    @Nullable
    public BlockPos nucleo;
    private int contador;
    /**
     * Last signature from assinaturaVisual that was pushed to clients; mudou compares against it,
     * so changes that keep the same visual levels send no block update.
     */
    private int visualEnviado = -1;

    public ObeliscoPilarBlockEntity(BlockPos pos, BlockState estado) {
        super(ModObelisco.PILAR_BE.get(), pos, estado);
    }

    public static void tick(Level level, BlockPos pos, BlockState estado, ObeliscoPilarBlockEntity be) {
        // The client returns before the counter is touched, so contador only advances on the
        // server and the transfer runs on every twentieth server tick.
        if (level.isClientSide() || ++be.contador % 20 != 0) {
            return;
        }
        // Each request is the smaller of the per-second rate and the room left under MAX_PILAR, so
        // a pillar with room for 5 asks for only 5 even when the rate is larger; the returned
        // amount is added to the store as is.
        int f = BlocoCristalBlockEntity.alimentar(level, pos, true, Math.min(ObeliscoLogica.CRISTAL_POR_SEGUNDO, ObeliscoLogica.MAX_PILAR - be.fogux));
        int a = BlocoCristalBlockEntity.alimentar(level, pos, false, Math.min(ObeliscoLogica.CRISTAL_POR_SEGUNDO, ObeliscoLogica.MAX_PILAR - be.aguix));
        be.fogux += f;
        be.aguix += a;
        if (f + a > 0) {
            be.mudou();
        }
    }

    @Override
    public int receberFogux(int max) {
        // The accepted amount is clamped to the room left and is never negative; with max 100 and
        // 30 of room, 30 is stored and returned, so the caller knows 70 stayed with it.
        int q = Math.max(0, Math.min(max, ObeliscoLogica.MAX_PILAR - fogux));
        if (q > 0) {
            fogux += q;
            mudou();
        }
        return q;
    }

    @Override
    public int receberAguix(int max) {
        int q = Math.max(0, Math.min(max, ObeliscoLogica.MAX_PILAR - aguix));
        if (q > 0) {
            aguix += q;
            mudou();
        }
        return q;
    }

    public void gastar(boolean ehFogux, int q) {
        if (ehFogux) {
            fogux = Math.max(0, fogux - q);
        } else {
            aguix = Math.max(0, aguix - q);
        }
        mudou();
    }

    public int assinaturaVisual() {
        // Packs the fogux level above bit 5 and the aguix level into the low five bits; two level
        // pairs give different values as long as nivelVisual stays below 32.
        return (ObeliscoLogica.nivelVisual(fogux) << 5) | ObeliscoLogica.nivelVisual(aguix);
    }

    private void mudou() {
        setChanged();
        if (level == null || level.isClientSide()) {
            return;
        }
        atualizarEstado();
        int v = assinaturaVisual();
        if (v != visualEnviado) {
            visualEnviado = v;
            // Resending the block makes clients receive the tag built by getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    void atualizarEstado() {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState s = getBlockState();
        if (!s.hasProperty(EnergiaVisual.ENERGIA)) {
            return;
        }
        EnergiaVisual.Energia e = EnergiaVisual.Energia.de(fogux > 0, aguix > 0);
        // The state is written only when the derived value differs, avoiding redundant setBlock
        // calls.
        if (s.getValue(EnergiaVisual.ENERGIA) != e) {
            level.setBlock(worldPosition, s.setValue(EnergiaVisual.ENERGIA, e), 2);
        }
    }

    public int cor() {
        if (fogux > 0 && aguix > 0) return 0xC890FF;
        if (fogux > 0) return 0xFF8A3A;
        if (aguix > 0) return 0x5FD8FF;
        return 0x3A3450;
    }

    /** núcleo reservado, se ainda vale; fora de área carregada conta como válido */
    @Nullable
    public BlockPos nucleoValido() {
        if (nucleo == null || level == null) {
            return null;
        }
        // A core in an unloaded area cannot be inspected, so the reservation is kept rather than
        // dropped.
        if (!level.isLoaded(nucleo)) {
            return nucleo;
        }
        // The reservation lapses when the position no longer holds a core, the core's grau is not
        // activatable, the core has no corner for this pillar, or the owners differ.
        if (!(level.getBlockEntity(nucleo) instanceof ObeliscoNucleoBlockEntity n)
                || !ObeliscoLogica.ativavel(n.grau())
                || n.cantoDe(worldPosition) < 0
                || !DonoMaquina.mesmoDono(n.dono, dono)) {
            return null;
        }
        return nucleo;
    }

    /** pilar de outro dono ou reservado por outro núcleo não serve */
    public boolean serve(ObeliscoNucleoBlockEntity n) {
        if (!DonoMaquina.mesmoDono(n.dono, dono)) {
            return false;
        }
        BlockPos atual = nucleoValido();
        // A pillar serves a core when it has no valid reservation or is already reserved by that
        // same core.
        return atual == null || atual.equals(n.getBlockPos());
    }

    public void reservar(BlockPos n, @Nullable UUID donoNucleo) {
        if (!n.equals(nucleo)) {
            nucleo = n.immutable();
            setChanged();
        }
        // An owner is filled in only while the pillar has none; an existing owner is never
        // replaced here.
        if (dono == null && donoNucleo != null) {
            dono = donoNucleo;
            setChanged();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registos) {
        super.saveAdditional(tag, registos);
        tag.putInt("Fogux", fogux);
        tag.putInt("Aguix", aguix);
        DonoMaquina.salvar(tag, dono);
        if (nucleo != null) {
            tag.put("Nucleo", NbtPos.escrever(nucleo));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registos) {
        super.loadAdditional(tag, registos);
        fogux = tag.getInt("Fogux");
        aguix = tag.getInt("Aguix");
        // dono is replaced only when the tag carries a Dono UUID, while nucleo is cleared when its
        // key is absent.
        if (tag.hasUUID("Dono")) {
            dono = DonoMaquina.ler(tag);
        }
        nucleo = tag.contains("Nucleo") ? NbtPos.ler(tag.getCompound("Nucleo")) : null;
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder componentes) {
        super.collectImplicitComponents(componentes);
        // Empty pillars attach no component, so items made from them carry no energy data.
        if (fogux + aguix > 0) {
            componentes.set(ModObelisco.ENERGIA_PILAR.get(), new ModObelisco.EnergiaPilar(fogux, aguix));
        }
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput entrada) {
        super.applyImplicitComponents(entrada);
        ModObelisco.EnergiaPilar e = entrada.get(ModObelisco.ENERGIA_PILAR.get());
        if (e != null) {
            fogux = Math.max(0, Math.min(ObeliscoLogica.MAX_PILAR, e.fogux()));
            aguix = Math.max(0, Math.min(ObeliscoLogica.MAX_PILAR, e.aguix()));
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // Energy already travels in the item component, so these keys are stripped from the item's
        // saved block entity data.
        tag.remove("Fogux");
        tag.remove("Aguix");
    }

    // syncs pro cliente (renderer)
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Fogux", fogux);
        tag.putInt("Aguix", aguix);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
