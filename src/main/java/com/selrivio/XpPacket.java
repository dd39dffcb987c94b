/*
 * Carries two integers, a type and an amount, in a network payload and applies them to the server
 * player's open menu. The codec writes and reads both values as ints in the same order, and the
 * handler hands them to ArmazemXpMenu only if that menu is the one open.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class XpPacket implements CustomPacketPayload {

    public static final Type<XpPacket> TYPE =
        new Type<>(SelriVio.id("xp_packet"));

    /**
     * Pairs toBytes with the buffer constructor, so both must keep the same field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, XpPacket> STREAM_CODEC =
        StreamCodec.ofMember(XpPacket::toBytes, XpPacket::new);

    private final int tipo;
    private final int quantia;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public XpPacket(int tipo, int quantia) {
        this.tipo = tipo;
        this.quantia = quantia;
    }

    /**
     * Reads tipo then quantia, matching toBytes; changing one side alone would swap the values.
     */
    public XpPacket(RegistryFriendlyByteBuf buf) {
        this.tipo = buf.readInt();
        this.quantia = buf.readInt();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeInt(tipo);
        buf.writeInt(quantia);
    }

    public void handle(IPayloadContext context) {
        // enqueueWork runs the lambda on the main game thread, where containerMenu can be read and
        // changed.
        context.enqueueWork(() -> {
            // Any player that is not a ServerPlayer yields null, so the packet does nothing there.
            var jogadorServidor = context.player() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
            if (jogadorServidor != null) {
                var menuAberto = jogadorServidor.containerMenu;

                // If the player has closed or switched menus before the packet arrives, the values
                // are dropped.
                if (menuAberto instanceof ArmazemXpMenu xpMenu) {
                    xpMenu.processarXpNoServidor(jogadorServidor, tipo, quantia);
                }
            }
        });
    }
}
