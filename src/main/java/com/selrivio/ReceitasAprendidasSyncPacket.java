/*
 * Carries every machine signature the server holds, as "<signature>#<count>" strings keyed by
 * block id, and replaces the client mirror in ReceitasAprendidas with them. The buffer constructor
 * and toBytes form the stream codec: a varint entry count followed by that many id/string pairs.
 * handle defers the swap to the client's work queue. The server pushes a full snapshot to all
 * players through enviarATodos and to each player as they log in, while logging out resets the
 * client mirror with an empty map.
 */
package com.selrivio;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Leva ao cliente as assinaturas das máquinas ensinadas (com a quantidade
 * de receitas), para {@link ReceitasAprendidas#receberNoCliente}.
 */
public class ReceitasAprendidasSyncPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ReceitasAprendidasSyncPacket> TYPE =
            new CustomPacketPayload.Type<>(SelriVio.id("receitas_aprendidas_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ReceitasAprendidasSyncPacket> STREAM_CODEC =
            StreamCodec.ofMember(ReceitasAprendidasSyncPacket::toBytes, ReceitasAprendidasSyncPacket::new);

    private final Map<ResourceLocation, String> assinaturas;

    public ReceitasAprendidasSyncPacket(Map<ResourceLocation, String> assinaturas) {
        this.assinaturas = assinaturas;
    }

    /**
     * Reads the pairs in the same order toBytes writes them; if an id came twice, the later value
     * would replace the earlier one.
     */
    public ReceitasAprendidasSyncPacket(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        this.assinaturas = new LinkedHashMap<>();
        for (int i = 0; i < n; i++)
            assinaturas.put(buf.readResourceLocation(), buf.readUtf(512));
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(assinaturas.size());
        for (var e : assinaturas.entrySet()) {
            buf.writeResourceLocation(e.getKey());
            // The 512 limit must match readUtf(512) in the reading constructor, so a longer
            // signature cannot be sent.
            buf.writeUtf(e.getValue(), 512);
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // receberNoCliente swaps static maps that client game code reads, so the swap runs through
        // enqueueWork instead of directly in the network handler.
        context.enqueueWork(() -> ReceitasAprendidas.receberNoCliente(assinaturas));
    }

    /** Manda as assinaturas atuais do servidor para todos os jogadores. */
    public static void enviarATodos(MinecraftServer servidor) {
        PacketDistributor.sendToAllPlayers(new ReceitasAprendidasSyncPacket(
                ReceitasAprendidas.de(servidor).assinaturas()));
    }

    /** Envia as assinaturas ao jogador que entra. */
    @EventBusSubscriber(modid = "selrivio")
    public static class AoEntrar {

        @SubscribeEvent
        public static void entrou(PlayerEvent.PlayerLoggedInEvent event) {
            // Only server players get the snapshot, read from the overworld saved data of their
            // own server.
            if (event.getEntity() instanceof ServerPlayer p && p.getServer() != null) {
                ModMessages.sendToPlayer(new ReceitasAprendidasSyncPacket(
                        ReceitasAprendidas.de(p.getServer()).assinaturas()), p);
            }
        }
    }

    /** Ao sair do servidor a memória do cliente volta limpa. */
    @EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
    public static class AoSair {

        @SubscribeEvent
        public static void saiu(ClientPlayerNetworkEvent.LoggingOut event) {
            // An empty map empties every mirror map, so client counts read 0 and no forno= or
            // igual= links remain until the next sync.
            ReceitasAprendidas.receberNoCliente(Map.of());
        }
    }
}
