package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente → servidor: o jogador ligou/desligou o jato do dragão. Só o {@code ligado}
 * atravessa o fio — a intenção; quem decide o que fazer com ela é o servidor.
 */
public class JatoDragaoPacket implements CustomPacketPayload {

    public static final Type<JatoDragaoPacket> TYPE = new Type<>(SelriVio.id("jato_dragao_packet"));

    /**
     * The wire format is a single boolean. The decoding constructor must read exactly what toBytes
     * writes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JatoDragaoPacket> STREAM_CODEC =
            StreamCodec.ofMember(JatoDragaoPacket::toBytes, JatoDragaoPacket::new);

    private final boolean ligado;

    public JatoDragaoPacket(boolean ligado) { this.ligado = ligado; }

    public JatoDragaoPacket(RegistryFriendlyByteBuf buf) { this(buf.readBoolean()); }

    public void toBytes(RegistryFriendlyByteBuf buf) { buf.writeBoolean(ligado); }

    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        // Runs on the server thread. A payload whose sender is not a ServerPlayer is dropped.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer p) EventosDragao.jato(p, ligado);
        });
    }
}
