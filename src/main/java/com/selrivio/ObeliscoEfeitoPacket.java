package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Um efeito da redoma, enviado do servidor para o cliente aplicar no núcleo daquela posição.
 */
public record ObeliscoEfeitoPacket(BlockPos nucleo, int tipo, int dado) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ObeliscoEfeitoPacket> TYPE =
            new CustomPacketPayload.Type<>(SelriVio.id("obelisco_efeito"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ObeliscoEfeitoPacket> STREAM_CODEC =
            StreamCodec.ofMember(ObeliscoEfeitoPacket::escrever, ObeliscoEfeitoPacket::ler);

    /** Versão do protocolo deste pacote. */
    public static final String VERSAO = "1";

    private static ObeliscoEfeitoPacket ler(RegistryFriendlyByteBuf buf) {
        // The read order must match escrever exactly: position, type, then data.
        return new ObeliscoEfeitoPacket(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt());
    }

    private void escrever(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(nucleo);
        buf.writeVarInt(tipo);
        buf.writeVarInt(dado);
    }

    @Override public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // O efeito mexe no mundo do cliente, por isso corre na linha principal.
    public void handle(IPayloadContext ctx) {
        // Network handlers run off the main thread; enqueueWork moves the world access in
        // ObeliscoCliente.efeito onto the client thread.
        ctx.enqueueWork(() -> ObeliscoCliente.efeito(nucleo, tipo, dado));
    }

    public static void registrar(RegisterPayloadHandlersEvent e) {
        e.registrar(VERSAO).playToClient(TYPE, STREAM_CODEC, ObeliscoEfeitoPacket::handle);
    }

    /** Manda o efeito a todos os jogadores que acompanham o chunk do núcleo. */
    public static void enviar(ServerLevel sl, BlockPos nucleo, int tipo, int dado) {
        PacketDistributor.sendToPlayersTrackingChunk(sl, new ChunkPos(nucleo),
                new ObeliscoEfeitoPacket(nucleo.immutable(), tipo, dado));
    }
}
