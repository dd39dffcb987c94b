/*
 * Client-to-server message for one action on an Interface Arcana: a block position, an action
 * code, an index and a free NBT tag for extra data. On the server thread the handler requires a
 * server player within 8 blocks of the block centre (squared distance 64) and an Interface Arcana
 * block entity at that position. It then dispatches the code to one block-entity method; unknown
 * codes do nothing.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Uma ação na Interface Arcana vinda do client. O server só a aplica se o
 * jogador estiver a até 8 blocos da interface.
 */
public class InterfaceAcaoPacket implements CustomPacketPayload {
    public static final Type<InterfaceAcaoPacket> TYPE =
            new Type<>(SelriVio.id("interface_acao_packet"));

    public static final StreamCodec<RegistryFriendlyByteBuf, InterfaceAcaoPacket> STREAM_CODEC =
            StreamCodec.ofMember(InterfaceAcaoPacket::toBytes, InterfaceAcaoPacket::new);

    /**
     * Action codes sent in the acao field; the switch in handle maps each code to one block-entity
     * call.
     */
    public static final int ALTERNAR = 0;
    public static final int GRAVAR_PADRAO = 1;
    public static final int APAGAR_PADRAO = 2;
    public static final int ESCOLHER_COMBUSTIVEL = 3;
    public static final int ALTERNAR_UMA_VEZ = 4;

    private final BlockPos pos;
    private final int acao;
    /**
     * indice goes straight to the block entity; ESCOLHER_COMBUSTIVEL and ALTERNAR_UMA_VEZ ignore
     * it and read dados instead.
     */
    private final int indice;
    /**
     * Extra payload: the pattern for GRAVAR_PADRAO, the "Item" compound for ESCOLHER_COMBUSTIVEL,
     * the "Bloco" id for ALTERNAR_UMA_VEZ.
     */
    private final CompoundTag dados;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public InterfaceAcaoPacket(BlockPos pos, int acao, int indice, CompoundTag dados) {
        this.pos = pos;
        this.acao = acao;
        this.indice = indice;
        // A null tag becomes an empty compound so writeNbt and the handler always get a tag.
        this.dados = dados == null ? new CompoundTag() : dados;
    }

    public InterfaceAcaoPacket(RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        this.acao = buf.readVarInt();
        this.indice = buf.readVarInt();
        CompoundTag t = buf.readNbt();
        // Same guard on decode, so the handler never sees a null dados.
        this.dados = t == null ? new CompoundTag() : t;
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeVarInt(acao);
        buf.writeVarInt(indice);
        buf.writeNbt(dados);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            // Longe demais do bloco (mais de 8 blocos): ignora.
            if (player.distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) return;

            // The block entity is looked up in the sender's own level; any other block at pos ends
            // the work.
            if (!(player.level().getBlockEntity(pos) instanceof InterfaceArcanaBlockEntity be)) return;

            switch (acao) {
                case ALTERNAR -> be.alternar(indice);
                case GRAVAR_PADRAO -> {
                    // O server remonta o padrão e só o grava se for válido.
                    PadraoProcessamento p = PadraoProcessamento.carregar(dados, player.level().registryAccess());
                    // An invalid pattern is dropped with no reply to the client.
                    if (p.valido()) be.gravarPadrao(indice, p);
                }
                case APAGAR_PADRAO -> be.apagarPadrao(indice);
                // The fuel is parsed from the "Item" compound with the level's registries; without
                // that key EMPTY is passed.
                case ESCOLHER_COMBUSTIVEL -> be.escolherCombustivel(dados.contains("Item")
                        ? ItemStack.parseOptional(player.level().registryAccess(), dados.getCompound("Item"))
                        : ItemStack.EMPTY);
                case ALTERNAR_UMA_VEZ -> {
                    ResourceLocation id = ResourceLocation.tryParse(dados.getString("Bloco"));
                    // A malformed id makes tryParse return null, and the action is skipped.
                    if (id != null) be.alternarUmaDeCadaVez(id);
                }
                default -> {}
            }
        });
    }
}
