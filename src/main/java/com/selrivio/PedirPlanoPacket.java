package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente -> servidor. O terminal pede ao servidor o plano de craft de UM pedido do armazém;
 * o servidor calcula e responde com {@link PlanoRespostaPacket}.
 */
public class PedirPlanoPacket implements CustomPacketPayload {

    public static final Type<PedirPlanoPacket> TYPE = new Type<>(SelriVio.id("pedir_plano_packet"));

    /**
     * Reading goes through the constructor, so the field order in toBytes and in the buffer
     * constructor must stay identical.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PedirPlanoPacket> STREAM_CODEC =
            StreamCodec.ofMember(PedirPlanoPacket::toBytes, PedirPlanoPacket::new);

    /** Nº de correlação, devolvido na resposta. */
    private final int idPedido;
    /** O item a planejar. */
    private final ItemStack item;
    private final int quantidade;
    /** A receita escolhida no painel, ou vazio. */
    private final String receita;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public PedirPlanoPacket(int idPedido, ItemStack item, int quantidade, String receita) {
        this.idPedido = idPedido;
        this.item = item;
        this.quantidade = quantidade;
        // A null recipe is stored as "", so toBytes can always write it and handle treats "" as no
        // recipe chosen.
        this.receita = receita == null ? "" : receita;
    }

    public PedirPlanoPacket(RegistryFriendlyByteBuf buf) {
        this.idPedido = buf.readVarInt();
        this.item = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        this.quantidade = buf.readVarInt();
        // The 512 limit must match toBytes; a longer string from the client fails decoding instead
        // of being accepted.
        this.receita = buf.readUtf(512);
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(idPedido);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, item);
        buf.writeVarInt(quantidade);
        buf.writeUtf(receita, 512);
    }

    public void handle(IPayloadContext context) {
        // The work runs on the main thread, because planning reads the block entity and the world.
        context.enqueueWork(() -> {
            ServerPlayer player = context.player() instanceof ServerPlayer p ? p : null;
            if (player == null) return;
            // Sem o terminal aberto, não há plano a calcular.
            ObservadorAstraBlockEntity obs = ObservadorAstraBlockEntity.doTerminalAberto(player);
            // A zero or negative quantity sent by the client is dropped without a reply, so the
            // client request stays unanswered.
            if (obs == null || quantidade <= 0) return;
            PlanejadorCrafting.Resultado plano = obs.planejarComCessao(
                    item, quantidade, receita.isEmpty() ? null : receita);
            ModMessages.sendToPlayer(
                    new PlanoRespostaPacket(idPedido, plano, obs.receitaLembrada(item.getItem())), player);
        });
    }
}
