/*
 * Network payload carrying a block position and a new name, which handle passes to
 * TapeteViagem.renomear on the server.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class TapeteRenomearPacket implements CustomPacketPayload {

    public static final Type<TapeteRenomearPacket> TYPE =
            new Type<>(SelriVio.id("tapete_renomear"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TapeteRenomearPacket> STREAM_CODEC =
            StreamCodec.ofMember(TapeteRenomearPacket::toBytes, TapeteRenomearPacket::new);

    private final BlockPos pos;
    private final String nome;

    public TapeteRenomearPacket(BlockPos pos, String nome) {
        this.pos = pos;
        this.nome = nome;
    }

    public TapeteRenomearPacket(RegistryFriendlyByteBuf buf) {
        // The reader enforces the same 64-character limit as the writer; a longer name fails to
        // encode rather than being cut.
        this(buf.readBlockPos(), buf.readUtf(64));
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        // O nome vai no pacote com no máximo 64 caracteres.
        buf.writeUtf(nome, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // Work is queued onto the main thread and runs only when the context player is a
        // ServerPlayer; the name is passed on as received.
        ctx.enqueueWork(() -> {
            Player jogador = ctx.player();
            if (jogador instanceof ServerPlayer p) {
                TapeteViagem.renomear(p, pos, nome);
            }
        });
    }
}
