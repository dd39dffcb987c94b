package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * O terminal pede a lista atual da rede; a resposta vai no SyncTerminalResponsePacket.
 */
public class SyncTerminalRequestPacket implements CustomPacketPayload {

    public static final Type<SyncTerminalRequestPacket> TYPE =
            new Type<>(SelriVio.id("sync_terminal_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncTerminalRequestPacket> STREAM_CODEC =
            StreamCodec.ofMember(SyncTerminalRequestPacket::toBytes, SyncTerminalRequestPacket::new);

    private final BlockPos pos;

    public SyncTerminalRequestPacket(BlockPos pos) {
        this.pos = pos;
    }

    public SyncTerminalRequestPacket(RegistryFriendlyByteBuf buf) {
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
            // Only the observer behind the player's open terminal answers, so a client cannot
            // read a network by sending another position.
            ObservadorAstraBlockEntity obs = ObservadorAstraBlockEntity.doTerminalAberto(p);
            if (obs != null && obs.getBlockPos().equals(pos)) obs.sincronizarJogador(p);
        });
    }
}
