/*
 * A client-to-server payload that carries an action code and an order id, written by toBytes as
 * two varints in that order and read back by the buffer constructor. On receipt, handle defers the
 * work to the game thread and drops it unless the sender is a server player. It then finds the
 * terminal block entity that player has open and sends the code to view, cancel, cancel-all or the
 * pause toggle; unknown codes and a missing terminal do nothing.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Ação do jogador sobre uma encomenda: ver, cancelar uma, cancelar todas ou pausar/retomar. É aplicada ao
 * terminal que o jogador tem aberto, resolvido no servidor a partir do jogador.
 */
public class EncomendaAcaoPacket implements CustomPacketPayload {

    /**
     * These values are the wire format of acao, so both sides must agree on them.
     */
    public static final int VER = 0;
    public static final int CANCELAR = 1;
    public static final int CANCELAR_TODAS = 2;
    public static final int PAUSAR = 3;

    public static final Type<EncomendaAcaoPacket> TYPE =
            new Type<>(SelriVio.id("encomenda_acao_packet"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EncomendaAcaoPacket> STREAM_CODEC =
            StreamCodec.ofMember(EncomendaAcaoPacket::toBytes, EncomendaAcaoPacket::new);

    private final int acao;
    private final int id;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public EncomendaAcaoPacket(int acao, int id) {
        this.acao = acao;
        this.id = id;
    }

    /**
     * Must read in the same order that toBytes writes.
     */
    public EncomendaAcaoPacket(RegistryFriendlyByteBuf buf) {
        this.acao = buf.readVarInt();
        this.id = buf.readVarInt();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(acao);
        buf.writeVarInt(id);
    }

    public void handle(IPayloadContext context) {
        // enqueueWork runs the lambda on the main thread, where the block entity can be used.
        context.enqueueWork(() -> {
            Player jogador = context.player();
            // A sender that is not a ServerPlayer ends the work with no effect.
            ServerPlayer player = jogador instanceof ServerPlayer s ? s : null;
            if (player == null) {
                return;
            }
            ObservadorAstraBlockEntity obs = ObservadorAstraBlockEntity.doTerminalAberto(player);
            if (obs == null) {
                return;
            }
            switch (acao) {
                case VER -> obs.verEncomenda(player, id);
                case CANCELAR -> obs.cancelarEncomenda(id);
                // Calls the same cancel method with −1 instead of the packet's id.
                case CANCELAR_TODAS -> obs.cancelarEncomenda(-1);
                case PAUSAR -> obs.alternarPausa(id);
                default -> { }
            }
        });
    }
}
