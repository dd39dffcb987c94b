/*
 * Server-to-client payload for one flight effect between two block positions. On the server,
 * enviar drops requests from non-server levels and paths longer than 96 blocks, and sends the
 * packet to players near the midpoint of the path. On the client, handle passes the positions and
 * type to FluxoArcanoCliente.comecar.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Servidor → cliente: efeito visual de um voo entre duas posições.
 * {@code tipo}: {@link #IDA}, {@link #VOLTA}, {@link #FOGUX}, {@link #FLUIDO}
 * ou {@link #CONCLUSAO}.
 */
public class FluxoArcanoPacket implements CustomPacketPayload {
    public static final Type<FluxoArcanoPacket> TYPE = new Type<FluxoArcanoPacket>(SelriVio.id("fluxo_arcano_packet"));
    /**
     * The codec writes the start position, the end position and then the type as a varint, and the
     * buffer constructor reads them back in that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluxoArcanoPacket> STREAM_CODEC = StreamCodec.ofMember(
            (pacote, buf) -> pacote.toBytes(buf),
            buf -> new FluxoArcanoPacket(buf));

    public static final int IDA = 0;
    public static final int VOLTA = 1;
    public static final int FOGUX = 2;
    public static final int FLUIDO = 3;

    /** Sem voo: só o brilho de conclusão na posição de origem. */
    public static final int CONCLUSAO = 9;

    final BlockPos de;
    final BlockPos para;
    final int tipo;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public FluxoArcanoPacket(BlockPos de, BlockPos para, int tipo) {
        this.de = de;
        this.para = para;
        this.tipo = tipo;
    }

    public FluxoArcanoPacket(RegistryFriendlyByteBuf buf) {
        this.de = buf.readBlockPos();
        this.para = buf.readBlockPos();
        this.tipo = buf.readVarInt();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(this.de);
        buf.writeBlockPos(this.para);
        buf.writeVarInt(this.tipo);
    }

    public static void enviar(Level level, BlockPos de, BlockPos para, int tipo) {
        // A call made with a client-side level does nothing.
        if (!(level instanceof ServerLevel sl)) {
            return;
        }
        // distSqr is compared with 96 squared (9216), so paths longer than 96 blocks send nothing.
        double dist = de.distSqr(para);
        if (dist > 96 * 96) {
            return;
        }
        // Enviado a partir do ponto médio do trajeto, aos jogadores num raio de 48 blocos.
        double cx = (de.getX() + para.getX()) / 2.0 + 0.5;
        double cy = (de.getY() + para.getY()) / 2.0 + 0.5;
        double cz = (de.getZ() + para.getZ()) / 2.0 + 0.5;
        // Passing null for the excluded player means every player within 48 blocks of the midpoint
        // gets the packet. The positions are made immutable before they are stored in it.
        PacketDistributor.sendToPlayersNear(sl, null, cx, cy, cz, 48,
                new FluxoArcanoPacket(de.immutable(), para.immutable(), tipo));
    }

    public void handle(IPayloadContext context) {
        // The client effect is queued onto the main client thread, because comecar reads the level
        // and changes the shared flight list.
        context.enqueueWork(() -> FluxoArcanoCliente.comecar(de, para, tipo));
    }
}
