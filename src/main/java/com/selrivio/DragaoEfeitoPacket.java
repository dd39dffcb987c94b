package com.selrivio;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Efeito do dragão de um jogador, enviado ao próprio jogador e a quem o
 * acompanha.
 */
public class DragaoEfeitoPacket implements CustomPacketPayload {

    public static final Type<DragaoEfeitoPacket> TYPE =
            new Type<>(SelriVio.id("dragao_efeito_packet"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DragaoEfeitoPacket> STREAM_CODEC =
            StreamCodec.ofMember(DragaoEfeitoPacket::toBytes, DragaoEfeitoPacket::new);

    public static final byte COLETOU = 0;
    public static final byte SOPROU = 1;
    public static final byte ACORDOU = 2;
    public static final byte COMEU = 3;
    public static final byte ESCOVADO = 4;

    public static final int PAUSA = 10; // ticks mínimos entre dois envios do mesmo tipo

    /** Jogador → tick do último envio de cada tipo de efeito. */
    private static final Map<UUID, long[]> ULTIMO = new HashMap<>();

    public final int idJogador;
    public final byte tipo;
    public final byte dado;

    public DragaoEfeitoPacket(int idJogador, byte tipo, byte dado) {
        this.idJogador = idJogador;
        this.tipo = tipo;
        this.dado = dado;
    }

    public DragaoEfeitoPacket(RegistryFriendlyByteBuf buf) {
        this(buf.readVarInt(), buf.readByte(), buf.readByte());
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(idJogador);
        buf.writeByte(tipo);
        buf.writeByte(dado);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Without a player the time falls back to 0.
            long agora = ctx.player() == null ? 0L : ctx.player().level().getGameTime();
            ChegadasDragao.receberEfeito(idJogador, tipo, dado, agora);
        });
    }

    /** Graus → fração de volta em 1/256, num byte. */
    public static byte yawEmByte(float graus) {
        // One full turn maps to 256, e.g. 90 degrees gives 64; 360 gives 256, which wraps to 0 in
        // the byte.
        return (byte) net.minecraft.util.Mth.floor(graus * 256F / 360F);
    }

    /** Envia o efeito ao jogador e a quem o acompanha, no máximo um por PAUSA para cada tipo. */
    public static void enviar(ServerPlayer p, byte tipo, byte dado) {
        long agora = p.server.getTickCount();
        long[] ult = ULTIMO.computeIfAbsent(p.getUUID(), u -> {
            // One slot per effect type, COLETOU through ESCOVADO.
            var l = new long[5];
            // metade do mínimo, para que agora - ult não transborde
            Arrays.fill(l, Long.MIN_VALUE / 2);
            return l;
        });
        // Negative or unknown types are dropped before indexing; the first send of each type
        // always passes because the start value is far in the past.
        if (tipo < 0 || tipo >= ult.length || agora - ult[tipo] < PAUSA) return;
        ult[tipo] = agora;
        // Goes to everyone tracking this player and the player too, carrying the entity id so
        // receivers can find the dragon's owner.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                p, new DragaoEfeitoPacket(p.getId(), tipo, dado));
    }

    /** Descarta o histórico de envios do jogador. */
    public static void esquecer(UUID jogador) {
        // Without this call the player's entry stays in the map indefinitely.
        ULTIMO.remove(jogador);
    }
}
