/*
 * Defines a network payload that carries one integer index, sent as a VarInt, asking the server to
 * cancel a task on the block entity whose terminal the sender has open. The codec reads through
 * the buffer constructor and writes through toBytes. handle defers the work to the main thread,
 * then finds the open terminal and passes the index to cancelarTarefa.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class CancelarCraftingPacket implements CustomPacketPayload {

    /**
     * Written like any other index, so as a VarInt this -1 takes five bytes on the wire.
     */
    public static final int TODAS = -1;
    public static final Type<CancelarCraftingPacket> TYPE =
            new Type<>(SelriVio.id("cancelar_crafting_packet"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CancelarCraftingPacket> STREAM_CODEC =
            StreamCodec.ofMember(CancelarCraftingPacket::toBytes, CancelarCraftingPacket::new);
    private final int indice;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public CancelarCraftingPacket(int indice) {
        this.indice = indice;
    }

    public CancelarCraftingPacket(RegistryFriendlyByteBuf buf) {
        this.indice = buf.readVarInt();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(indice);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            // A context player that is not a ServerPlayer becomes null, so the queued work ends
            // without effect.
            ServerPlayer player = context.player() instanceof ServerPlayer jogadorServidor
                    ? jogadorServidor
                    : null;

            if (player == null) return;

            // When the player has no terminal open this is null and the request is dropped.
            ObservadorAstraBlockEntity obs = ObservadorAstraBlockEntity.doTerminalAberto(player);

            if (obs != null) {
                obs.cancelarTarefa(indice);
            }
        });
    }
}
