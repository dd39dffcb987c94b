/*
 * Carries a client's request to travel from an origin carpet to a destination (dimension id plus
 * position). The server runs every check and the teleport through TapeteViagem.viajar, then
 * replies with a TapeteChegouPacket holding the result code and the remaining cooldown.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Pedido do cliente pra viajar até um tapete. A conferência toda fica em
 * {@link TapeteViagem#viajar}; aqui só se lê o payload e responde com o resultado.
 */
public class TapeteViajarPacket implements CustomPacketPayload {

    public static final Type<TapeteViajarPacket> TYPE = new Type<>(SelriVio.id("tapete_viajar"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TapeteViajarPacket> STREAM_CODEC =
            StreamCodec.ofMember(TapeteViajarPacket::toBytes, TapeteViajarPacket::new);

    private final BlockPos origem;
    private final ResourceLocation dim;
    private final BlockPos destino;

    public TapeteViajarPacket(BlockPos origem, ResourceLocation dim, BlockPos destino) {
        this.origem = origem;
        this.dim = dim;
        this.destino = destino;
    }

    /**
     * Reads in the same order toBytes writes (origin, dimension, destination); changing either one
     * alone breaks decoding.
     */
    public TapeteViajarPacket(RegistryFriendlyByteBuf buf) {
        this(buf.readBlockPos(), buf.readResourceLocation(), buf.readBlockPos());
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(origem);
        buf.writeResourceLocation(dim);
        buf.writeBlockPos(destino);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // Runs on the server thread, because viajar touches the world and the shared session map.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer p)) return;
            // An id with no loaded level comes back as DIMENSAO.
            int motivo = TapeteViagem.viajar(p, origem,
                    net.minecraft.resources.ResourceKey.create(
                            net.minecraft.core.registries.Registries.DIMENSION, dim),
                    destino);
            // Replies even on failure. The cooldown is read after travel, so a successful trip
            // reports the full 600 ticks.
            TapeteViagem.enviar(p, new TapeteChegouPacket(motivo, TapeteViagem.recargaRestante(p)));
        });
    }
}
