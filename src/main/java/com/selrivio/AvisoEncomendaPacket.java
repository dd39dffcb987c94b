/*
 * Notifies the client that an order batch is ready or has failed, carrying a one-count item, the
 * quantity, a success flag and a message. STREAM_CODEC writes through toBytes and reads back
 * through the buffer constructor, so both must keep the same field order. On arrival, handle hands
 * the fields to AvisoToast.mostrar.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Servidor → cliente: um lote de encomenda ficou pronto (ou falhou). O cliente
 * mostra um toast com o ícone do item e um som próprio.
 */
public class AvisoEncomendaPacket implements CustomPacketPayload {

    public static final Type<AvisoEncomendaPacket> TYPE =
            new Type<>(SelriVio.id("aviso_encomenda_packet"));

    /**
     * Wire order is item, varint quantity, boolean, component; changing one side without the other
     * corrupts decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AvisoEncomendaPacket> STREAM_CODEC =
            StreamCodec.ofMember(
                    (pacote, buf) -> pacote.toBytes(buf),
                    AvisoEncomendaPacket::new);

    final ItemStack alvo;      // contagem normalizada em 1
    final int quantidade;
    final boolean ok;
    final Component mensagem;

    public AvisoEncomendaPacket(ItemStack alvo, int quantidade, boolean ok, Component mensagem) {
        // The count is forced to 1 so only the item identity travels; for example, 64 diamonds
        // become a single diamond with quantidade 64.
        this.alvo = alvo.copyWithCount(1);
        this.quantidade = quantidade;
        this.ok = ok;
        this.mensagem = mensagem;
    }

    public AvisoEncomendaPacket(RegistryFriendlyByteBuf buf) {
        this.alvo = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        this.quantidade = buf.readVarInt();
        this.ok = buf.readBoolean();
        this.mensagem = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf);
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, alvo);
        buf.writeVarInt(quantidade);
        buf.writeBoolean(ok);
        ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, mensagem);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // enqueueWork defers the toast to the game thread, since toasts and sounds are client
        // state.
        ctx.enqueueWork(() -> AvisoToast.mostrar(alvo, quantidade, ok, mensagem));
    }
}
