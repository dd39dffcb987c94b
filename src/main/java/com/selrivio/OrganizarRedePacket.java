package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Botão "organizar" do terminal: junta e ordena o conteúdo de cada Cofre de Astra da rede
 * e reenvia a lista a quem tem o terminal aberto.
 */
public class OrganizarRedePacket implements CustomPacketPayload {

    public static final Type<OrganizarRedePacket> TYPE =
            new Type<>(SelriVio.id("organizar_rede"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OrganizarRedePacket> STREAM_CODEC =
            StreamCodec.ofMember(OrganizarRedePacket::toBytes, OrganizarRedePacket::new);

    private final BlockPos pos;

    public OrganizarRedePacket(BlockPos pos) {
        this.pos = pos;
    }

    public OrganizarRedePacket(RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer p)) return;
            ObservadorAstraBlockEntity obs = ObservadorAstraBlockEntity.doTerminalAberto(p);
            if (obs == null || !obs.getBlockPos().equals(pos)) return;
            Level level = obs.getLevel();
            // Os cofres conectados e os remotos; posições em chunks descarregados ficam de fora.
            for (BlockPos c : obs.inventariosDaRede()) {
                if (level.isLoaded(c) && level.getBlockEntity(c) instanceof CofreAstraBlockEntity cofre) {
                    cofre.organizarInventario();
                    cofre.setChanged();
                }
            }
            obs.sincronizarTodos();
        });
    }
}
