/*
 * Network payload carrying a reason code and a recharge count; handle passes them to
 * TapeteCameraCliente.chegou on the receiving side's main thread.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class TapeteChegouPacket implements CustomPacketPayload {

    public static final Type<TapeteChegouPacket> TYPE =
            new Type<>(SelriVio.id("tapete_chegou"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TapeteChegouPacket> STREAM_CODEC =
            StreamCodec.ofMember(TapeteChegouPacket::toBytes, TapeteChegouPacket::new);

    private final int motivo;
    private final int recarga;

    public TapeteChegouPacket(int motivo, int recarga) {
        this.motivo = motivo;
        this.recarga = recarga;
    }

    public TapeteChegouPacket(RegistryFriendlyByteBuf buf) {
        // Reads in the order toBytes writes; motivo travels as one signed byte, so only values
        // from -128 to 127 return unchanged.
        this(buf.readByte(), buf.readVarInt());
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeByte(motivo);
        buf.writeVarInt(recarga);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> TapeteCameraCliente.chegou(motivo, recarga));
    }
}
