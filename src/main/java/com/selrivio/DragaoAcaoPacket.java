/*
 * Client-to-server edit of the dragon's colours, sent as action, index and value. The server
 * applies it only while the sender has a valid DragaoMenu open. COR writes one of three colour
 * slots and COR_PADRAO restores all three. Any other action, or an index outside 0 to 2, is
 * ignored.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Ação do jogador no menu aberto do dragão; só é aplicada enquanto esse menu
 * continuar válido para ele.
 */
public class DragaoAcaoPacket implements CustomPacketPayload {

    public static final Type<DragaoAcaoPacket> TYPE =
            new Type<>(SelriVio.id("dragao_acao_packet"));

    /**
     * Fields are written as varint, varint and a full int, and read back in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DragaoAcaoPacket> STREAM_CODEC =
            StreamCodec.ofMember(DragaoAcaoPacket::toBytes, DragaoAcaoPacket::new);

    /** Troca a cor de índice {@code a} (0 a 2) pelo RGB {@code b}. */
    public static final int COR = 0;
    /** Restaura as três cores padrão. */
    public static final int COR_PADRAO = 1;

    private final int acao;
    private final int a;
    private final int b;

    public DragaoAcaoPacket(int acao, int a, int b) {
        this.acao = acao;
        this.a = a;
        this.b = b;
    }

    public DragaoAcaoPacket(RegistryFriendlyByteBuf buf) {
        this(buf.readVarInt(), buf.readVarInt(), buf.readInt());
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(acao);
        buf.writeVarInt(a);
        buf.writeInt(b);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer p)) return;
            if (!(p.containerMenu instanceof DragaoMenu menu) || !menu.stillValid(p)) return;
            var d = menu.dados;
            // b is masked to 24-bit RGB; for example 0xFF123456 is stored as 0x123456, dropping
            // the alpha byte.
            if (acao == COR && a >= 0 && a < 3) {
                d.cores[a] = b & 0xFFFFFF;
            } else if (acao == COR_PADRAO) {
                System.arraycopy(DadosDragao.CORES_PADRAO, 0, d.cores, 0, 3);
            } else {
                // Unknown actions return here, so marcar runs only after a real change.
                return;
            }
            d.marcar();
        });
    }
}
