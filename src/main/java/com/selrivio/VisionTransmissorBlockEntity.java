package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ponte sem fio do Transmissor de Visão: guarda um cartão de ligação e, pelo endereço
 * gravado nele, leva à rede do observador os cofres que o visualizador do destino enxerga.
 */
public class VisionTransmissorBlockEntity extends BlockEntity {

    /** Um único espaço, só para um cartão de ligação. */
    public final ItemStackHandler inventario = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // The renderer and the particles read the card on the client, so every change is sent.
            if (level != null && !level.isClientSide()) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) { return stack.getItem() instanceof CartaoLigacaoItem; }
        @Override public int getSlotLimit(int slot) { return 1; }
    };

    public VisionTransmissorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VISION_TRANSMISSOR_BE.get(), pos, state);
    }

    /** O visualizador para onde o cartão aponta, ou null sem cartão ou com um cartão em branco. */
    @Nullable
    public BlockPos getDestinoLinkado() {
        ItemStack cartao = inventario.getStackInSlot(0);
        if (!(cartao.getItem() instanceof CartaoLigacaoItem) || !DadosItem.tem(cartao, "LinkX")) return null;
        CompoundTag tag = DadosItem.ler(cartao);
        return new BlockPos(tag.getInt("LinkX"), tag.getInt("LinkY"), tag.getInt("LinkZ"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventario", inventario.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inventario.deserializeNBT(registries, tag.getCompound("inventario"));
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }
}
