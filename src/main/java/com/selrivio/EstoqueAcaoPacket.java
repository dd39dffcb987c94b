/*
 * Carries a client's request to change a stock rule on the terminal the player has open. It is
 * encoded as a varint action, a varint index, an optional item stack and a varlong value. The
 * handler runs on the server thread and ignores a sender that is not a server player, an empty
 * item, or a player with no open terminal. Otherwise it dispatches on the action code and then
 * resends progress to the player.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class EstoqueAcaoPacket implements CustomPacketPayload {
    /**
     * Action codes sent as the first varint; a code matching no case changes nothing but still
     * triggers the progress resend.
     */
    public static final int ADICIONAR = 0;
    public static final int ALVO = 1;
    public static final int ALTERNAR = 2;
    public static final int REMOVER = 3;
    public static final Type<EstoqueAcaoPacket> TYPE = new Type<>(SelriVio.id("estoque_acao_packet"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EstoqueAcaoPacket> STREAM_CODEC =
            StreamCodec.ofMember(EstoqueAcaoPacket::toBytes, EstoqueAcaoPacket::new);

    private final int acao;
    private final int indice;
    private final ItemStack item;
    private final long valor;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public EstoqueAcaoPacket(int acao, int indice, ItemStack item, long valor) {
        this.acao = acao;
        this.indice = indice;
        // Only the item's identity matters to the rules, so the count is normalised to one before
        // sending.
        this.item = item.copyWithCount(1);
        this.valor = valor;
    }

    public EstoqueAcaoPacket(RegistryFriendlyByteBuf buf) {
        this.acao = buf.readVarInt();
        this.indice = buf.readVarInt();
        this.item = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        this.valor = buf.readVarLong();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(acao);
        buf.writeVarInt(indice);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, item);
        buf.writeVarLong(valor);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = context.player() instanceof ServerPlayer sp ? sp : null;
            if (player == null || item.isEmpty()) return;
            ObservadorAstraBlockEntity obs = ObservadorAstraBlockEntity.doTerminalAberto(player);
            if (obs == null) return;
            switch (acao) {
                case ADICIONAR -> {
                    // A requested target below 1, such as 0, becomes 1 both in the stored rule and
                    // in the confirmation message; a refused add reports the rule list as full,
                    // passing 32 to the message.
                    if (obs.adicionarRegra(player.getUUID(), item, Math.max(1L, valor)))
                        player.displayClientMessage(Component.translatable("selrivio.estoque.adicionada",
                                TemaAstra.numero(Math.max(1L, valor)), item.getHoverName()), true);
                    else player.displayClientMessage(Component.translatable("selrivio.estoque.cheio", 32), true);
                }
                case ALVO -> obs.mudarAlvoDaRegra(indice, item, valor);
                case ALTERNAR -> obs.alternarRegra(indice, item);
                case REMOVER -> obs.removerRegra(indice, item);
            }
            // Runs after every action once a terminal is found, so the client view refreshes even
            // when the rule change did nothing.
            obs.enviarProgresso(player);
        });
    }
}
