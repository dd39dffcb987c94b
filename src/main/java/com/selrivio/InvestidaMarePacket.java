/*
 * A payload with no fields: the codec writes and reads nothing, so only the TYPE id is sent. On
 * receipt, handle queues work through the context, and that work calls EventosRoupao.investida for
 * the context's player only when that player is a ServerPlayer.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Pacote sem dados: pede ao servidor que execute a investida do jogador
 * que o enviou.
 */
public class InvestidaMarePacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<InvestidaMarePacket> TYPE =
            new CustomPacketPayload.Type<>(SelriVio.id("investida_mare"));

    public static final StreamCodec<RegistryFriendlyByteBuf, InvestidaMarePacket> STREAM_CODEC =
            StreamCodec.ofMember(InvestidaMarePacket::toBytes, InvestidaMarePacket::new);

    public InvestidaMarePacket() {}

    /**
     * The buffer is deliberately left unread, matching toBytes, which writes nothing.
     */
    public InvestidaMarePacket(RegistryFriendlyByteBuf buf) {}

    public void toBytes(RegistryFriendlyByteBuf buf) {}

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // enqueueWork runs the body on the main game thread rather than the network thread.
        ctx.enqueueWork(() -> {
            Player jogador = ctx.player();
            if (jogador instanceof ServerPlayer p) {
                EventosRoupao.investida(p);
            }
        });
    }
}
