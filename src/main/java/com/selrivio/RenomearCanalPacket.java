package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Novo nome de um canal do roteador, vindo da caixa de texto da tela.
 */
public class RenomearCanalPacket implements CustomPacketPayload {

    public static final Type<RenomearCanalPacket> TYPE =
            new Type<>(SelriVio.id("renomear_canal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RenomearCanalPacket> STREAM_CODEC =
            StreamCodec.ofMember(RenomearCanalPacket::toBytes, RenomearCanalPacket::new);

    private final int canal;
    private final String nome;

    public RenomearCanalPacket(int canal, String nome) {
        this.canal = canal;
        this.nome = nome;
    }

    public RenomearCanalPacket(RegistryFriendlyByteBuf buf) {
        // 64 bounds what a client can send; renomearCanal still cuts the name to MAX_NOME_CANAL.
        this(buf.readVarInt(), buf.readUtf(64));
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(canal);
        buf.writeUtf(nome, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only the router of the player's open menu can be renamed.
            if (ctx.player() instanceof ServerPlayer p && p.containerMenu instanceof RoteadorMagicoMenu m
                    && m.stillValid(p)) {
                m.blockEntity.renomearCanal(canal, nome);
            }
        });
    }
}
